// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();
}
