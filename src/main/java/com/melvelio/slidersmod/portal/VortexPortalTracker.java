/*
 * Keeps portal UUIDs in concurrent maps keyed by dimension and then by chunk key, shared by static
 * methods. register files an id under the chunk holding the given position, and unregister removes
 * it. The Forge chunk-unload handler takes the unloading chunk's whole set and discards each of
 * those entities still found in the level.
 */
package com.melvelio.slidersmod.portal;

import com.melvelio.slidersmod.SlidersMod;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps track of spawned Immersive Portals entities per chunk so we can tear
 * them down cleanly when the hosting chunks are unloaded.
 */
@Mod.EventBusSubscriber(modid = "slidersmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VortexPortalTracker {
    /**
     * Inner maps and sets are created on demand. Only a chunk's set is ever removed, on unload, so
     * unregister can leave empty sets behind.
     */
    private static final Map<ResourceKey<Level>, Map<Long, Set<UUID>>> PORTALS = new ConcurrentHashMap<>();

    private VortexPortalTracker() {
    }

    public static void register(ServerLevel level, UUID portalId, Vec3 portalPos) {
        ChunkPos chunkPos = new ChunkPos(BlockPos.m_274446_(portalPos));
        PORTALS.computeIfAbsent(level.m_46472_(), key -> new ConcurrentHashMap<>())
                .computeIfAbsent(chunkPos.m_45588_(), key -> ConcurrentHashMap.newKeySet())
                .add(portalId);
    }

    public static void unregister(ServerLevel level, UUID portalId) {
        Map<Long, Set<UUID>> byChunk = PORTALS.get(level.m_46472_());
        if (byChunk == null) {
            return;
        }
        // Only the id is known, so every chunk in the dimension is scanned; the scan stops at the
        // first set that held the id.
        for (Set<UUID> ids : byChunk.values()) {
            if (ids.remove(portalId)) {
                break;
            }
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // Events from client levels, or for chunks that are not LevelChunk instances, are ignored.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk levelChunk)) {
            return;
        }
        handleChunkUnload(serverLevel, levelChunk.m_7697_());
    }

    private static void handleChunkUnload(ServerLevel level, ChunkPos chunkPos) {
        Map<Long, Set<UUID>> byChunk = PORTALS.get(level.m_46472_());
        if (byChunk == null) {
            return;
        }
        // The set is removed before discarding, so a later unload of the same chunk finds nothing
        // unless new portals were registered there.
        Set<UUID> ids = byChunk.remove(chunkPos.m_45588_());
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (UUID id : ids) {
            // Ids whose entity m_8791_ no longer finds are skipped without logging.
            Entity entity = level.m_8791_(id);
            if (entity != null) {
                entity.m_146870_();
                SlidersMod.LOGGER.debug("Discarded lingering Immersive Portal {} on chunk unload {}", id, chunkPos);
            }
        }
    }
}
