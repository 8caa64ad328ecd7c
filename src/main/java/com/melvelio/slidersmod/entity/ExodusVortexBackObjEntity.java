/*
 * Back-face object entity for the Exodus vortex, inheriting OgVortexBackObjEntity without changes.
 */
package com.melvelio.slidersmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ExodusVortexBackObjEntity extends OgVortexBackObjEntity {
    public ExodusVortexBackObjEntity(EntityType<? extends ExodusVortexBackObjEntity> type, Level level) {
        super(type, level);
    }
}
