/*
 * Ties a stack to a Quantum Recall Station block entity and to one marked entity. linkToBlock
 * writes the station's coordinates and dimension id into the stack's tag. Marking happens either
 * in the m_6047_ branch of m_7203_ (the user marks themself) or in m_6880_ (a target found by the
 * ray search, or passed in directly). Both paths first resolve the station through
 * resolveLinkedStation, then record the entity in the stack tag and in the station, and roll the
 * stack tag back if the station reports no marked entity. The static accessors and the tooltip
 * read the same tag keys.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.EntityHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum Marker
 * 
 * Features:
 * - Mark a living entity
 * - CROUCH + Right-click with marker to mark YOURSELF for recall!
 * - Link markers to specific Quantum Recall Station blocks via NBT
 * - Cannot mark other players (except in creative mode)
 * - Cannot mark boss entities (Warden, Ender Dragon, Wither Skeleton, Elder Guardian)
 * - Tracks marked entity UUID, dimension, position, and type
 * - Displays marked entity information in tooltip
 */
public class QuantumMarkerItem extends Item {
    
    // NBT keys for block linking
    public static final String TAG_LINKED_BLOCK_X = "LinkedBlockX";
    public static final String TAG_LINKED_BLOCK_Y = "LinkedBlockY";
    public static final String TAG_LINKED_BLOCK_Z = "LinkedBlockZ";
    /**
     * Holds a dimension id string that resolveLinkedStation parses with ResourceLocation.m_135820_
     * and turns into a ServerLevel; a value that does not parse, or names no level on the server,
     * makes the link unusable.
     */
    public static final String TAG_LINKED_BLOCK_DIM = "LinkedBlockDimension";
    
    // NBT keys for entity marking
    public static final String TAG_MARKED_UUID = "MarkedEntityUUID";
    public static final String TAG_MARKED_DIMENSION = "MarkedEntityDimension";
    public static final String TAG_MARKED_X = "MarkedEntityX";
    public static final String TAG_MARKED_Y = "MarkedEntityY";
    public static final String TAG_MARKED_Z = "MarkedEntityZ";
    public static final String TAG_MARKED_NAME = "MarkedEntityName";
    public static final String TAG_MARKED_TYPE = "MarkedEntityType";
    /**
     * Written twice per marking: inside markEntity when the entity's level is a ServerLevel, and
     * again by setMarkedGameTime. The tooltip reads it back with m_128454_, and clearMarking
     * removes it along with the other marked keys.
     */
    public static final String TAG_MARKED_TIME = "MarkedEntityGameTime";

    public QuantumMarkerItem(Properties props) {
        super(props);
    }

