package com.melvelio.slidersmod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Entity used to transport the ProtoVortex portal model to clients.
 */
public class ProtoVortexObjEntity extends Entity {
    /**
     * This class matches OgVortexObjEntity in every override. The two differ only by class.
     */
    public ProtoVortexObjEntity(EntityType<? extends ProtoVortexObjEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        // nothing to sync beyond the base entity state
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // no additional data; base class handles basics
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // no additional data; base class handles basics
    }

    @Override
    public void m_8119_() {
        // The flags are set after the base tick and repeated on every tick, so nothing that runs
        // earlier in the tick keeps them changed.
        super.m_8119_();
        // keep the entity floating and free of collision physics
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // use Forge's helper to build a spawn packet that includes the entity type id
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
