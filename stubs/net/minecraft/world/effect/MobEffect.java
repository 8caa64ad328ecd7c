// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.id;
    }
}
