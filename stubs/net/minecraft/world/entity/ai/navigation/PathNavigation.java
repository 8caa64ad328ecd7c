// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Walks the mob straight toward its goal entity, without path finding. */
public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Entity goal;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity target, double speed) {
        this.goal = target;
        this.speed = speed;
        // Always true here; the real moveTo returns false when no path to the entity can be built.
        return true;
    }

    /** stop */
    public void m_26573_() {
        this.goal = null;
    }

    public void standinTick() {
        if (this.goal == null) {
            return;
        }
        if (!this.goal.m_6084_() || this.goal.m_9236_() != this.mob.m_9236_()) {
            this.goal = null;
            return;
        }
        double dx = this.goal.m_20185_() - this.mob.m_20185_();
        double dz = this.goal.m_20189_() - this.mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0D) {
            this.goal = null;
            return;
        }
        double step = Math.min(dist - 0.5D, this.speed * this.mob.m_21051_(Attributes.f_22279_).m_22115_());
        this.mob.m_6034_(this.mob.m_20185_() + dx / dist * step, this.mob.m_20186_(), this.mob.m_20189_() + dz / dist * step);
    }
}
