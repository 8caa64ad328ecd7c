// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    private final ChunkPos pos;

    protected ChunkAccess(ChunkPos pos) { this.pos = pos; }

    public ChunkPos m_7697_() { return pos; }
}
