// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
