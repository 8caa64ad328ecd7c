// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    public Block standinBlock() { return block; }

    public enum Block {
        COLLIDER,
        FALLDAMAGE_RESETTING;

        /** Whether a ray of this kind stops at the given state. */
        public boolean standinStops(BlockState state) {
            if (state.m_60795_()) return false;
            // Only whether the block collides counts; Minecraft clips against its actual collision
            // shape.
            return this != COLLIDER && this != FALLDAMAGE_RESETTING || state.m_60734_().standinProperties().standinHasCollision();
        }
    }

    public enum Fluid {
        NONE
    }
}