    /**
     * Two paths: the m_6047_ branch marks the user through the linked station, and otherwise a ray
     * search picks a living target and hands the work to m_6880_.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When f_46443_ is set, the stack comes back with the m_19090_ result and nothing is
        // written, so every tag and station write below runs only when it is false.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        if (player.m_6047_()) {
            if (!(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.m_19090_(stack);
            // Resolving the station before any write means a stale link fails with the stack's
            // previous marking untouched.
            StationRef station = resolveLinkedStation(serverLevel, stack);
            if (station == null) {
                player.m_5661_(
                        Component.m_237113_("[Quantum Marker] This marker is no longer linked to a Quantum Recall Station.")
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                return InteractionResultHolder.m_19100_(stack);
            }

            // The stack tag is written before the station is told, so the failure branch below can
            // undo it with clearMarking if the station does not keep the entity.
            markEntity(stack, player);
            station.station.markEntity(player);
            // Writes the m_46467_ value of the level passed in, replacing the time markEntity
            // already stored from the entity's own level.
            setMarkedGameTime(stack, serverLevel.m_46467_());
            BlockPos stationPos = station.station.m_58899_();
            // The update goes to the station's own level, which can differ from the user's when
            // the link points into another dimension; the same state is passed as both old and
            // new.
            station.level.m_7260_(stationPos, station.level.m_8055_(stationPos), station.level.m_8055_(stationPos), 3);
            // Checked after the station was told: if it holds no marked entity, the stack's marked
            // keys are removed so the stack does not show a marking the station lacks, while the
            // link keys stay.
            if (!station.station.hasMarkedEntity()) {
                clearMarking(stack);
                player.m_5661_(
                        Component.m_237113_("[Quantum Marker] Failed to link entity to the station.")
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                return InteractionResultHolder.m_19100_(stack);
            }
            player.m_5661_(Component.m_237113_("§6[Quantum Marker] Marked yourself!"), true);
            player.m_6469_(player.m_269291_().m_269425_(), 0.5f);
            stack.m_41774_(1);
            return InteractionResultHolder.m_19090_(stack);
        }

        // Traditional entity targeting
        double reach = 64.0D;
        // The filter drops the user and any entity for which m_5833_ is true; only a LivingEntity
        // hit goes on to marking, and anything else returns m_19090_ with no effect.
        EntityHitResult hit = ProjectileUtil.m_37304_(level, player, 
            player.m_20299_(1.0F), 
            player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(reach)), 
            player.m_20191_().m_82369_(player.m_20154_().m_82490_(reach)), 
            e -> !e.m_5833_() && e != player);

        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            // Only InteractionResult.SUCCESS becomes m_19090_; FAIL or any other result becomes
            // m_19100_.
            return m_6880_(stack, player, living, hand) == InteractionResult.SUCCESS ? 
                InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Checks run in this order: f_46443_, self, other players, canMark, ServerLevel, linked
     * station. The self, player, canMark and station rejections each send a message through
     * m_5661_ and return FAIL without touching the stack; a level that is not a ServerLevel
     * returns SUCCESS with no message.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = target.m_9236_();
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Cannot mark yourself
        if (target == player) {
            player.m_5661_(Component.m_237113_("§c[Quantum Marker] You cannot mark yourself!"), true);
            return InteractionResult.FAIL;
        }

        // Cannot mark other players (unless in creative mode)
        if (target instanceof Player) {
            // Another player can be marked only when m_7500_ is true for the user, and canMark
            // still applies to them afterwards.
            if (!player.m_7500_()) {
                player.m_5661_(Component.m_237113_("§c[Quantum Marker] You cannot mark other players!"), true);
                return InteractionResult.FAIL;
            }
        }

        // Cannot mark immune entities (bosses and special mobs)
        if (!canMark(target)) {
            player.m_5661_(Component.m_237113_("§c[Quantum Marker] This entity type cannot be marked!"), true);
            return InteractionResult.FAIL;
        }

        // The target's level supplies both the server for the station lookup and the game time
        // written below.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        StationRef station = resolveLinkedStation(serverLevel, stack);
        if (station == null) {
            player.m_5661_(
                    Component.m_237113_("[Quantum Marker] This marker is no longer linked to a Quantum Recall Station.")
                            .m_130940_(ChatFormatting.RED),
                    true
            );
            return InteractionResult.FAIL;
        }

        // Mark the entity
        markEntity(stack, target);
        station.station.markEntity(target);
        setMarkedGameTime(stack, serverLevel.m_46467_());
        BlockPos stationPos = station.station.m_58899_();
        station.level.m_7260_(stationPos, station.level.m_8055_(stationPos), station.level.m_8055_(stationPos), 3);
        if (!station.station.hasMarkedEntity()) {
            clearMarking(stack);
            player.m_5661_(
                    Component.m_237113_("[Quantum Marker] Failed to link entity to the station.")
                            .m_130940_(ChatFormatting.RED),
                    true
            );
            return InteractionResult.FAIL;
        }
        
        player.m_5661_(Component.m_237113_("§6[Quantum Marker] Marked: §e" + target.m_5446_().getString()), true);
        
        target.m_6469_(target.m_269291_().m_269425_(), 0.5f);
        stack.m_41774_(1);
        
        return InteractionResult.SUCCESS;
    }

    /**
     * Matches substrings of the entity type's toString(), so any type whose string contains one of
     * the four fragments is refused. For example, a string containing "wither_skeleton" returns
     * false, while one containing only "wither" returns true; every other type passes.
     */
    private boolean canMark(LivingEntity target) {
        String type = target.m_6095_().toString();
        
        if (type.contains("ender_dragon") ||
            type.contains("warden") ||
            type.contains("wither_skeleton") ||
            type.contains("elder_guardian")) {
            return false;
        }
        
        return true;
    }

