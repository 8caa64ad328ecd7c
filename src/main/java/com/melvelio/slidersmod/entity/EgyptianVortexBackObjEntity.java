/*
 * Back-face object entity for the Egyptian vortex, taking all behaviour from OgVortexBackObjEntity
 * unchanged.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EgyptianVortexBackObjEntity extends OgVortexBackObjEntity {
    public EgyptianVortexBackObjEntity(EntityType<? extends EgyptianVortexBackObjEntity> type, Level level) {
        super(type, level);
    }
}
