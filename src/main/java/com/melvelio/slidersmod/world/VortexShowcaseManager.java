/*
 * Sets up a showcase dimension with one vortex preview entity at each of five fixed block
 * positions, stacked in rows ten blocks apart. ensureShowcaseReady first force-loads the chunks
 * that hold those positions, then spawns any preview not already present. It tags each preview in
 * its persistent data so that repeated calls don't create duplicates. The anchor getters give the
 * same positions as block-center vectors.
 */
package com.melvelio.slidersmod.world;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.dimension.DimKeys;
import com.melvelio.slidersmod.init.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Handles bootstrapping the dedicated dimension used to showcase every OBJ vortex.
 */
public final class VortexShowcaseManager {
    // Primary row (OG, Logan)
    private static final BlockPos OG_POS = new BlockPos(50, 100, 50);
    /**
     * Each anchor position is used twice: once for its chunk to force-load, and once for where its
     * entity is searched for and spawned.
     */
    private static final BlockPos LOGAN_POS = new BlockPos(55, 100, 50);

    // Second row above (Egyptian, Proto)
    private static final BlockPos EGYPTIAN_POS = new BlockPos(50, 110, 50);
    private static final BlockPos PROTO_POS = new BlockPos(55, 110, 50);

    // Third row (Exodus)
    private static final BlockPos EXODUS_POS = new BlockPos(50, 120, 50);

    // Chunk forcing source positions (one per statue)
    private static final BlockPos OG_CHUNK_OWNER = new BlockPos(50, 0, 50);
    /**
     * Owners repeat, and all five anchors lie in chunk (3, 3), since 50 >> 4 and 55 >> 4 both give
     * 3. Later forceChunk calls therefore report no change and skip the debug log.
     */
    private static final BlockPos LOGAN_CHUNK_OWNER = new BlockPos(55, 0, 50);
    private static final BlockPos EGYPTIAN_CHUNK_OWNER = new BlockPos(50, 0, 50);
    private static final BlockPos PROTO_CHUNK_OWNER = new BlockPos(55, 0, 50);
    private static final BlockPos EXODUS_CHUNK_OWNER = new BlockPos(50, 0, 50);

    /**
     * This is the persistent-data key whose value is the anchor id ("og", "logan", ...); it is
     * written at spawn and matched when checking for an existing preview.
     */
    private static final String SHOWCASE_TAG = "slidersmod.showcase_anchor";

    private VortexShowcaseManager() {}

    public static ResourceKey<Level> dimensionKey() {
        return DimKeys.VORTEX_SHOWCASE;
    }

    /**
     * The unchecked warning comes from the raw EntityType casts passed to the generic
     * ensureEntity.
     */
    @SuppressWarnings("unchecked")
    public static void ensureShowcaseReady(MinecraftServer server) {
        // If the level for the key can't be obtained, the method logs and returns before forcing
        // any chunk or spawning anything.
        ServerLevel voidLevel = server.m_129880_(dimensionKey());
        if (voidLevel == null) {
            SlidersMod.LOGGER.error("Unable to access slidersmod:void dimension. OBJ showcase cannot be prepared.");
            return;
        }

        // Chunks are forced before the entity checks, so each search runs over loaded chunks and
        // each spawn lands in a chunk that stays loaded.
        forceChunk(voidLevel, OG_CHUNK_OWNER, OG_POS);
        forceChunk(voidLevel, LOGAN_CHUNK_OWNER, LOGAN_POS);
        forceChunk(voidLevel, EGYPTIAN_CHUNK_OWNER, EGYPTIAN_POS);
        forceChunk(voidLevel, PROTO_CHUNK_OWNER, PROTO_POS);
        forceChunk(voidLevel, EXODUS_CHUNK_OWNER, EXODUS_POS);

        ensureEntity(voidLevel, (EntityType) ModEntities.OG_VORTEX_OBJ_ENTITY.get(), OG_POS, "og");
        ensureEntity(voidLevel, (EntityType) ModEntities.LOGAN_VORTEX_OBJ_ENTITY.get(), LOGAN_POS, "logan");
        ensureEntity(voidLevel, (EntityType) ModEntities.EGYPTIAN_VORTEX_OBJ_ENTITY.get(), EGYPTIAN_POS, "egyptian");
        ensureEntity(voidLevel, (EntityType) ModEntities.PROTO_VORTEX_OBJ_ENTITY.get(), PROTO_POS, "proto");
        ensureEntity(voidLevel, (EntityType) ModEntities.EXODUS_VORTEX_OBJ_ENTITY.get(), EXODUS_POS, "exodus");
    }

    private static void forceChunk(ServerLevel level, BlockPos owner, BlockPos anchorPos) {
        ChunkPos chunkPos = new ChunkPos(anchorPos);
        // With the add and ticking flags both true, this asks Forge to keep the chunk loaded and
        // ticking under this owner; the result is true only when the forced state actually
        // changes.
        boolean changed = ForgeChunkManager.forceChunk(level, "slidersmod", owner, chunkPos.f_45578_, chunkPos.f_45579_,
                true, true);
        if (changed) {
            SlidersMod.LOGGER.debug("Forced showcase chunk {} in {}", chunkPos, level.m_46472_().m_135782_());
        }
    }

    private static <T extends Entity> void ensureEntity(ServerLevel level, EntityType<T> type, BlockPos pos, String anchorId) {
        // The search box is the anchor block's box grown by 0.25 on each side, so a preview placed
        // at the block center is found.
        AABB search = new AABB(pos).m_82400_(0.25D);
        // A match requires both the entity type and the tag value equal to this anchorId, so other
        // entities nearby don't count as the preview.
        boolean alreadyPresent = !level
                .m_142425_(type, search, entity -> anchorId.equals(entity.getPersistentData().m_128461_(SHOWCASE_TAG)))
                .isEmpty();
        if (alreadyPresent) {
            return;
        }

        T entity = type.m_20615_(level);
        if (entity == null) {
            SlidersMod.LOGGER.error("Failed to create entity {} for showcase dimension.", type.m_204041_().m_205785_().m_135782_());
            return;
        }

        // The entity is centered on the block in x and z, with y at the block's base; OG_POS (50,
        // 100, 50) gives (50.5, 100, 50.5), facing yaw 0 and pitch 0.
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);
        entity.m_20331_(true);
        entity.m_20242_(true);
        entity.f_19794_ = true;
        // Writing the tag before adding the entity is what lets the next call's search find it and
        // return early.
        entity.getPersistentData().m_128359_(SHOWCASE_TAG, anchorId);
        level.m_7967_(entity);
        SlidersMod.LOGGER.info("Placed {} vortex preview at {} in slidersmod:void.", type.m_204041_().m_205785_().m_135782_(), pos);
    }

    /**
     * Each getter returns the center of its anchor block, such as x and z of 50.5 for OG, and not
     * the exact spawn point used above.
     */
    public static Vec3 getOgAnchorCenter() {
        return Vec3.m_82512_(OG_POS);
    }

    public static Vec3 getLoganAnchorCenter() {
        return Vec3.m_82512_(LOGAN_POS);
    }

    public static Vec3 getEgyptianAnchorCenter() {
        return Vec3.m_82512_(EGYPTIAN_POS);
    }

    public static Vec3 getProtoAnchorCenter() {
        return Vec3.m_82512_(PROTO_POS);
    }

    public static Vec3 getExodusAnchorCenter() {
        return Vec3.m_82512_(EXODUS_POS);
    }
}
