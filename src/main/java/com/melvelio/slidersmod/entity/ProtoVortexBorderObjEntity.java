package com.melvelio.slidersmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Border-only ProtoVortex entity.
 * Extends OG border entity for behavior and server/client sync.
 */
public class ProtoVortexBorderObjEntity extends OgVortexBorderObjEntity {

    /**
     * This class adds nothing. All synced orientation, fade and appearance data comes from the
     * parent.
     */
    public ProtoVortexBorderObjEntity(EntityType<? extends ProtoVortexBorderObjEntity> type, Level level) {
        super(type, level);
    }
}
