// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.storage;

/** The level's stored properties; the stand-in keeps them on the level itself. */
public interface LevelData {
}
