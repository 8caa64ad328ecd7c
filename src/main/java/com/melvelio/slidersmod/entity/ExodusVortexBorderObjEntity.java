/*
 * Border object entity for the Exodus vortex, taking all behaviour from OgVortexBorderObjEntity
 * unchanged.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ExodusVortexBorderObjEntity extends OgVortexBorderObjEntity {
    public ExodusVortexBorderObjEntity(EntityType<? extends ExodusVortexBorderObjEntity> type, Level level) {
        super(type, level);
    }
}
