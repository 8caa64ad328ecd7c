// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private static final double RANGE = 16.0D;
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    @Nullable
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        // Searches on every call within a fixed 16 blocks and ignores mustSee; the real goal
        // searches at random intervals, within the follow-range attribute, and checks sight.
        this.found = null;
        double best = RANGE * RANGE;
        for (Entity e : this.mob.m_9236_().standinEntities()) {
            if (e != this.mob && this.targetType.isInstance(e) && e.m_6084_() && !e.m_5833_()) {
                double d = this.mob.m_20280_(e);
                if (d < best) {
                    best = d;
                    this.found = (LivingEntity) e;
                }
            }
        }
        return this.found != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_() && this.mob.m_20280_(target) < RANGE * RANGE * 4.0D;
    }

    @Override
    public void m_8056_() {
        this.mob.m_6710_(this.found);
    }

    @Override
    public void m_8041_() {
        this.mob.m_6710_(null);
    }
}
