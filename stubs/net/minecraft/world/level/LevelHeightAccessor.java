// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int m_141937_() { return -64; }

    default int m_151558_() { return 320; }
}
