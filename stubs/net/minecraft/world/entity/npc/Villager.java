// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    /**
     * Lacks the villager type that the real data carries.
     */
    private VillagerData villagerData = new VillagerData(VillagerProfession.f_35585_, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** getVillagerData */
    public VillagerData m_7141_() {
        return this.villagerData;
    }

    /** setVillagerData */
    public void m_34375_(VillagerData data) {
        this.villagerData = data;
    }
}
