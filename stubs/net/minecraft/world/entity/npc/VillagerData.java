// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = level;
    }

    /** setProfession */
    public VillagerData m_35565_(VillagerProfession profession) {
        return new VillagerData(profession, this.level);
    }
}
