// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        /** Whether the column top counts this block (no fluids or leaves in the stand-in). */
        public boolean standinCounts(BlockState state) {
            if (state.m_60795_()) return false;
            return this == WORLD_SURFACE || state.m_60734_().standinProperties().standinHasCollision();
        }
    }
}
