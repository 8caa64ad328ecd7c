// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** getEntityHitResult: the entity inside the search box whose (0.3-inflated) box the segment from..to hits first. */
    @Nullable
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hitEntity = null;
        Vec3 hitPos = null;
        for (Entity e : level.standinEntities()) {
            if (e == shooter || !filter.test(e)) {
                continue;
            }
            AABB bb = e.m_20191_().m_82400_(0.3D);
            // The search box is tested against the inflated box here, while the game's entity
            // query tests each entity's own box, so this stub can also pick entities lying up to
            // 0.3 outside the search box.
            if (!bb.m_82381_(box)) {
                continue;
            }
            double t = clip(bb, from, to);
            if (t >= 0.0D) {
                double d = t * from.m_82554_(to);
                if (d < best) {
                    best = d;
                    hitEntity = e;
                    hitPos = new Vec3(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                        from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                        from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
                }
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitPos);
    }

    /** Fraction 0..1 along from->to where the segment enters the box, or -1. */
    private static double clip(AABB bb, Vec3 from, Vec3 to) {
        double[] min = {bb.f_82288_, bb.f_82289_, bb.f_82290_};
        double[] max = {bb.f_82291_, bb.f_82292_, bb.f_82293_};
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double tMin = 0.0D;
        double tMax = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9D) {
                if (o[i] < min[i] || o[i] > max[i]) {
                    return -1.0D;
                }
            } else {
                double t1 = (min[i] - o[i]) / d[i];
                double t2 = (max[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) {
                    return -1.0D;
                }
            }
        }
        return tMin;
    }
}
