// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget) {
        super(entity);
        // Fixed to the original target; Forge lets listeners replace it with setNewTarget.
        this.newTarget = originalTarget;
    }

    public LivingEntity getNewTarget() {
        return newTarget;
    }
}
