// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    EVENT,
    SPAWN_EGG;
}
