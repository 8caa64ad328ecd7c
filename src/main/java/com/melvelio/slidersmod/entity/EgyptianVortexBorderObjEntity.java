/*
 * Border object entity for the Egyptian vortex, taking all behaviour from OgVortexBorderObjEntity
 * unchanged.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EgyptianVortexBorderObjEntity extends OgVortexBorderObjEntity {
    public EgyptianVortexBorderObjEntity(EntityType<? extends EgyptianVortexBorderObjEntity> type, Level level) {
        super(type, level);
    }
}
