// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");

    @Override
    public String toString() {
        return this.name;
    }
}
