// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.common.world;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Keeps, per level, the chunks each mod holds loaded and who holds them. */
public class ForgeChunkManager {
    private static final Map<ServerLevel, Set<List<Object>>> FORCED = new WeakHashMap<>();

    private ForgeChunkManager() {
    }

    /** Adds or removes one ticket; returns true if that changed anything. */
    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        List<Object> ticket = List.of(modId, owner, chunkX, chunkZ, ticking);
        synchronized (FORCED) {
            Set<List<Object>> tickets = FORCED.computeIfAbsent(level, l -> new HashSet<>());
            return add ? tickets.add(ticket) : tickets.remove(ticket);
        }
    }
}
