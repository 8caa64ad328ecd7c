// Stand-in for the Immersive Portals API used by slidersmod.
package qouteall.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;

/** An immutable double-precision rotation quaternion (x, y, z, w). */
public final class DQuaternion {
    public final double x;
    public final double y;
    public final double z;
    public final double w;

    public DQuaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Rotation by the given degrees about the (normalised) axis, right-handed. */
    public static DQuaternion rotationByDegrees(Vec3 axis, double degrees) {
        double len = Math.sqrt(axis.f_82479_ * axis.f_82479_ + axis.f_82480_ * axis.f_82480_ + axis.f_82481_ * axis.f_82481_);
        if (len < 1.0e-12) {
            return new DQuaternion(0, 0, 0, 1);
        }
        double half = Math.toRadians(degrees) / 2.0;
        double s = Math.sin(half) / len;
        return new DQuaternion(axis.f_82479_ * s, axis.f_82480_ * s, axis.f_82481_ * s, Math.cos(half));
    }

    /** this * other (apply other first, then this) */
    public DQuaternion hamiltonProduct(DQuaternion o) {
        return new DQuaternion(
                w * o.x + x * o.w + y * o.z - z * o.y,
                w * o.y - x * o.z + y * o.w + z * o.x,
                w * o.z + x * o.y - y * o.x + z * o.w,
                w * o.w - x * o.x - y * o.y - z * o.z);
    }

    public DQuaternion getConjugated() {
        return new DQuaternion(-x, -y, -z, w);
    }

    /** Snaps components that are within rounding error of 0, ±0.5, ±√½ or ±1, then renormalises. */
    public DQuaternion fixFloatingPointErrorAccumulation() {
        double nx = snap(x);
        double ny = snap(y);
        double nz = snap(z);
        double nw = snap(w);
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz + nw * nw);
        if (len < 1.0e-12) {
            return new DQuaternion(0, 0, 0, 1);
        }
        return new DQuaternion(nx / len, ny / len, nz / len, nw / len);
    }

    private static double snap(double v) {
        double[] exact = {0.0, 0.5, Math.sqrt(0.5), 1.0};
        for (double e : exact) {
            if (Math.abs(Math.abs(v) - e) < 1.0e-9) {
                return Math.copySign(e, v);
            }
        }
        return v;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "DQuaternion(%.6f, %.6f, %.6f, %.6f)", x, y, z, w);
    }
}
