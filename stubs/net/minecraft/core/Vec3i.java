// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core;

/** An integer x/y/z triple. Mutable only through BlockPos.MutableBlockPos. */
public class Vec3i {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() { return x; }

    /** getY */
    public int m_123342_() { return y; }

    /** getZ */
    public int m_123343_() { return z; }

    public int getX() { return m_123341_(); }

    public int getY() { return m_123342_(); }

    public int getZ() { return m_123343_(); }

    protected void standinSet(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** distSqr: squared distance between the two points */
    public double m_123331_(Vec3i other) {
        double dx = x - other.m_123341_();
        double dy = y - other.m_123342_();
        double dz = z - other.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.m_123341_() == m_123341_() && v.m_123342_() == m_123342_() && v.m_123343_() == m_123343_();
    }

    @Override
    public int hashCode() { return (m_123342_() + m_123343_() * 31) * 31 + m_123341_(); }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
