/*
 * Implements a configurable timer that opens a vortex ahead of the player and runs a countdown
 * whose state lives entirely in the stack's CompoundTag. On the server, onSwing checks overheat,
 * duration, tracker mode and any active run, then openNormalVortex or openTrackedVortex computes a
 * placement, writes the return point, sends a beam packet, spawns a growing preview portal and
 * queues a ScheduledVortexSpawn in the static scheduledSpawns map. tickScheduledSpawns must be
 * called repeatedly on the server: it grows each preview and, once PORTAL_DELAY_TICKS have passed,
 * spawnVortex creates the CustomVortexEntity, sets its lifetime, force-loads its chunk and
 * registers a known destination. The remaining methods read the same tag to report countdown,
 * overheat and visual choices, and store model, tint, roll, appearance and a per-stack showcase
 * slot on a fixed grid.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.CustomVortexEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.VortexBeamPacket;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.system.ForceVortexManager;
import com.melvelio.slidersmod.system.VortexRegistry;
import com.melvelio.slidersmod.system.VortexTrackingSystem;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import com.melvelio.slidersmod.util.TimerAppearance;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The item instance holds no per-timer state; every static helper takes the ItemStack and works on
 * its tag, so two timers never share a countdown.
 */
public class CustomTimerItem extends TimerItemBase {
    /**
     * Key names for the tag data; the methods below read and write keys with these same spellings,
     * so renaming one here alone leaves the stored data under the old key.
     */
    private static final String TAG_CONFIGURED_TIME = "ConfiguredTime";
    private static final String TAG_IS_ACTIVE = "IsActive";
    private static final String TAG_RETURN_DIM = "ReturnDimension";
    private static final String TAG_RETURN_X = "ReturnX";
    private static final String TAG_RETURN_Y = "ReturnY";
    private static final String TAG_RETURN_Z = "ReturnZ";
    private static final String TAG_VORTEX_X = "VortexX";
    private static final String TAG_VORTEX_Y = "VortexY";
    private static final String TAG_VORTEX_Z = "VortexZ";
    private static final String TAG_IS_OVERHEATED = "IsOverheated";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_CUSTOM_SLOT_ID = "CustomSlotId";
    private static final String TAG_CUSTOM_SLOT_X = "CustomSlotX";
    private static final String TAG_CUSTOM_SLOT_Y = "CustomSlotY";
    private static final String TAG_CUSTOM_SLOT_Z = "CustomSlotZ";
    private static final String TAG_TIMER_APPEARANCE = "CustomTimerAppearance";
    private static final String TAG_PORTAL_ROLL = "PortalRollRotation";
    
    // Pending vortex spawns, keyed by a random id
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();
    
    /**
     * Ticks between the swing and the entity spawn. updatePreviewPortal keeps the preview hidden
     * while more than 15 ticks remain, so roughly the first 5 ticks of this delay show nothing.
     */
    private static final int PORTAL_DELAY_TICKS = 20;
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * Reach of the placement ray in blocks: a block hit within it puts the vortex against that
     * face, and a miss places it DEFAULT_VORTEX_DISTANCE ahead instead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    /**
     * Threshold below which a candidate axis is treated as degenerate and a fallback axis is
     * tried.
     */
    private static final double AXIS_EPSILON = 1.0E-4;

    /**
     * Everything spawnVortex needs, captured at swing time; an entry stays in scheduledSpawns
     * until its level time reaches spawnTime.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final Level level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        /**
         * Null when spawnPreviewPortal returned empty; tickScheduledSpawns then skips preview
         * updates for this entry but still spawns it.
         */
        final UUID previewPortalId;
        /**
         * Target without the portal roll; only the preview portal receives the rolled copy, and
         * spawnVortex reads width and height from this one.
         */
        final VortexPortalTargets.ShowcaseTarget showcaseTarget;
        /**
         * When set, spawnVortex binds the new vortex to this showcase entity and stores the target
         * size on it.
         */
        @Nullable
        final UUID customShowcaseEntityId;
        // If set, use this destination instead of rolling a random one
        @Nullable
        final DimensionManager.RandomDestination forcedDestination;
        
