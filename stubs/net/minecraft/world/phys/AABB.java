// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** An axis-aligned box; min/max are sorted on construction. */
public class AABB {
    /** minX */
    public final double f_82288_;
    /** minY */
    public final double f_82289_;
    /** minZ */
    public final double f_82290_;
    /** maxX */
    public final double f_82291_;
    /** maxY */
    public final double f_82292_;
    /** maxZ */
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** The unit box of a block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    /** inflate(all sides) */
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }

    /** inflate(x, y, z) */
    public AABB m_82377_(double dx, double dy, double dz) {
        return new AABB(f_82288_ - dx, f_82289_ - dy, f_82290_ - dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    /** expandTowards: stretches the box along the vector (on the side it points to) */
    public AABB m_82369_(Vec3 v) {
        double minX = f_82288_, minY = f_82289_, minZ = f_82290_, maxX = f_82291_, maxY = f_82292_, maxZ = f_82293_;
        if (v.x < 0) minX += v.x; else maxX += v.x;
        if (v.y < 0) minY += v.y; else maxY += v.y;
        if (v.z < 0) minZ += v.z; else maxZ += v.z;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** getSize: the mean edge length */
    public double m_82309_() {
        return ((f_82291_ - f_82288_) + (f_82292_ - f_82289_) + (f_82293_ - f_82290_)) / 3.0D;
    }

    /** getCenter */
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2.0D, (f_82289_ + f_82292_) / 2.0D, (f_82290_ + f_82293_) / 2.0D);
    }

    /** intersects: the open boxes overlap */
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_
                && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
                && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