    // Marks an entity in the marker's NBT
    private void markEntity(ItemStack marker, LivingEntity entity) {
        // Uses m_41784_ for writing, while the readers use m_41783_ and check for null. The seven
        // keys written unconditionally here replace any earlier marking, but the time key is
        // replaced only when the entity's level is a ServerLevel.
        CompoundTag tag = marker.m_41784_();
        tag.m_128362_(TAG_MARKED_UUID, entity.m_20148_());
        // The dimension id is stored as a string from the level's key, and the coordinates as
        // doubles, so fractional positions are kept.
        tag.m_128359_(TAG_MARKED_DIMENSION, entity.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128347_(TAG_MARKED_X, entity.m_20185_());
        tag.m_128347_(TAG_MARKED_Y, entity.m_20186_());
        tag.m_128347_(TAG_MARKED_Z, entity.m_20189_());
        tag.m_128359_(TAG_MARKED_NAME, entity.m_5446_().getString());
        // Stores m_20676_().getString() of the type, which the tooltip shows under "Type:";
        // canMark tests toString() instead, so the two strings can differ.
        tag.m_128359_(TAG_MARKED_TYPE, entity.m_6095_().m_20676_().getString());
        // Store the game time at which the entity was marked
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            tag.m_128356_(TAG_MARKED_TIME, serverLevel.m_46467_());
        }
    }

    // Returns true if this marker has been marked
    public static boolean isMarked(ItemStack stack) {
        // Only the UUID key, tested with m_128403_, decides; a stack with no tag counts as
        // unmarked.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(TAG_MARKED_UUID);
    }

