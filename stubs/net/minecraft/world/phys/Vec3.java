// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

/** An immutable double x/y/z vector. */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

    /** x */
    public final double f_82479_;
    /** y */
    public final double f_82480_;
    /** z */
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** atLowerCornerOf */
    public static Vec3 m_82528_(Vec3i v) {
        return new Vec3(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    public static Vec3 atLowerCornerOf(Vec3i v) { return m_82528_(v); }

    /** atCenterOf */
    public static Vec3 m_82512_(Vec3i v) {
        return new Vec3(v.m_123341_() + 0.5D, v.m_123342_() + 0.5D, v.m_123343_() + 0.5D);
    }

    public static Vec3 atCenterOf(Vec3i v) { return m_82512_(v); }

    /** y() */
    public double m_7098_() { return y; }

    /** add(x, y, z) */
    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }

    /** add(Vec3) */
    public Vec3 m_82549_(Vec3 v) { return m_82520_(v.x, v.y, v.z); }

    public Vec3 add(Vec3 v) { return m_82549_(v); }

    /** subtract(Vec3) */
    public Vec3 m_82546_(Vec3 v) { return m_82520_(-v.x, -v.y, -v.z); }

    public Vec3 subtract(Vec3 v) { return m_82546_(v); }

    /** scale */
    public Vec3 m_82490_(double f) { return new Vec3(x * f, y * f, z * f); }

    public Vec3 scale(double f) { return m_82490_(f); }

    /** dot */
    public double m_82526_(Vec3 v) { return x * v.x + y * v.y + z * v.z; }

    public double dot(Vec3 v) { return m_82526_(v); }

    /** cross */
    public Vec3 m_82537_(Vec3 v) {
        return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public Vec3 cross(Vec3 v) { return m_82537_(v); }

    /** length */
    public double m_82553_() { return Math.sqrt(m_82556_()); }

    /** lengthSqr */
    public double m_82556_() { return x * x + y * y + z * z; }

    public double lengthSqr() { return m_82556_(); }

    /** normalize: the zero vector when the length is below 1e-4 */
    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4D ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public Vec3 normalize() { return m_82541_(); }

    /** distanceTo */
    public double m_82554_(Vec3 v) {
        double dx = v.x - x;
        double dy = v.y - y;
        double dz = v.z - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        // Folds all three coordinates into one long before reducing it to an int. The public class
        // reduces each coordinate separately, so hash values differ, though equal vectors still
        // hash alike.
        long h = Double.doubleToLongBits(x);
        h = 31 * h + Double.doubleToLongBits(y);
        h = 31 * h + Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
