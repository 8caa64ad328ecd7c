// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }
}
