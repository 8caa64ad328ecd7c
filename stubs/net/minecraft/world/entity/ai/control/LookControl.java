// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt: turns the mob toward the entity's eyes at once. */
    public void m_24960_(Entity target, float maxYRotChange, float maxXRotChange) {
        double dx = target.m_20185_() - this.mob.m_20185_();
        double dz = target.m_20189_() - this.mob.m_20189_();
        double dy = target.m_20299_(1.0F).f_82480_ - this.mob.m_20299_(1.0F).f_82480_;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        this.mob.m_146922_(yaw);
        this.mob.m_5616_(yaw);
        this.mob.m_146926_(pitch);
    }
}
