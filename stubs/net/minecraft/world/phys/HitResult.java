// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }

    /** getType */
    public abstract Type m_6662_();

    public Type getType() { return m_6662_(); }

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
