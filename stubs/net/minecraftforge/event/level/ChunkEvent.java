// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk) {
            super(chunk, chunk.m_62953_());
        }
    }
}
