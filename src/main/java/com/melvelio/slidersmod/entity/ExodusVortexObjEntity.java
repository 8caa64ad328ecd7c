/*
 * Stateless display entity: no synced data and no saved fields. Each tick it turns gravity and
 * collision off after the parent tick. Clients receive it through Forge's NetworkHooks spawn
 * packet.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class ExodusVortexObjEntity extends Entity {

    public ExodusVortexObjEntity(EntityType<? extends ExodusVortexObjEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Setting both flags again after super.m_8119_() keeps the entity from falling or colliding on
     * every tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
