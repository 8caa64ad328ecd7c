/*
 * A bare visual entity with no synced data and nothing saved or loaded, since its three data hooks
 * are empty. Each tick only re-applies no gravity and no physics after the base tick, so it stays
 * put and passes through blocks. The Forge spawning packet lets clients create it.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * OBJ-based Logan Vortex visual entity.
 */
public class LoganVortexObjEntity extends Entity {

    public LoganVortexObjEntity(EntityType<? extends LoganVortexObjEntity> type, Level level) {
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
