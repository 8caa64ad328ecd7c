// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    private int despawnDelay;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    /** setDespawnDelay */
    public void m_35891_(int delay) {
        this.despawnDelay = delay;
    }

    @Override
    protected void standinAiStep() {
        super.standinAiStep();
        // Counts down even mid-trade; the real trader pauses while trading.
        if (this.despawnDelay > 0 && --this.despawnDelay == 0) {
            this.m_146870_();
        }
    }
}
