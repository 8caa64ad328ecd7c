// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class AbstractPiglin extends Monster {
    public AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }
}