    // Gets the marked entity's UUID (or null)
    @Nullable
    public static UUID getMarkedEntityUUID(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128403_(TAG_MARKED_UUID)) {
            return tag.m_128342_(TAG_MARKED_UUID);
        }
        return null;
    }

    // Gets the marked entity's dimension (or null)
    @Nullable
    public static String getMarkedEntityDimension(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Once a tag exists, returns whatever m_128461_ gives for the key, even if the key was
        // never written or was removed by clearMarking; null means only that the stack has no tag.
        if (tag != null) {
            return tag.m_128461_(TAG_MARKED_DIMENSION);
        }
        return null;
    }

    // Removes marking from this marker
    public static void clearMarking(ItemStack stack) {
        // Removes the eight marked keys only. The four link keys stay, so a cleared marker is
        // still linked and its tooltip shows the linked-but-unmarked lines; with no tag, nothing
        // happens.
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(TAG_MARKED_UUID);
            tag.m_128473_(TAG_MARKED_DIMENSION);
            tag.m_128473_(TAG_MARKED_X);
            tag.m_128473_(TAG_MARKED_Y);
            tag.m_128473_(TAG_MARKED_Z);
            tag.m_128473_(TAG_MARKED_NAME);
            tag.m_128473_(TAG_MARKED_TYPE);
            tag.m_128473_(TAG_MARKED_TIME);
        }
    }

    // Links this marker to a specific Quantum Recall Station block
    public static void linkToBlock(ItemStack marker, int x, int y, int z, String dimension) {
        // Calling this again replaces the link but leaves any marking in place; the dimension
        // string must later parse in resolveLinkedStation.
        CompoundTag tag = marker.m_41784_();
        tag.m_128405_(TAG_LINKED_BLOCK_X, x);
        tag.m_128405_(TAG_LINKED_BLOCK_Y, y);
        tag.m_128405_(TAG_LINKED_BLOCK_Z, z);
        tag.m_128359_(TAG_LINKED_BLOCK_DIM, dimension);
    }

    // Returns true if this marker is linked to a block
    public static boolean isLinkedToBlock(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Requires the X and dimension keys; Y and Z are not checked, because linkToBlock writes
        // all four together.
        return tag != null && tag.m_128441_(TAG_LINKED_BLOCK_X) && tag.m_128441_(TAG_LINKED_BLOCK_DIM);
    }

    // Gets the linked block's position (or null if not linked)
    @Nullable
    public static net.minecraft.core.BlockPos getLinkedBlockPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Only X is checked, and Y and Z are read as they stand; a marker linked at (10, 64, -3)
        // yields BlockPos(10, 64, -3).
        if (tag != null && tag.m_128441_(TAG_LINKED_BLOCK_X)) {
            int x = tag.m_128451_(TAG_LINKED_BLOCK_X);
            int y = tag.m_128451_(TAG_LINKED_BLOCK_Y);
            int z = tag.m_128451_(TAG_LINKED_BLOCK_Z);
            return new net.minecraft.core.BlockPos(x, y, z);
        }
        return null;
    }

    // Gets the linked block's dimension (or null if the marker has no tag)
    @Nullable
    public static String getLinkedBlockDimension(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // As with getMarkedEntityDimension, a present tag returns the m_128461_ value even when
        // the key is missing.
        if (tag != null) {
            return tag.m_128461_(TAG_LINKED_BLOCK_DIM);
        }
        return null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Three layouts: linked and marked, linked only, and not linked. A marking without a link
        // shows the unlinked lines, because this check comes first.
        if (isLinkedToBlock(stack)) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                int x = tag.m_128451_(TAG_LINKED_BLOCK_X);
                int y = tag.m_128451_(TAG_LINKED_BLOCK_Y);
                int z = tag.m_128451_(TAG_LINKED_BLOCK_Z);
                
                if (isMarked(stack)) {
                    String entityName = tag.m_128461_(TAG_MARKED_NAME);
                    String entityType = tag.m_128461_(TAG_MARKED_TYPE);
                    tooltip.add(Component.m_237113_("§6Linked to: §e[" + x + ", " + y + ", " + z + "]"));
                    tooltip.add(Component.m_237113_("§6Marked Entity: §e" + entityName));
                    tooltip.add(Component.m_237113_("§6Type: §e" + entityType));
                    tooltip.add(Component.m_237113_("§7Use in Quantum Recall Station to initiate recall"));
                    // Show when entity was marked (ticks)
                    if (tag.m_128441_(TAG_MARKED_TIME)) {
                        tooltip.add(Component.m_237113_("§7Marked at tick: §e" + tag.m_128454_(TAG_MARKED_TIME)));
                    }
                } else {
                    tooltip.add(Component.m_237113_("§6Linked to: §e[" + x + ", " + y + ", " + z + "]"));
                    tooltip.add(Component.m_237113_("§7Right-click on an entity to mark it"));
                }
            }
        } else {
            tooltip.add(Component.m_237113_("§7Place in Quantum Recall Station to link it"));
            tooltip.add(Component.m_237113_("§7Then right-click on an entity to mark it"));
        }
    }

    /**
     * Returns null at any broken step: no position or dimension, an id that fails to parse, no
     * ServerLevel for that key, or a block entity at the position that is not a
     * QuantumRecallStationBlockEntity. The returned level is the station's, which both marking
     * paths use for the block update.
     */
    private @Nullable StationRef resolveLinkedStation(ServerLevel currentLevel, ItemStack stack) {
        BlockPos pos = getLinkedBlockPos(stack);
        String dim = getLinkedBlockDimension(stack);
        if (pos == null || dim == null) {
            return null;
        }
        // A null from m_135820_ is treated as an unlinked marker rather than an error.
        ResourceLocation dimId = ResourceLocation.m_135820_(dim);
        if (dimId == null) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimId);
        ServerLevel targetLevel = currentLevel.m_7654_().m_129880_(key);
        if (targetLevel == null) {
            return null;
        }
        // Load the station's chunk if needed so its block entity can be reached
        if (!targetLevel.m_46749_(pos)) {
            targetLevel.m_46745_(pos);
        }
        BlockEntity blockEntity = targetLevel.m_7702_(pos);
        if (blockEntity instanceof QuantumRecallStationBlockEntity station) {
            return new StationRef(targetLevel, station);
        }
        return null;
    }

    /**
     * Keeps the station together with the level it was found in, because the link can point into a
     * dimension other than the user's.
     */
    private record StationRef(ServerLevel level, QuantumRecallStationBlockEntity station) {}

    /**
     * Writes through m_41784_, so it also works on a stack without a tag; both marking paths call
     * it right after markEntity.
     */
    private static void setMarkedGameTime(ItemStack stack, long gameTime) {
        stack.m_41784_().m_128356_(TAG_MARKED_TIME, gameTime);
    }
}
