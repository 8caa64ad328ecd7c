// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;

public interface LevelAccessor extends LevelReader {
    long m_46467_();

    RandomSource m_213780_();
}
