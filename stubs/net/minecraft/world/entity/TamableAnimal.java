// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal {
    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }
}
