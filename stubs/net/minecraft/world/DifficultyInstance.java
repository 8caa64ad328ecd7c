// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world;

/** The local difficulty at a position; the mod only passes it through to spawn finalizing. */
public class DifficultyInstance {
    public DifficultyInstance() {
    }
}