        ScheduledVortexSpawn(long spawnTime, Level level, VortexPortalPlacement placement,
                             Player player, ItemStack stack, @Nullable UUID previewPortalId,
                             VortexPortalTargets.ShowcaseTarget showcaseTarget,
                             @Nullable UUID customShowcaseEntityId,
                             @Nullable DimensionManager.RandomDestination forcedDestination) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
            this.showcaseTarget = showcaseTarget;
            this.customShowcaseEntityId = customShowcaseEntityId;
            this.forcedDestination = forcedDestination;
        }
    }
    /**
     * Reference axes for resolveAxisH and the placement code when the preferred up direction
     * cannot be used.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0, 0.0, 1.0);
    /**
     * Showcase slots form a 24 by 24 grid of 576 positions spaced 10 blocks apart, starting at
     * CUSTOM_SLOT_BASE; computeCustomSlot picks one per stack.
     */
    private static final double CUSTOM_SLOT_SPACING = 10.0;
    private static final int CUSTOM_SLOT_COLS = 24;
    private static final Vec3 CUSTOM_SLOT_BASE = new Vec3((double)180.5F, (double)115.0F, (double)180.5F);
    /**
     * Pitch window in degrees: a shot that hits no block and has pitch inside it is snapped to an
     * upright portal facing horizontally; outside it the portal faces along the look vector.
     */
    @Nullable
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    /**
     * Height added to the player's position y to get the centre of a snapped upright portal.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;

    public CustomTimerItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Returning true from this Forge hook stops the held timer from breaking the block.
     */
    public boolean onBlockStartBreak(ItemStack itemstack, BlockPos pos, Player player) {
        return true;
    }

    /**
     * Opening a vortex does not happen here: this only enforces a valid model and texture pairing
     * and, when f_46443_ is set, opens the configuration screen, then returns the held stack.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ensureVisualDefaults(stack);
        if (level.f_46443_) {
            // DistExecutor runs the inner lambda only on the client distribution, so
            // ClientScreenOpener is never loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientScreenOpener.openTimerConfig(stack));
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Expires a timed overheat on the server. An overheat without both IsCooldownOverheat and
     * CooldownEndTime is never cleared here, which is what the tooltip reports as permanent.
     */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (!level.f_46443_) {
            CompoundTag tag = stack.m_41784_();
            if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
                long cooldownEndTime = tag.m_128454_("CooldownEndTime");
                long currentTime = level.m_46467_();
                // With CooldownEndTime 12000 the flags clear on the first call where m_46467_
                // returns 12000 or more; setOverheated(false) already removes both cooldown keys,
                // so the removals below find nothing left.
                if (currentTime >= cooldownEndTime) {
                    setOverheated(stack, false);
                    tag.m_128473_("CooldownEndTime");
                    tag.m_128473_("IsCooldownOverheat");
                    // The flags are cleared whatever entity holds the stack; only a ServerPlayer
                    // gets the message.
                    if (entity instanceof ServerPlayer serverPlayer) {
                        serverPlayer.m_5661_(Component.m_237115_("message.slidersmod.timer.cooldown_complete").m_130940_(ChatFormatting.GREEN), true);
                    }

                    SlidersMod.LOGGER.info("Timer cooldown expired for player {}", entity.m_7755_().getString());
                }
            }
        }
    }

    /**
     * Server-only entry point for using the timer. Checks run in a fixed order, overheat, unset
     * duration, tracked destination, then the active-run rules, and each failing check ends the
     * call with a message; only when all pass does a normal vortex open.
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (!level.f_46443_) {
            CompoundTag tag = stack.m_41784_();
            ensureVisualDefaults(tag);
            if (tag.m_128471_("IsOverheated")) {
                player.m_5661_(Component.m_237115_("message.slidersmod.timer.overheated").m_130940_(ChatFormatting.RED), true);
            } else {
                long configuredTime = tag.m_128454_("ConfiguredTime");
                // Zero or negative durations both count as unconfigured.
                if (configuredTime <= 0L) {
                    player.m_5661_(Component.m_237115_("message.slidersmod.timer.not_configured").m_130940_(ChatFormatting.RED), true);
                } else {
                    // Needs the tracker upgrade with TrackingMode 1 and a tracking state of 1. A
                    // found record replaces the normal open and tracking is cleared afterwards, so
                    // the next swing starts fresh; a null record falls through to the normal path.
                    if (player instanceof ServerPlayer trackingPlayer && shouldAttemptTrackedOpen(stack)) {
                        VortexTrackingSystem.TrackingState state = 
                            VortexTrackingSystem.getTrackingState(trackingPlayer);
                        if (state != null && state.state == 1) {
                            VortexRegistry.VortexRecord trackedVortex = 
                                VortexTrackingSystem.getTrackedDestination(trackingPlayer, level.m_46467_());
                            if (trackedVortex != null) {
                                // Open a tracked vortex instead of normal one
                                SlidersMod.LOGGER.info("Custom Timer following tracked vortex to {}", trackedVortex.destinationDimension.m_135782_());
                                openTrackedVortex(trackingPlayer, stack, level, trackedVortex);
                                VortexTrackingSystem.clearTracking(trackingPlayer);
                                return;
                            }
                        }
                    }
                    // Check for tracked vortex (FOR TRACKING MODE)
                    if (player instanceof ServerPlayer trackingPlayer && shouldAttemptTrackedOpen(stack)) {
                        VortexTrackingSystem.TrackingState state = 
                            VortexTrackingSystem.getTrackingState(trackingPlayer);
                        if (state != null && state.state == 1) {
                            VortexRegistry.VortexRecord trackedVortex = 
                                VortexTrackingSystem.getTrackedDestination(trackingPlayer, level.m_46467_());
                            if (trackedVortex != null) {
                                // Open a tracked vortex instead of normal one
                                SlidersMod.LOGGER.info("Custom Timer following tracked vortex to {}", trackedVortex.destinationDimension.m_135782_());
                                openTrackedVortex(trackingPlayer, stack, level, trackedVortex);
                                VortexTrackingSystem.clearTracking(trackingPlayer);
                                return;
                            }
                        }
                    }
                    
                    // During an active run the stored return point decides the outcome: away from
                    // it the swing becomes a force-vortex request, at it the old run is either
                    // still busy or is reset and reopened.
                    if (tag.m_128471_("IsActive")) {
                        String returnDim = tag.m_128461_("ReturnDimension");
                        String currentDim = level.m_46472_().m_135782_().toString();
                        double returnX = tag.m_128459_("ReturnX");
                        double returnY = tag.m_128459_("ReturnY");
                        double returnZ = tag.m_128459_("ReturnZ");
                        double currentX = player.m_20185_();
                        double currentY = player.m_20186_();
                        double currentZ = player.m_20189_();
                        double distanceSq = Math.pow(currentX - returnX, 2.0) + Math.pow(currentY - returnY, 2.0) + Math.pow(currentZ - returnZ, 2.0);
                        // Within 50 blocks counts as the origin: return (0,64,0) and player
                        // (30,64,40) give 900 + 1600 = 2500, which is not below 2500, so that
                        // player is treated as away.
                        boolean atOriginPosition = distanceSq < (double)2500.0F;
                        boolean inOriginDimension = returnDim.equals(currentDim);
                        boolean trulyAtOrigin = inOriginDimension && atOriginPosition;
                        // Away from origin no normal vortex opens on this swing: a VortexEntity in
                        // the 40-block box blocks it, otherwise ForceVortexManager gets the swing
                        // with the stack's slot, and nothing happens when the exact stack object
                        // is not found in the inventory.
                        if (!trulyAtOrigin) {
                            SlidersMod.LOGGER.info("Player NOT at origin: dim match={}, distance={} blocks", inOriginDimension, Math.sqrt(distanceSq));
                            if (hasActiveVortexNearby(player)) {
                                player.m_5661_(Component.m_237113_("Wait for the arrival vortex to close before forcing a new one.").m_130940_(ChatFormatting.RED), true);
                                return;
                            }

                            // Try to handle this as a Force Vortex swing
                            if (player instanceof ServerPlayer serverPlayer) {
                                int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                                if (slotIndex >= 0) {
                                    ForceVortexManager.handleTimerSwingWhileActive(serverPlayer, stack, slotIndex);
                                }
                            }
                            
                            return;
                        }

                        // At the origin a nearby or still scheduled vortex keeps the run active.
                        // With none, the old run is treated as closed without travel, reset, and a
                        // new vortex is opened.
                        if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                            player.m_5661_(Component.m_237115_("message.slidersmod.timer.already_active").m_130940_(ChatFormatting.RED), true);
                            return;
                        }

                        SlidersMod.LOGGER.info("Vortex closed without traversal in origin dimension, resetting timer");
                        // resetTimer clears IsActive and the return point before openNormalVortex
                        // writes fresh values.
                        resetTimer(stack);
                    }

                    openNormalVortex(player, stack, level);
                }
            }
        }
    }
    
    /**
     * Matches by object identity, so an equal but separate stack is not found. Only the f_35974_
     * list and the first entry of f_35976_ are searched; the latter reports slot 40, and -1 means
     * no match.
     */
    private static int findTimerSlotIndex(Player player, ItemStack targetStack) {
        // Check main inventory (0-35)
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack == targetStack) {
                return i;
            }
        }
        // Check offhand
        if (player.m_150109_().f_35976_.get(0) == targetStack) {
            return 40; // Offhand slot index
        }
        return -1; // Not found
    }

    /**
     * Any VortexEntity in the 40-block cube centred on the player counts, whoever opened it; when
     * the player's level is not a ServerLevel the answer is false.
     */
    private static boolean hasActiveVortexNearby(Player player) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            AABB searchBounds = new AABB(
                player.m_20185_() - 20.0, player.m_20186_() - 20.0, player.m_20189_() - 20.0,
                player.m_20185_() + 20.0, player.m_20186_() + 20.0, player.m_20189_() + 20.0
            );
            List<VortexEntity> nearbyVortexes = serverLevel.m_45976_(VortexEntity.class, searchBounds);
            return !nearbyVortexes.isEmpty();
        }
        return false;
    }

    /**
     * Records the run in the tag, then prepares the delayed spawn. Return point and vortex point
     * are both the placement centre, which is the point onSwing's 50-block origin check measures
     * from.
     */
    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        ensureVisualDefaults(tag);
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(Component.m_237115_("message.slidersmod.timer.cannot_open").m_130940_(ChatFormatting.RED), true);
        } else {
            Vec3 spawnPos = placement.center();
            tag.m_128359_("ReturnDimension", level.m_46472_().m_135782_().toString());
            tag.m_128347_("ReturnX", spawnPos.f_82479_);
            tag.m_128347_("ReturnY", spawnPos.f_82480_);
            tag.m_128347_("ReturnZ", spawnPos.f_82481_);
            tag.m_128347_("VortexX", spawnPos.f_82479_);
            tag.m_128347_("VortexY", spawnPos.f_82480_);
            tag.m_128347_("VortexZ", spawnPos.f_82481_);
            tag.m_128379_("IsActive", true);
            long currentTime = level.m_46467_();
            // ActivationTime is in level ticks; the bar methods subtract it from the client level
            // time and divide by 20 to get elapsed seconds.
            tag.m_128356_("ActivationTime", currentTime);
            storePortalBasis(tag, placement);
            if (level instanceof ServerLevel && player instanceof ServerPlayer shooter) {
                // The beam starts half a block ahead of the eyes and ends one block above the
                // centre, the height at which spawnVortex places the entity.
                Vec3 startPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
                Vec3 endPos = spawnPos.m_82520_(0.0, 1.0, 0.0);
                ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> shooter), new VortexBeamPacket(startPos, endPos));
            }

            UUID previewPortalId = null;
            if (level instanceof ServerLevel serverLevel) {
                CustomVortexVisuals.ModelVariant modelVariant = getSelectedModelVariant(stack);
                int tint = getCustomTint(stack);
                // ensureCustomSlot runs first so the stack owns a stored slot; spawnVortex later
                // reads that same slot for the entity.
                Vec3 customSlot = ensureCustomSlot(serverLevel, stack);
                VortexImmersivePortalHelper.ShowcasePreparation prep = VortexImmersivePortalHelper.prepareShowcaseTarget(serverLevel, placement, modelVariant, tint, customSlot);
                VortexPortalTargets.ShowcaseTarget showcaseTarget = prep.target();
                // EXODUS family models ignore the stored roll and use 0 degrees.
                int rollDegrees = (modelVariant.family() == CustomVortexVisuals.PortalFamily.EXODUS) ? 0 : getPortalRoll(stack);
                VortexPortalTargets.ShowcaseTarget targetWithRoll = VortexImmersivePortalHelper.applyRollToTarget(showcaseTarget, rollDegrees);
                BlockPos soundPos = BlockPos.m_274446_(spawnPos);
                serverLevel.m_5594_(null, soundPos, ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 3.0F, 1.0F);
                previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, targetWithRoll).orElse(null);
                // spawnTime is PORTAL_DELAY_TICKS ahead of this level's time. Each swing gets a
                // fresh random key, so repeated successful swings queue separate entries;
                // forcedDestination is null, leaving the destination to the entity.
                long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
                scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId, showcaseTarget, prep.customEntityId(), null));
            }

            player.m_5661_(Component.m_237113_("Vortex opening...").m_130940_(ChatFormatting.GREEN), true);
        }
    }

    /**
     * Same tag writes, beam and preview as openNormalVortex, but the queued spawn carries a
     * forcedDestination built from the tracked record's dimension and position, so spawnVortex
     * caches it on the entity and registers it at spawn. The open sound plays before the preview
     * is prepared, and onSwing clears tracking after this returns.
     */
    private static void openTrackedVortex(ServerPlayer player, ItemStack stack, Level level, 
                                         VortexRegistry.VortexRecord trackedVortex) {
        CompoundTag tag = stack.m_41784_();
        ensureVisualDefaults(tag);
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(Component.m_237115_("message.slidersmod.timer.cannot_open").m_130940_(ChatFormatting.RED), true);
        } else {
            Vec3 center = placement.center();
            tag.m_128359_("ReturnDimension", level.m_46472_().m_135782_().toString());
            tag.m_128347_("ReturnX", center.f_82479_);
            tag.m_128347_("ReturnY", center.f_82480_);
            tag.m_128347_("ReturnZ", center.f_82481_);
            tag.m_128347_("VortexX", center.f_82479_);
            tag.m_128347_("VortexY", center.f_82480_);
            tag.m_128347_("VortexZ", center.f_82481_);
            tag.m_128379_("IsActive", true);
            long currentTime = level.m_46467_();
            tag.m_128356_("ActivationTime", currentTime);
            storePortalBasis(tag, placement);
            if (level instanceof ServerLevel serverLevel) {
                Vec3 startPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
                Vec3 endPos = center.m_82520_(0.0, 1.0, 0.0);
                ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new VortexBeamPacket(startPos, endPos));
                serverLevel.m_5594_(null, BlockPos.m_274446_(center), ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 3.0F, 1.0F);
                
                CustomVortexVisuals.ModelVariant modelVariant = getSelectedModelVariant(stack);
                int tint = getCustomTint(stack);
                Vec3 customSlot = ensureCustomSlot(serverLevel, stack);
                VortexImmersivePortalHelper.ShowcasePreparation prep = VortexImmersivePortalHelper.prepareShowcaseTarget(serverLevel, placement, modelVariant, tint, customSlot);
                VortexPortalTargets.ShowcaseTarget showcaseTarget = prep.target();
                int rollDegrees = (modelVariant.family() == CustomVortexVisuals.PortalFamily.EXODUS) ? 0 : getPortalRoll(stack);
                VortexPortalTargets.ShowcaseTarget targetWithRoll = VortexImmersivePortalHelper.applyRollToTarget(showcaseTarget, rollDegrees);
                UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, targetWithRoll).orElse(null);
                
                DimensionManager.RandomDestination forcedDestination = 
                    new DimensionManager.RandomDestination(
                        trackedVortex.destinationDimension, trackedVortex.destinationPosition);
                long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
                scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId, showcaseTarget, prep.customEntityId(), forcedDestination));
            }
            player.m_5661_(Component.m_237113_("Following tracked vortex!").m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC), true);
        }
    }

    /**
     * Must be called repeatedly on the server or no queued vortex ever appears. Entries from every
     * level share one map and each is compared against the time of the level passed in. Due
     * entries are spawned and then removed through the iterator, which ConcurrentHashMap supports
     * during iteration; pending ones with a preview have it resized.
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        long currentTime = level.m_46467_();
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            long ticksLeft = spawn.spawnTime - currentTime;
            if (ticksLeft <= 0L) {
                // spawnVortex runs before remove, so if it throws the entry stays queued and is
                // tried again on the next call.
                spawnVortex(spawn);
                iterator.remove();
            } else if (spawn.previewPortalId != null) {
                if (spawn.level instanceof ServerLevel serverLevel) {
                    updatePreviewPortal(serverLevel, spawn, ticksLeft);
                }
            }
        }
    }

    /**
     * Chooses the portal frame in one of three ways: against the face of a block hit within 7
     * blocks, upright in front of the player for near-level pitch, or facing along the look for
     * steeper pitch. Each case ends with a centre, two in-plane axes and a normal.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));
        ClipContext context = new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult result = level.m_45547_(context);
        // Block hit: the face normal is flipped when it points back toward the player, so it runs
        // along the look. Example: looking along +z at a face with normal (0,0,-1) gives dot -1,
        // so the normal becomes (0,0,1); the axes are then rebuilt around it, and the final true
        // marks the surface-attached case.
        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();
            if (normal.m_82526_(lookVec) < (double)0.0F) {
                normal = normal.m_82490_((double)-1.0F);
            }

            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();
            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        } else {
            // Miss: the centre sits DEFAULT_VORTEX_DISTANCE blocks along the look from the eyes
            // before any height adjustment.
            Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));
            float pitch = player.m_146909_();
            // Example: pitch 10 snaps to an upright portal, while pitch -30 or 45 falls through to
            // the free shot.
            boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;
            if (snapToVertical) {
                // Vertical alignment: portal faces player horizontally
                // But LIFTED higher up for clearance
                Vec3 horizontal = new Vec3(lookVec.f_82479_, (double)0.0F, lookVec.f_82481_);
                // A flattened look of near-zero length gives no horizontal direction, so one is
                // built from the yaw instead.
                if (horizontal.m_82556_() < AXIS_EPSILON) {
                    double yawRad = Math.toRadians(player.m_146908_());
                    horizontal = new Vec3(-Math.sin(yawRad), (double)0.0F, Math.cos(yawRad));
                }

                Vec3 normal = horizontal.m_82541_();
                Vec3 axisH = WORLD_UP; // Keep Y up for vertical plane
                Vec3 axisW = normal.m_82537_(axisH);
                // If the normal and WORLD_UP give a degenerate width axis, the x axis is used so
                // the frame still has a width.
                if (axisW.m_82556_() < AXIS_EPSILON) {
                    axisW = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
                } else {
                    axisW = axisW.m_82541_();
                }

                axisH = axisW.m_82537_(normal).m_82541_();
                // LIFT the center higher (2.2 blocks) for clearance like free-shot
                Vec3 adjustedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);
                return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
            } else {
                // Free shot: portal faces the player directly
                Vec3 normal = lookVec.m_82541_();
                // The preferred up comes from m_20289_(1.0F); resolveAxisH keeps its part
                // perpendicular to the look and falls back to fixed axes when that part is too
                // small.
                Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0F));
                Vec3 axisW = normal.m_82537_(axisH).m_82541_();
                axisH = axisW.m_82537_(normal).m_82541_();
                return new VortexPortalPlacement(center, axisW, axisH, normal, false);
            }
        }
    }

    /**
     * Removes from preferredUp its component along normal, leaving a vector in the portal plane.
     * Example: normal (0,1,0) and preferredUp (0,1,0) leave nothing, and since |normal.y| is not
     * below 0.9 WORLD_FORWARD is used, giving (0,0,1). Cross products with fixed axes are the last
     * fallbacks.
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            candidate = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }

        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(WORLD_FORWARD);
        }

        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(new Vec3((double)1.0F, (double)0.0F, (double)0.0F));
        }

        Vec3 axisH = candidate.m_82541_();
        // The axis is turned to point upward unless the normal is nearly vertical (|y| of 0.999 or
        // more), where up and down are both perpendicular and the sign is left as found.
        if (axisH.m_82526_(WORLD_UP) < (double)0.0F && Math.abs(normal.f_82480_) < 0.999) {
            axisH = axisH.m_82490_((double)-1.0F);
        }

        return axisH;
    }

    /**
     * Builds and configures the entity in a fixed order: visuals, slot, forced destination and
     * showcase binding before attachVisuals and m_7967_, then lifetime, chunk loading and
     * registration, which all need the entity to exist with its position set.
     */
    private static void spawnVortex(ScheduledVortexSpawn spawn) {
        Level level = spawn.level;
        VortexPortalPlacement placement = spawn.placement;
        Player player = spawn.player;
        ItemStack stack = spawn.stack;
        Vec3 center = placement.center();
        // The entity stands one block above the placement centre, matching the beam end and the
        // registry position below.
        VortexEntity vortex = new CustomVortexEntity(level, center.f_82479_, center.f_82480_ + (double)1.0F, center.f_82481_, player.m_20148_(), stack);
        vortex.setLightAnchor(BlockPos.m_274561_(center.f_82479_, Math.floor(center.f_82480_), center.f_82481_));
        applyCustomVisuals(vortex, stack);
        // On a server level a missing slot is created; elsewhere only an existing one is read, and
        // none is set when the stack has no slot.
        Vec3 customSlot = level instanceof ServerLevel sl ? ensureCustomSlot(sl, stack) : tryReadCustomSlot(stack);
        if (customSlot != null) {
            vortex.setCustomShowcaseSlot(customSlot, tryReadCustomSlotId(stack));
        }
        
        // Apply forced destination if set
        if (spawn.forcedDestination != null) {
            // Set here so the cached-destination check at the end of this method sees it and
            // registers a tracked destination.
            vortex.setCachedDestination(spawn.forcedDestination);
        }
        
        if (spawn.customShowcaseEntityId != null) {
            vortex.bindCustomShowcase(spawn.customShowcaseEntityId);
            vortex.rememberPortalTargetSize(spawn.showcaseTarget.width(), spawn.showcaseTarget.height());
        }

        if (level instanceof ServerLevel serverLevel) {
            // Receives previewPortalId, the preview spawned at swing time, along with the
            // placement.
            VortexImmersivePortalHelper.attachVisuals(serverLevel, vortex, placement, spawn.previewPortalId);
        }

        level.m_7967_(vortex);

        // Lifetime comes from the stability upgrade, or the default
        if (level instanceof ServerLevel serverLevel) {
            // Lifetime in ticks: the upgrade's duration when the stability upgrade is present,
            // otherwise the default from TimerUpgradeData.
            int portalDurationTicks = TimerUpgradeData.hasPortalStabilityUpgrade(stack)
                    ? TimerUpgradeData.getPortalDurationTicks(stack) : TimerUpgradeData.getDefaultPortalDurationTicks();
            vortex.applyFixedLifetime(serverLevel, portalDurationTicks);
            // The vortex's chunk is force-loaded; on success its position is stored on the vortex
            // with setForcedChunkPos, and on failure only a warning is logged and the vortex
            // stays.
            ChunkPos chunkPos = new ChunkPos(vortex.m_20183_());
            boolean forceLoaded = serverLevel.m_8602_(chunkPos.f_45578_, chunkPos.f_45579_, true);
            if (forceLoaded) {
                vortex.setForcedChunkPos(chunkPos);
            } else {
                SlidersMod.LOGGER.warn("Failed to force-load chunk at {}", chunkPos);
            }
        }

        // Register destination if already cached (e.g., from forced tracking destination)
        if (level instanceof ServerLevel serverLevel && vortex.getCachedDestination() != null) {
            // Registered at the centre raised one block, the same position the entity was created
            // at.
            DimensionManager.RandomDestination dest = vortex.getCachedDestination();
            VortexRegistry.registerVortex(
                BlockPos.m_274561_(center.f_82479_, center.f_82480_ + (double)1.0F, center.f_82481_),
                dest.dimension,
                dest.pos,
                serverLevel.m_46467_()
            );
        }
    }

    /**
     * Drives the preview's size and visibility from the ticks left before spawn: hidden at size
     * 0.05 while more than 15 remain, then shown and grown.
     */
    @Nullable
    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // An invalid preview is left alone; the entity still spawns on schedule.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        long growthTicks = 15;
        if (ticksLeft > growthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, spawn.showcaseTarget, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
        } else {
            // ticksSinceStart counts up from 0 at 15 ticks left and reaches 10 at 5 ticks left, so
            // the preview is at full size before the entry spawns at 0.
            int ticksSinceStart = (int)(growthTicks - ticksLeft);
            // At 10 ticks left ticksSinceStart is 5 and progress 0.5, half way from 0.05 to 3.0;
            // from 5 ticks left on, progress stays clamped at 1 and size at 3.0.
            double progress = Mth.m_14008_((double)ticksSinceStart / (double)10.0F, 0.0, 1.0);
            double size = Mth.m_14139_(progress, 0.05, 3.0);
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, spawn.showcaseTarget, size);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
        }
    }

    // ============ CUSTOM MODEL/TEXTURE/TINT EXTENSIONS ============
    public static CustomVortexVisuals.ModelVariant getSelectedModelVariant(ItemStack stack) {
        // Model, texture and tint are stored in the stack tag by CustomVortexVisuals; these
        // wrappers read and write them for the screen and the spawn code.
        return CustomVortexVisuals.readModel(stack.m_41784_());
    }

    public static CustomVortexVisuals.TextureVariant getSelectedTextureVariant(ItemStack stack) {
        return CustomVortexVisuals.readTexture(stack.m_41784_());
    }

    public static int getCustomTint(ItemStack stack) {
        return CustomVortexVisuals.readTint(stack.m_41784_());
    }

    public static void setModelVariant(ItemStack stack, CustomVortexVisuals.ModelVariant variant) {
        CustomVortexVisuals.storeModel(stack.m_41784_(), variant);
        // Changing the model also resets the texture to that model's default, discarding any
        // texture chosen earlier.
        CustomVortexVisuals.storeTexture(stack.m_41784_(), variant.defaultTexture());
    }

    public static void setTextureVariant(ItemStack stack, CustomVortexVisuals.TextureVariant variant) {
        CustomVortexVisuals.storeTexture(stack.m_41784_(), variant);
    }

    public static void setCustomTint(ItemStack stack, int tint) {
        // Tint is clamped to 0..16777215 (2^24 − 1): 20000000 stores as 16777215 and any negative
        // value as 0.
        CustomVortexVisuals.storeTint(stack.m_41784_(), Mth.m_14045_(tint, 0, 16777215));
    }

    // ============ TIMER-SPECIFIC METHODS ============
    public static long getConfiguredTime(ItemStack stack) {
        return stack.m_41784_().m_128454_("ConfiguredTime");
    }

    public static long getActivationTime(ItemStack stack) {
        return stack.m_41784_().m_128454_("ActivationTime");
    }

    public static void setConfiguredTime(ItemStack stack, long seconds) {
        // clampConfiguredSeconds receives the stack too, so its limits can differ per stack; the
        // stored value is in seconds, matching the division by 20 in the bar methods.
        long clamped = TimerUpgradeData.clampConfiguredSeconds(stack, seconds);
        stack.m_41784_().m_128356_("ConfiguredTime", clamped);
    }

    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_("IsActive");
    }

    public static void setOverheated(ItemStack stack, boolean overheated) {
        CompoundTag tag = stack.m_41784_();
        // Setting true marks only IsOverheated, so the overheat does not expire on its own;
        // m_6883_ expires only overheats that also carry IsCooldownOverheat and CooldownEndTime.
        // Clearing removes all three keys.
        if (overheated) {
            tag.m_128379_("IsOverheated", true);
        } else {
            tag.m_128473_("IsOverheated");
            tag.m_128473_("IsCooldownOverheat");
            tag.m_128473_("CooldownEndTime");
        }
    }

    public static boolean isOverheated(ItemStack stack) {
        return stack.m_41784_().m_128471_("IsOverheated");
    }

    public static void repairOverheat(ItemStack stack) {
        // Clears both timed and permanent overheats.
        setOverheated(stack, false);
    }

    public static void resetTimer(ItemStack stack) {
        // Ends the run: ActivationTime and the return point go, and IsActive is written false
        // rather than removed. A timed overheat is cleared with it but a permanent one survives;
        // VortexX/Y/Z, slot and visual keys stay in place.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("IsActive", false);
        tag.m_128473_("ActivationTime");
        tag.m_128473_("ReturnDimension");
        tag.m_128473_("ReturnX");
        tag.m_128473_("ReturnY");
        tag.m_128473_("ReturnZ");
        if (tag.m_128471_("IsCooldownOverheat")) {
            setOverheated(stack, false);
        }
        tag.m_128473_("IsCooldownOverheat");
        tag.m_128473_("CooldownEndTime");
    }

    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // True while either flag is set; the two methods below give the values shown in that
        // state.
        return tag.m_128471_("IsOverheated") || tag.m_128471_("IsActive");
    }

    public int m_142158_(ItemStack stack) {
        // Gives 0..13 from the share of ConfiguredTime still remaining; it returns 13 when not
        // active, unconfigured or with no client level. Example: 100 seconds configured, activated
        // 600 ticks ago, is 30 seconds elapsed and 70 remaining, so 0.7 × 13 = 9.1 rounds to 9.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_("IsActive")) {
            return 13;
        } else {
            long configuredTime = tag.m_128454_("ConfiguredTime");
            long activationTime = tag.m_128454_("ActivationTime");
            if (configuredTime <= 0L) {
                return 13;
            } else {
                Level level = this.getClientLevel();
                if (level == null) {
                    return 13;
                } else {
                    long currentTime = level.m_46467_();
                    long elapsedTicks = currentTime - activationTime;
                    // Integer division drops partial seconds, so 39 elapsed ticks count as 1
                    // second.
                    long elapsedSeconds = elapsedTicks / 20L;
                    long remainingSeconds = configuredTime - elapsedSeconds;
                    if (remainingSeconds <= 0L) {
                        return 0;
                    } else {
                        float percentage = (float)remainingSeconds / (float)configuredTime;
                        return Math.max(0, Math.min(13, Math.round(percentage * (float)13.0F)));
                    }
                }
            }
        }
    }

    public int m_142159_(ItemStack stack) {
        // Overheat is checked first and overrides the countdown. Otherwise the share of time left
        // picks the value: above 0.5, above 0.25, or neither; e.g. 100 seconds configured with 80
        // elapsed is 0.2 and returns 16711680, the same value as an overheated timer.
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_("IsOverheated")) {
            return 16711680;
        } else if (!tag.m_128471_("IsActive")) {
            return 65280;
        } else {
            long configuredTime = tag.m_128454_("ConfiguredTime");
            long activationTime = tag.m_128454_("ActivationTime");
            if (configuredTime <= 0L) {
                return 65280;
            } else {
                Level level = this.getClientLevel();
                if (level == null) {
                    return 65280;
                } else {
                    long currentTime = level.m_46467_();
                    long elapsedTicks = currentTime - activationTime;
                    long elapsedSeconds = elapsedTicks / 20L;
                    long remainingSeconds = configuredTime - elapsedSeconds;
                    // Unlike the bar width, the remaining time is not floored at zero here; a
                    // negative share lands in the last branch.
                    float percentage = (float)remainingSeconds / (float)configuredTime;
                    if (percentage > 0.5F) {
                        return 65280;
                    } else {
                        return percentage > 0.25F ? 16776960 : 16711680;
                    }
                }
            }
        }
    }

    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Lists overheat and cooldown state first, then duration, active flag, visuals and tracker
        // mode; overheat lines only appear when IsOverheated is set.
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_("IsOverheated")) {
            tooltip.add(Component.m_237113_("[!] OVERHEATED [!]").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            tooltip.add(Component.m_237113_("Repair with Phase Modulator").m_130940_(ChatFormatting.RED));
            if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
                Level clientLevel = this.getClientLevel();
                if (clientLevel != null) {
                    long cooldownEndTime = tag.m_128454_("CooldownEndTime");
                    long currentTime = clientLevel.m_46467_();
                    long remainingTicks = cooldownEndTime - currentTime;
                    if (remainingTicks > 0L) {
                        // Rounds up to whole seconds: 21 ticks show as 2 seconds, 20 ticks as 1.
                        long remainingSeconds = (remainingTicks + 19L) / 20L;
                        tooltip.add(Component.m_237113_("Cooldown: " + this.formatTime(remainingSeconds)).m_130940_(ChatFormatting.GOLD));
                    } else {
                        tooltip.add(Component.m_237113_("Cooldown expiring soon...").m_130940_(ChatFormatting.GOLD));
                    }
                } else {
                    tooltip.add(Component.m_237113_("Temporary cooldown active").m_130940_(ChatFormatting.GOLD));
                }
            } else {
                tooltip.add(Component.m_237113_("(Permanent - requires Phase Modulator)").m_130940_(ChatFormatting.RED));
            }

            // Empty line separating the overheat block from the lines below.
            tooltip.add(Component.m_237113_(""));
        }

        long configuredTime = tag.m_128454_("ConfiguredTime");
        if (configuredTime > 0L) {
            tooltip.add(Component.m_237113_("Duration: " + this.formatTime(configuredTime)).m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("Not configured").m_130940_(ChatFormatting.GRAY));
        }

        if (tag.m_128471_("IsActive")) {
            tooltip.add(Component.m_237113_("[!] Active").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
        }

        CustomVortexVisuals.ModelVariant modelVariant = getSelectedModelVariant(stack);
        CustomVortexVisuals.TextureVariant textureVariant = getSelectedTextureVariant(stack);
        tooltip.add(Component.m_237113_("Model: " + modelVariant.id()).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Texture: " + textureVariant.id()).m_130940_(ChatFormatting.GRAY));
        int tint = getCustomTint(stack);
        // Masking to the low 24 bits keeps the hex text at six digits.
        tooltip.add(Component.m_237113_(String.format("Tint: #%06X", tint & 16777215)).m_130940_(ChatFormatting.GRAY));

        // Show tracking mode for trackers
        if (TimerUpgradeData.hasTrackerUpgrade(stack)) {
            // TrackingMode 1 shows as tracking and any other value as random, the same test
            // shouldAttemptTrackedOpen uses.
            boolean trackingEnabled = stack.m_41784_().m_128451_("TrackingMode") == 1;
            ChatFormatting color = trackingEnabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW;
            tooltip.add(Component.m_237113_("Tracker: " + (trackingEnabled ? "Tracking" : "Random")).m_130940_(color));
        }
    }

    private String formatTime(long totalSeconds) {
        // Shows only the largest units needed: 90061 seconds gives "1d 01h 01m 01s", 75 gives "01m
        // 15s", 9 gives "09s".
        long days = totalSeconds / 86400L;
        long hours = totalSeconds % 86400L / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (days > 0L) {
            return String.format("%dd %02dh %02dm %02ds", days, hours, minutes, seconds);
        } else if (hours > 0L) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else {
            return minutes > 0L ? String.format("%02dm %02ds", minutes, seconds) : String.format("%02ds", seconds);
        }
    }

    public static Vec3 ensureCustomSlot(ServerLevel level, ItemStack stack) {
        // Gives each stack a lasting slot: the id is created once and the position computed only
        // when CustomSlotX is absent, so a stored position is kept as is on every later call.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_("CustomSlotId")) {
            tag.m_128362_("CustomSlotId", UUID.randomUUID());
        }

        if (!tag.m_128441_("CustomSlotX")) {
            // The position comes from the id alone, so the same id maps to the same grid slot.
            Vec3 pos = computeCustomSlot(tag.m_128342_("CustomSlotId"));
            storeCustomSlot(tag, pos);
            return pos;
        } else {
            return readCustomSlot(tag);
        }
    }

    public static Vec3 reassignCustomSlot(ServerLevel level, ItemStack stack) {
        // Always draws a new id and overwrites the stored position, which can land on the same
        // grid slot as before or as another stack.
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_("CustomSlotId", UUID.randomUUID());
        Vec3 pos = computeCustomSlot(tag.m_128342_("CustomSlotId"));
        storeCustomSlot(tag, pos);
        return pos;
    }

    /**
     * Reads without creating anything, so it returns null for a stack that never had a slot
     * assigned.
     */
    @Nullable
    public static Vec3 tryReadCustomSlot(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("CustomSlotX")) {
            return null;
        } else {
            return readCustomSlot(tag);
        }
    }

    @Nullable
    public static UUID tryReadCustomSlotId(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128403_("CustomSlotId") ? tag.m_128342_("CustomSlotId") : null;
    }

    private static void storeCustomSlot(CompoundTag tag, Vec3 pos) {
        tag.m_128347_("CustomSlotX", pos.f_82479_);
        tag.m_128347_("CustomSlotY", pos.f_82480_);
        tag.m_128347_("CustomSlotZ", pos.f_82481_);
    }

    private static Vec3 readCustomSlot(CompoundTag tag) {
        return new Vec3(tag.m_128459_("CustomSlotX"), tag.m_128459_("CustomSlotY"), tag.m_128459_("CustomSlotZ"));
    }

    /**
     * Maps an id to one of 576 slots. Example: index 50 gives row 2 and column 2, so x = 180.5 +
     * 20 = 200.5, z = 200.5, y = 115. Different ids can share a slot.
     */
    private static Vec3 computeCustomSlot(UUID id) {
        long hash = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
        // floorMod keeps the index in 0..575 even when the xor of the two halves is negative.
        long index = Math.floorMod(hash, 576L);
        int row = (int)(index / 24L);
        int col = (int)(index % 24L);
        double x = CUSTOM_SLOT_BASE.f_82479_ + (double)col * 10.0;
        double z = CUSTOM_SLOT_BASE.f_82481_ + (double)row * 10.0;
        double y = CUSTOM_SLOT_BASE.f_82480_;
        return new Vec3(x, y, z);
    }

    public static void ensureVisualDefaults(ItemStack stack) {
        ensureVisualDefaults(stack.m_41784_());
    }

    /**
     * Writes only when enforceTexture returns a different variant from the one read, so a valid
     * model and texture pairing leaves the tag unchanged.
     */
    public static void ensureVisualDefaults(CompoundTag tag) {
        CustomVortexVisuals.ModelVariant model = CustomVortexVisuals.readModel(tag);
        CustomVortexVisuals.TextureVariant texture = CustomVortexVisuals.readTexture(tag);
        CustomVortexVisuals.TextureVariant enforced = CustomVortexVisuals.enforceTexture(model, texture);
        if (enforced != texture) {
            CustomVortexVisuals.storeTexture(tag, enforced);
        }

        CustomVortexVisuals.readTint(tag);
    }

    private static boolean shouldAttemptTrackedOpen(ItemStack stack) {
        // Both the tracker upgrade and TrackingMode 1 are needed; either alone leaves onSwing on
        // the normal path.
        return TimerUpgradeData.hasTrackerUpgrade(stack) && stack.m_41784_().m_128451_("TrackingMode") == 1;
    }

    // Apply custom visuals to vortex entity
    public static void applyCustomVisuals(VortexEntity vortex, ItemStack stack) {
        // Copies the stored model id, texture id and tint onto the entity; spawnVortex calls it
        // before the entity is added to the level.
        CompoundTag tag = stack.m_41784_();
        CustomVortexVisuals.ModelVariant model = CustomVortexVisuals.readModel(tag);
        CustomVortexVisuals.TextureVariant texture = CustomVortexVisuals.readTexture(tag);
        int tint = CustomVortexVisuals.readTint(tag);
        vortex.setCustomModelId(model.id());
        vortex.setCustomTextureId(texture.id());
        vortex.setCustomTint(tint);
    }

    // ============ TIMER APPEARANCE SYSTEM ============
    /**
     * Gets the current timer's appearance variant
     */
    public static TimerAppearance getTimerAppearance(ItemStack stack) {
        // A stack with no appearance key reads as CUSTOM_1; a stored index is mapped back through
        // fromIndex.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_TIMER_APPEARANCE)) {
            return TimerAppearance.CUSTOM_1;
        }
        int index = tag.m_128451_(TAG_TIMER_APPEARANCE);
        return TimerAppearance.fromIndex(index);
    }

    /**
     * Sets the timer's appearance variant
     */
    public static void setTimerAppearance(ItemStack stack, TimerAppearance appearance) {
        CompoundTag tag = stack.m_41784_();
        // Stores getModelIndex, the same index getTimerAppearance passes to fromIndex.
        tag.m_128405_(TAG_TIMER_APPEARANCE, appearance.getModelIndex());
    }

    /**
     * Gets the portal roll rotation in degrees (0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330).
     */
    public static int getPortalRoll(ItemStack stack) {
        // A stack with no roll key reads as 0 degrees.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_PORTAL_ROLL)) {
            return 0; // Default: no roll
        }
        return tag.m_128451_(TAG_PORTAL_ROLL);
    }

    /**
     * Sets the portal roll rotation in degrees (should be 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, or 330).
     */
    public static void setPortalRoll(ItemStack stack, int degrees) {
        CompoundTag tag = stack.m_41784_();
        // Normalize to 0-330 range with 30-degree intervals
        degrees = ((degrees % 360) / 30) * 30;
        // Examples: 45 gives 30, 400 gives 30, and -45 gives -30 then 330; the division truncates
        // toward zero, so negative inputs move toward zero before 360 is added.
        if (degrees < 0) {
            degrees += 360;
        }
        tag.m_128405_(TAG_PORTAL_ROLL, degrees);
    }

    /**
     * Cycles through 30-degree increments (0 -> 30 -> 60 -> 90 -> 120 -> 150 -> 180 -> 210 -> 240 -> 270 -> 300 -> 330 -> 0).
     */
    public static void cyclePortalRoll(ItemStack stack) {
        int current = getPortalRoll(stack);
        // 330 wraps back to 0, and the result goes through setPortalRoll's normalising.
        int next = (current + 30) % 360;
        setPortalRoll(stack, next);
    }
}
