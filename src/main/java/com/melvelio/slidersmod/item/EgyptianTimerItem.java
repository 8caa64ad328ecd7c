/*
 * Runs a time-travel timer item whose state lives entirely in the stack's CompoundTag: using it
 * opens a configuration screen on the client, and onSwing opens vortexes on the server. onSwing
 * checks overheat and configured time, then opens a vortex to a tracked destination from
 * VortexTrackingSystem, passes an active timer that is away from its origin to ForceVortexManager,
 * or resets the timer and opens a random vortex. Both opening paths compute a portal placement,
 * write the return and vortex points into the tag, spawn an optional preview portal and queue a
 * ScheduledVortexSpawn in the shared static map. tickScheduledSpawns must run on server ticks to
 * grow those previews and, after PORTAL_DELAY_TICKS, spawn the EgyptianVortexEntity and register
 * it in VortexRegistry. The durability bar, its colour and the tooltip read the same keys on the
 * client to show the countdown and overheat state.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.EgyptianVortexEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.system.ForceVortexManager;
import com.melvelio.slidersmod.system.VortexRegistry;
import com.melvelio.slidersmod.system.VortexTrackingSystem;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Relies on TimerItemBase for hasPendingSpawn and storePortalBasis, which are called here without
 * qualification.
 */
public class EgyptianTimerItem extends TimerItemBase {
    /**
     * Both opening paths write ReturnX/Y/Z and VortexX/Y/Z from the same portal center, but
     * resetTimer removes only the Return keys, so the Vortex keys outlive a reset.
     */
    private static final String TAG_CONFIGURED_TIME = "ConfiguredTime";
    private static final String TAG_IS_ACTIVE = "IsActive";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_RETURN_DIM = "ReturnDimension";
    private static final String TAG_RETURN_X = "ReturnX";
    private static final String TAG_RETURN_Y = "ReturnY";
    private static final String TAG_RETURN_Z = "ReturnZ";
    private static final String TAG_VORTEX_X = "VortexX";
    private static final String TAG_VORTEX_Y = "VortexY";
    private static final String TAG_VORTEX_Z = "VortexZ";
    private static final String TAG_IS_OVERHEATED = "IsOverheated";

    /**
     * Queued vortex spawns under a fresh random UUID per swing, so repeated swings add separate
     * entries. Entries leave only when tickScheduledSpawns spawns them. The concurrent map's
     * iterator tolerates puts made while a tick is walking it.
     */
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Delay between the swing and the real vortex; updatePreviewPortal's 15-tick pre-growth
     * threshold only leaves a hidden phase while this stays above 15.
     */
    private static final int PORTAL_DELAY_TICKS = 20;
    /**
     * Number of ticks over which the preview size moves from 0.05 to 3.0 once growth starts.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * Raycast reach from the eyes: a block hit within 7 blocks anchors the portal to that face,
     * otherwise a free shot is placed DEFAULT_VORTEX_DISTANCE ahead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0D;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0D;
    /**
     * Threshold below which a vector's m_82556_ counts as degenerate while building portal axes,
     * triggering a fallback axis.
     */
    private static final double AXIS_EPSILON = 1.0E-4D;
    /**
     * Fallback directions used when the preferred axis collapses, for example when the portal
     * normal is nearly vertical.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0D, 0.0D, 1.0D);

    // Pitch range in which a free shot is snapped to a vertical portal
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    /**
     * Height of a free-shot vertical portal center above the player's feet; the vortex entity
     * itself is spawned a further block higher.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;
    
    /**
     * Scheduled spawn data for delayed vortex opening with visual effects.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final Level level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable final UUID previewPortalId;
        @Nullable final DimensionManager.RandomDestination trackedDestination;
        
        ScheduledVortexSpawn(long spawnTime, Level level, VortexPortalPlacement placement,
                Player player, ItemStack stack, @Nullable UUID previewPortalId,
                @Nullable DimensionManager.RandomDestination trackedDestination) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
            this.trackedDestination = trackedDestination;
        }
    }
    
    public EgyptianTimerItem(Properties properties) {
        super(properties);
    }
    
    // ===== Overheat Management =====
    
    /**
     * Marks the timer as overheated
     */
    public static void setOverheated(ItemStack stack, boolean overheated) {
        CompoundTag tag = stack.m_41784_();
        if (overheated) {
            tag.m_128379_(TAG_IS_OVERHEATED, true);
        } else {
            tag.m_128473_(TAG_IS_OVERHEATED);
        }
    }
    
    /**
     * Checks if the timer is overheated
     */
    public static boolean isOverheated(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_OVERHEATED);
    }
    
    /**
     * Repairs the timer by removing overheat
     */
    public static void repairOverheat(ItemStack stack) {
        setOverheated(stack, false);
    }
    
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                  InteractionHand hand) {
        // Returns the same stack in the holder on both sides, so using the item never opens a
        // vortex. The client branch goes through DistExecutor, so the client screen class is only
        // reached on the client distribution.
        ItemStack stack = player.m_21120_(hand);
        
        // Only handle client-side GUI opening - all timer opening is handled by onSwing()
        if (level.f_46443_) {
            // Client: Server handles vortex opening, but we open GUI for configuration
            net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> 
                () -> com.melvelio.slidersmod.client.ClientScreenOpener.openEgyptianTimerConfig(stack));
        }
        
        // Server: Do nothing - vortex opening is handled by onSwing
        return InteractionResultHolder.m_19090_(stack);
    }
    
    /**
     * Called every inventory tick to check overheat cooldown
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean isSelected) {
        // Server-only poll made while the stack is in an inventory: once level time reaches
        // CooldownEndTime, it clears the overheat and both cooldown keys. A permanent overheat,
        // set without IsCooldownOverheat, is never cleared here.
        if (level.f_46443_) return;
        
        CompoundTag tag = stack.m_41784_();
        
        // Check overheat cooldown
        if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
            long endTime = tag.m_128454_("CooldownEndTime");
            long currentTime = level.m_46467_();
            
            // Example: CooldownEndTime 1200 with the time at 1199 does nothing; at 1200 the repair
            // runs, and because both keys are then removed it runs only once.
            if (currentTime >= endTime) {
                // Cooldown expired - repair automatically
                setOverheated(stack, false);
                tag.m_128473_("CooldownEndTime");
                tag.m_128473_("IsCooldownOverheat");
                
                // The completion message goes only to a ServerPlayer holder; any other entity
                // carrying the stack is repaired silently.
                if (entity instanceof ServerPlayer player) {
                    player.m_5661_(
                            Component.m_237115_("message.slidersmod.timer.cooldown_complete")
                                    .m_130940_(ChatFormatting.GREEN), true);
                }
                
                SlidersMod.LOGGER.info("Timer cooldown expired for player {}",
                        entity.m_7755_().getString());
            }
        }
    }
    // ===== Swing Handler - Can TRACK vortexes! =====
    
    /**
     * Called when the player swings the Egyptian Timer.
     * If the timer is tracking a vortex, opens that tracked vortex instead!
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        // Checks run in a fixed order: overheat, configured time, tracking, then active state; the
        // first that applies decides the swing.
        if (level.f_46443_) return;
        
        CompoundTag tag = stack.m_41784_();
        
        // Check if overheated first
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            player.m_5661_(
                Component.m_237115_("message.slidersmod.timer.overheated").m_130940_(ChatFormatting.RED), 
                true
            );
            return;
        }
        
        long configuredSeconds = tag.m_128454_(TAG_CONFIGURED_TIME);
        
        // A zero or negative configured time blocks every path, tracked vortexes included.
        if (configuredSeconds <= 0) {
            player.m_5661_(
                    Component.m_237115_("message.slidersmod.timer.not_configured")
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }
        
        // Tracking is checked before the active-state branch, so a tracked destination opens even
        // while the timer is active away from its origin; only state 1 leads here.
        if (player instanceof ServerPlayer serverPlayer) {
            VortexTrackingSystem.TrackingState trackingState = VortexTrackingSystem.getTrackingState(serverPlayer);
            
            SlidersMod.LOGGER.info("Egyptian Timer swing: trackingState={}, state={}", 
                    trackingState != null ? "EXISTS" : "NULL",
                    trackingState != null ? trackingState.state : "N/A");
            
            // Check if we're tracking a specific vortex - allow tracked vortex even if one is active!
            if (trackingState != null && trackingState.state == 1) {
                // The current level time is passed, so the tracking system decides from it whether
                // the tracked record is still usable; null falls through to the normal logic.
                VortexRegistry.VortexRecord trackedVortex = VortexTrackingSystem.getTrackedDestination(serverPlayer, level.m_46467_());
                SlidersMod.LOGGER.info("Tracked vortex from getTrackedDestination: {}", 
                        trackedVortex != null ? "FOUND" : "NULL");
                
                if (trackedVortex != null) {
                    SlidersMod.LOGGER.info("Opening TRACKED vortex to: {} at {}", 
                            trackedVortex.destinationDimension.m_135782_(), trackedVortex.destinationPosition);
                    // Tracking is cleared after this call whatever it did, including when
                    // openTrackedVortex found no placement and only showed a message.
                    openTrackedVortex(serverPlayer, stack, level, trackedVortex);
                    VortexTrackingSystem.clearTracking(serverPlayer);
                    return;
                } else {
                    SlidersMod.LOGGER.warn("trackingState was state=1 but getTrackedDestination returned NULL!");
                }
            } else {
                SlidersMod.LOGGER.info("No valid tracking state, opening NORMAL vortex");
            }
        }
        
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            // Timer is active - check if player went through the vortex
            String returnDimension = tag.m_128461_(TAG_RETURN_DIM);
            String currentDimension = level.m_46472_().m_135782_().toString();
            
            double returnX = tag.m_128459_(TAG_RETURN_X);
            double returnY = tag.m_128459_(TAG_RETURN_Y);
            double returnZ = tag.m_128459_(TAG_RETURN_Z);
            double currentX = player.m_20185_();
            double currentY = player.m_20186_();
            double currentZ = player.m_20189_();
            
            // The player counts as back at the origin only in the same dimension and near the return position
            double distance = Math.sqrt(Math.pow(currentX - returnX, 2) + Math.pow(currentY - returnY, 2) + Math.pow(currentZ - returnZ, 2));
            // Example: return point (0,64,0) and player at (30,64,40) give a distance of exactly
            // 50, which is not under 50, so the player counts as away.
            boolean isNearReturnPosition = distance < 50.0; // 50 blocks tolerance
            boolean isInReturnDimension = returnDimension.equals(currentDimension);
            boolean playerHasReturnedToOrigin = isInReturnDimension && isNearReturnPosition;
            
            if (!playerHasReturnedToOrigin) {
                SlidersMod.LOGGER.info("Player NOT at origin: dim match={}, distance={} blocks", 
                        isInReturnDimension, distance);
                
                // Player is NOT at the origin - timer stays active
                if (hasActiveVortexNearby(player)) {
                    // Any VortexEntity within 20 blocks blocks the handoff, not only the one this
                    // timer opened.
                    player.m_5661_(
                            Component.m_237115_("message.slidersmod.timer.wait_for_arrival")
                                    .m_130940_(ChatFormatting.RED), true);
                } else {
                    // Player is away from origin (traversed the vortex)
                    if (player instanceof ServerPlayer serverPlayer) {
                        // The slot is found by identity, so ForceVortexManager runs only when this
                        // exact stack sits in the main inventory or the offhand; otherwise the
                        // swing does nothing.
                        int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                        if (slotIndex >= 0) {
                            ForceVortexManager.handleTimerSwingWhileActive(serverPlayer, stack, slotIndex);
                        }
                    }
                }
                return;
            }
            
            // Player IS at the origin - check if we can open a new vortex
            if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                // Back at the origin, a nearby vortex or a queued spawn, checked by handing
                // hasPendingSpawn every scheduled entry with a player extractor, refuses a second
                // opening.
                player.m_5661_(
                        Component.m_237115_("message.slidersmod.timer.already_active")
                                .m_130940_(ChatFormatting.RED), true);
                return;
            }
            
            // Past vortex closed without being used - reset the timer
            SlidersMod.LOGGER.info("Vortex closed without traversal in origin, resetting timer");
            // Clears the active flag and return point, then control falls through so the same
            // swing opens a fresh random vortex.
            resetTimer(stack);
        }
        
        // Open a normal random vortex (timer inactive, or reset after an abandoned vortex)
        openNormalVortex(player, stack, level);
    }
    
    // Helper to find timer slot index (offhand is reported as 40)
    private static int findTimerSlotIndex(Player player, ItemStack targetStack) {
        // Check main inventory slots
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            net.minecraft.world.item.ItemStack stack = player.m_150109_().f_35974_.get(i);
            // Compares with == rather than item equality, so a different stack with an identical
            // tag is not matched.
            if (stack == targetStack) return i;
        }
        // Armor slots are never searched, so a timer held there yields -1 and the caller skips the
        // handoff.
        if (player.m_150109_().f_35976_.get(0) == targetStack) {
            return 40;
        }
        return -1;
    }
    
    /**
     * Queries a 40-block cube centered on the player for entities of VortexEntity.class; on a
     * level that is not a ServerLevel it always reports none.
     */
    private static boolean hasActiveVortexNearby(Player player) {
        if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
                    player.m_20185_() - 20.0D, player.m_20186_() - 20.0D, player.m_20189_() - 20.0D,
                    player.m_20185_() + 20.0D, player.m_20186_() + 20.0D, player.m_20189_() + 20.0D);
            List<VortexEntity> nearbyVortexes = serverLevel.m_45976_(VortexEntity.class, searchArea);
            return !nearbyVortexes.isEmpty();
        }
        return false;
    }
    
    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        // Shows a message only when no placement exists. Otherwise the tag becomes active with the
        // placement center as both return and vortex point, and the vortex appears
        // PORTAL_DELAY_TICKS later through tickScheduledSpawns.
        CompoundTag tag = stack.m_41784_();
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(
                    Component.m_237115_("message.slidersmod.timer.cannot_open")
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }

        Vec3 portalCenter = placement.center();

        tag.m_128359_(TAG_RETURN_DIM, level.m_46472_().m_135782_().toString());
        tag.m_128347_(TAG_RETURN_X, portalCenter.f_82479_);
        tag.m_128347_(TAG_RETURN_Y, portalCenter.f_82480_);
        tag.m_128347_(TAG_RETURN_Z, portalCenter.f_82481_);
        tag.m_128347_(TAG_VORTEX_X, portalCenter.f_82479_);
        tag.m_128347_(TAG_VORTEX_Y, portalCenter.f_82480_);
        tag.m_128347_(TAG_VORTEX_Z, portalCenter.f_82481_);
        tag.m_128379_(TAG_IS_ACTIVE, true);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        // IsEgyptianVortex is set by both opening paths and is not removed by resetTimer.
        tag.m_128379_("IsEgyptianVortex", true);
        storePortalBasis(tag, placement);

        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // Spawn lightning particles from player's hand to the vortex
            Vec3 playerHandPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
            // The lightning ends one block above the portal center, the same height at which
            // spawnVortex places the entity.
            Vec3 vortexPos = portalCenter.m_82520_(0, 1.0, 0);
            
            ModNetworking.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer), 
                new com.melvelio.slidersmod.network.EgyptianLightningPacket(playerHandPos, vortexPos)
            );
            
            // Play opening sound at portal location (louder)
            BlockPos portalPos = BlockPos.m_274561_(portalCenter.f_82479_, portalCenter.f_82480_, portalCenter.f_82481_);
            serverLevel.m_5594_(null, portalPos, com.melvelio.slidersmod.init.ModSounds.EGYPTIAN_OPEN.get(), 
                    SoundSource.BLOCKS, 3.0F, 1.0F);

            // The stored roll alters the EGYPTIAN showcase target before the preview spawns, while
            // the growth updates in updatePreviewPortal pass the plain EGYPTIAN target.
            int roll = CustomTimerItem.getPortalRoll(stack);
            VortexPortalTargets.ShowcaseTarget baseTarget = VortexPortalTargets.EGYPTIAN;
            VortexPortalTargets.ShowcaseTarget rolledTarget =
                    VortexImmersivePortalHelper.applyRollToTarget(baseTarget, roll);

            // If no preview could be created the id is null; the spawn is still queued, and
            // tickScheduledSpawns then skips preview updates for it.
            java.util.UUID previewId = VortexImmersivePortalHelper
                    .spawnPreviewPortal(serverLevel, placement, rolledTarget)
                    .orElse(null);

            // Schedule the delayed vortex spawn with growth logic
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            // The ItemStack stored here is the one the entity receives at spawn time, not a
            // reading of the held stack made at that moment.
            scheduledSpawns.put(UUID.randomUUID(), 
                new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewId, null));
        }

        // Sent whenever a placement exists, even if the server-only block above did not queue a
        // spawn.
        player.m_5661_(
                Component.m_237113_("§aVortex opening..."), true);
    }
    
    private static void openTrackedVortex(ServerPlayer player, ItemStack stack, Level level,
                                         VortexRegistry.VortexRecord trackedVortex) {
        // Mirrors openNormalVortex, adding an achievement trigger and a destination built from the
        // tracked record, which spawnVortex forces onto the entity instead of a random one.
        CompoundTag tag = stack.m_41784_();
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(
                    Component.m_237115_("message.slidersmod.timer.cannot_open")
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Fires only after a placement exists, so a failed aim grants nothing.
        com.melvelio.slidersmod.advancements.AchievementManager.triggerVortexTracked(player);

        Vec3 portalCenter = placement.center();

        tag.m_128359_(TAG_RETURN_DIM, level.m_46472_().m_135782_().toString());
        tag.m_128347_(TAG_RETURN_X, portalCenter.f_82479_);
        tag.m_128347_(TAG_RETURN_Y, portalCenter.f_82480_);
        tag.m_128347_(TAG_RETURN_Z, portalCenter.f_82481_);
        tag.m_128347_(TAG_VORTEX_X, portalCenter.f_82479_);
        tag.m_128347_(TAG_VORTEX_Y, portalCenter.f_82480_);
        tag.m_128347_(TAG_VORTEX_Z, portalCenter.f_82481_);
        tag.m_128379_(TAG_IS_ACTIVE, true);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_("IsEgyptianVortex", true);
        storePortalBasis(tag, placement);

        if (level instanceof ServerLevel serverLevel) {
            // Spawn lightning particles from player's hand to the vortex
            Vec3 playerHandPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
            Vec3 vortexPos = portalCenter.m_82520_(0, 1.0, 0);
            
            ModNetworking.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), 
                new com.melvelio.slidersmod.network.EgyptianLightningPacket(playerHandPos, vortexPos)
            );
            
            // Play opening sound at portal location (louder)
            BlockPos portalPos = BlockPos.m_274561_(portalCenter.f_82479_, portalCenter.f_82480_, portalCenter.f_82481_);
            serverLevel.m_5594_(null, portalPos, com.melvelio.slidersmod.init.ModSounds.EGYPTIAN_OPEN.get(), 
                    SoundSource.BLOCKS, 3.0F, 1.0F);

            // Rebuilt from the record's dimension and position; spawnVortex registers it again
            // under the new vortex's position.
            DimensionManager.RandomDestination trackedDest =
                    new DimensionManager.RandomDestination(trackedVortex.destinationDimension,
                            trackedVortex.destinationPosition);

            int roll = CustomTimerItem.getPortalRoll(stack);
            VortexPortalTargets.ShowcaseTarget baseTarget = VortexPortalTargets.EGYPTIAN;
            VortexPortalTargets.ShowcaseTarget rolledTarget =
                    VortexImmersivePortalHelper.applyRollToTarget(baseTarget, roll);

            java.util.UUID previewId = VortexImmersivePortalHelper
                    .spawnPreviewPortal(serverLevel, placement, rolledTarget)
                    .orElse(null);

            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(UUID.randomUUID(), 
                new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewId, trackedDest));

            player.m_5661_(
                    Component.m_237113_("§6  Following tracked vortex!"), true);
        }
    }
    
    // Spawns scheduled vortexes that are due and grows their preview portals
    public static void tickScheduledSpawns(net.minecraft.server.level.ServerLevel serverLevel) {
        // Walks every queued spawn regardless of which level was passed: serverLevel supplies only
        // the current time, and each entry spawns in its own stored level. Example: spawnTime 1020
        // at time 1005 gives delta 15, so the preview grows; at 1020 delta is 0, the vortex spawns
        // and the entry is removed.
        long currentTime = serverLevel.m_46467_();
        java.util.Iterator<java.util.Map.Entry<UUID, ScheduledVortexSpawn>> iterator =
            scheduledSpawns.entrySet().iterator();
        
        while (iterator.hasNext()) {
            java.util.Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn scheduled = entry.getValue();

            long delta = scheduled.spawnTime - currentTime;
            if (delta <= 0) {
                spawnVortex(scheduled.level, scheduled.placement, scheduled.player, scheduled.stack,
                    scheduled.trackedDestination, scheduled.previewPortalId);
                // Removal follows spawnVortex, so if spawning throws, the entry stays and is
                // retried on the next call.
                iterator.remove();
            } else if (scheduled.previewPortalId != null && scheduled.level instanceof ServerLevel targetLevel) {
                updatePreviewPortal(targetLevel, scheduled, delta);
            }
        }
    }
    
    @Nullable
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        // Three cases: a block hit within MAX_RAY_DISTANCE places the portal against the hit face,
        // a free shot at near-level pitch gives an upright portal, and any other free shot faces
        // along the look direction. The final boolean of VortexPortalPlacement is true only for
        // block hits.
        var eyePos = player.m_20299_(1.0F);
        var lookDirection = player.m_20154_().m_82541_();
        var endPos = eyePos.m_82549_(lookDirection.m_82490_(MAX_RAY_DISTANCE));

        // Collision shapes stop the ray and fluids are ignored, so aiming at water reaches
        // whatever lies beyond it.
        ClipContext context = new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player);
        BlockHitResult hitResult = level.m_45547_(context);

        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos blockPos = hitResult.m_82425_();
            Direction face = hitResult.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();

            // Flip the normal so it points along the look direction
            if (normal.m_82526_(lookDirection) < 0) {
                // Example: looking along (0,0,-1) at a face whose normal is (0,0,1), the product
                // is -1, so the normal is flipped to (0,0,-1) and points away from the player.
                normal = normal.m_82490_(-1.0D);
            }

            // The center sits in the cell next to the hit block on the hit face's side, so the
            // portal fills the space in front of the surface.
            Vec3 center = Vec3.m_82512_(blockPos.m_121945_(face));
            // axisH starts from world up via resolveAxisH; axisW is derived from it and the
            // normal, and axisH is then rebuilt from those two so the set stays consistent.
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        // No block hit - use free shot at distance ahead
        Vec3 targetPos = eyePos.m_82549_(lookDirection.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float eyePitch = player.m_146909_();
        // Example: a pitch of 10 falls within -15 to 20 and gives an upright portal; a pitch of 30
        // takes the free-orientation branch.
        boolean verticalAlign = eyePitch >= VERTICAL_ALIGN_PITCH_MIN && eyePitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (verticalAlign) {
            // Try to compute horizontal plane
            Vec3 horizontal = new Vec3(lookDirection.f_82479_, 0.0D, lookDirection.f_82481_);

            // If the look vector has almost no horizontal part, the direction is rebuilt from yaw
            // instead: yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
            }

            Vec3 normal = horizontal.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);

            // Falls back to WORLD_FORWARD when the value derived from the normal and world up is
            // degenerate, so axisH can still be rebuilt.
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }

            axisH = axisW.m_82537_(normal).m_82541_();
            // For free shot: keep the portal vertical at a fixed height above the player's feet
            Vec3 center = new Vec3(targetPos.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, targetPos.f_82481_);
            return new VortexPortalPlacement(center, axisW, axisH, normal, false);

        } else {
            // Free orientation - vortex faces player directly
            Vec3 normal = lookDirection.m_82541_();
            // Uses the player-derived vector from m_20289_ as the preferred up, so a steep free
            // shot takes its orientation from the player rather than from world up.
            Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0F));
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(targetPos, axisW, axisH, normal, false);
        }
    }

    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        // Each fallback runs only when the previous candidate's m_82556_ is under AXIS_EPSILON:
        // first preferredUp, then WORLD_UP or WORLD_FORWARD, then combinations of the normal with
        // WORLD_FORWARD and with the x axis.
        Vec3 axisH = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));

        if (axisH.m_82556_() < AXIS_EPSILON) {
            // Example: a normal with y 0.95 is not under 0.9, so WORLD_FORWARD is the fallback;
            // with y 0.5, WORLD_UP is used.
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9D ? WORLD_UP : WORLD_FORWARD;
            axisH = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }

        if (axisH.m_82556_() < AXIS_EPSILON) {
            axisH = normal.m_82537_(WORLD_FORWARD);
        }

        if (axisH.m_82556_() < AXIS_EPSILON) {
            axisH = normal.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }

        axisH = axisH.m_82541_();
        // The result is turned to agree with WORLD_UP unless the normal is almost vertical; with
        // normal y of 1.0, which is not under 0.999, no flip happens.
        if (axisH.m_82526_(WORLD_UP) < 0 && Math.abs(normal.f_82480_) < 0.999D) {
            axisH = axisH.m_82490_(-1.0D);
        }

        return axisH;
    }

    /**
     * Spawns the entity one block above the portal center with the owner's UUID and the queued
     * stack, and registers that same raised position in VortexRegistry. Registration happens only
     * when a destination is known: the tracked one, or whatever the entity reports after being
     * added.
     */
    private static void spawnVortex(Level level, VortexPortalPlacement placement,
                                    Player player, ItemStack stack,
                                    @Nullable DimensionManager.RandomDestination trackedDestination,
                                    @Nullable java.util.UUID previewPortalId) {
        Vec3 portalCenter = placement.center();

        EgyptianVortexEntity vortex = new EgyptianVortexEntity(level, portalCenter.f_82479_,
                portalCenter.f_82480_ + 1.0D, portalCenter.f_82481_, player.m_20148_(), stack);
        vortex.reserveImmersivePortalVisual();
        // The light anchor uses the floored center height without the one-block offset applied to
        // the entity.
        vortex.setLightAnchor(BlockPos.m_274561_(portalCenter.f_82479_, Math.floor(portalCenter.f_82480_), portalCenter.f_82481_));

        if (trackedDestination != null) {
            vortex.setCachedDestination(trackedDestination);
        }

        // Registration and visual attachment follow this call, so both refer to an entity already
        // added to the level.
        level.m_7967_(vortex);

        if (level instanceof ServerLevel serverLevel) {
            DimensionManager.RandomDestination destination;
            if (trackedDestination != null) {
                destination = trackedDestination;
            } else {
                destination = vortex.getCachedDestination();
            }

            if (destination != null) {
                VortexRegistry.registerVortex(
                        BlockPos.m_274561_(portalCenter.f_82479_, portalCenter.f_82480_ + 1.0D, portalCenter.f_82481_),
                        destination.dimension,
                        destination.pos,
                        level.m_46467_());
            }

            // Receives the preview id, which is null when spawnPreviewPortal produced no preview.
            VortexImmersivePortalHelper.attachVisuals(serverLevel, vortex, placement, previewPortalId);
        }
    }

    private static void updatePreviewPortal(ServerLevel serverLevel, ScheduledVortexSpawn scheduled, long ticksLeft) {
        // Returns early once the preview is invalid, leaving the queued spawn to proceed without
        // any visual growth.
        if (!VortexImmersivePortalHelper.isPortalValid(serverLevel, scheduled.previewPortalId)) {
            return;
        }

        long preGrowthTicks = 15L;
        // Until growth starts, the preview is held at size 0.05 and hidden.
        if (ticksLeft > preGrowthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(serverLevel, scheduled.previewPortalId,
                    VortexPortalTargets.EGYPTIAN, 0.05D);
            VortexImmersivePortalHelper.setPortalVisibility(serverLevel, scheduled.previewPortalId, false);
            return;
        }

        // With PORTAL_DELAY_TICKS = 20, the preview is hidden at 16 to 19 ticks left. From 15
        // ticks left it grows over PORTAL_GROWTH_TOTAL_TICKS and is at 3.0 from 5 ticks left.
        int ticksSinceGrowthStart = (int) (preGrowthTicks - ticksLeft);
        double progress = Mth.m_14008_(ticksSinceGrowthStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0D, 1.0D);
        double size = Mth.m_14139_(progress, 0.05D, 3.0D);

        VortexImmersivePortalHelper.updatePortalSize(serverLevel, scheduled.previewPortalId,
                VortexPortalTargets.EGYPTIAN, size);
        VortexImmersivePortalHelper.setPortalVisibility(serverLevel, scheduled.previewPortalId, true);
    }
    
    // ===== NBT Accessors =====
    
    public static long getConfiguredTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_CONFIGURED_TIME);
    }
    
    public static long getActivationTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_ACTIVATION_TIME);
    }
    
    public static void setConfiguredTime(ItemStack stack, long seconds) {
        // The stack is passed along with the seconds, so the bound is computed per stack before
        // storing.
        long clamped = TimerUpgradeData.clampConfiguredSeconds(stack, seconds);
        stack.m_41784_().m_128356_(TAG_CONFIGURED_TIME, clamped);
    }
    
    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_ACTIVE);
    }
    
    /**
     * Clears the cooldown-overheat keys; an overheat that a running cooldown set ends with them,
     * a permanent IsOverheated stays in place.
     */
    public static void resetTimer(ItemStack stack) {
        // IsActive is written as false rather than removed, and ConfiguredTime and the Vortex
        // coordinates remain, so the next swing can open again without reconfiguring.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_IS_ACTIVE, false);
        tag.m_128473_(TAG_ACTIVATION_TIME);
        tag.m_128473_(TAG_RETURN_DIM);
        tag.m_128473_(TAG_RETURN_X);
        tag.m_128473_(TAG_RETURN_Y);
        tag.m_128473_(TAG_RETURN_Z);
        if (tag.m_128471_("IsCooldownOverheat")) {
            setOverheated(stack, false);
        }
        tag.m_128473_("IsCooldownOverheat");
        tag.m_128473_("CooldownEndTime");
    }
    
    // ===== Bar/Durability Display =====
    
    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Shown while overheated or active; an overheated inactive timer gets a full-width bar,
        // coloured red by the colour method.
        return tag.m_128471_(TAG_IS_OVERHEATED) || tag.m_128471_(TAG_IS_ACTIVE);
    }
    
    @Override
    public int m_142158_(ItemStack stack) {
        // Counts down across 13 segments from whole elapsed seconds. Example: 60 s configured,
        // activated at tick 1000, now 1600: 600 ticks is 30 s elapsed and 30 left, and 0.5 × 13 =
        // 6.5 rounds to 7.
        CompoundTag tag = stack.m_41784_();
        
        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 13;
        }
        
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        
        if (configuredTime <= 0) {
            return 13;
        }
        
        // When no client level is available, the bar reports full rather than guessing the time.
        Level level = getClientLevel();
        if (level == null) {
            return 13;
        }
        
        long currentTimeSeconds = level.m_46467_();
        // currentTimeSeconds actually holds the level tick count; only elapsedSeconds, after the
        // division by 20, is in seconds.
        long elapsedTicks = currentTimeSeconds - activationTime;
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        
        if (remainingSeconds <= 0) {
            return 0;
        }
        
        float percentage = (float) remainingSeconds / (float) configuredTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0f)));
    }
    
    @Override
    public int m_142159_(ItemStack stack) {
        // Overheat takes priority over the active state. Otherwise the remaining fraction picks
        // the colour: above 0.5 green, above 0.25 yellow, else red. Example: 60 s configured with
        // 20 s left is 0.333, which is yellow; past the deadline the fraction is zero or negative,
        // so the bar is red.
        CompoundTag tag = stack.m_41784_();
        
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            return 0xFF0000; // Red
        }
        
        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 0x00FF00; // Green
        }
        
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        
        if (configuredTime <= 0) {
            return 0x00FF00;
        }
        
        Level level = getClientLevel();
        if (level == null) {
            return 0x00FF00;
        }
        
        long currentTimeSeconds = level.m_46467_();
        long elapsedTicks = currentTimeSeconds - activationTime;
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        
        float percentage = (float) remainingSeconds / (float) configuredTime;
        
        if (percentage > 0.5f) {
            return 0x00FF00; // Green
        } else if (percentage > 0.25f) {
            return 0xFFFF00; // Yellow
        } else {
            return 0xFF0000; // Red
        }
    }
    
    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }
    
    // ===== Tooltip =====
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The overheat block comes first, then the duration and active lines, so an overheated
        // timer shows its status above the configuration.
        CompoundTag tag = stack.m_41784_();
        
        // Overheating info (only show if overheated)
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            tooltip.add(Component.m_237113_("§4§l  OVERHEATED  "));
            tooltip.add(Component.m_237113_("§cRepair with Phase Modulator"));
            
            // If it's a cooldown overheat, show remaining time
            if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
                Level mcLevel = getClientLevel();
                if (mcLevel != null) {
                    long endTime = tag.m_128454_("CooldownEndTime");
                    long currentTime = mcLevel.m_46467_();
                    long remainingTicks = endTime - currentTime;
                    
                    if (remainingTicks > 0) {
                        // Example: 21 ticks left gives (21 + 19) / 20 = 2 s, and 20 ticks gives 39
                        // / 20 = 1 s, so a partial second shows as a full one.
                        long remainingSeconds = (remainingTicks + 19) / 20; // Round up
                        tooltip.add(Component.m_237113_("§6  Cooldown: " + formatTime(remainingSeconds)));
                    } else {
                        tooltip.add(Component.m_237113_("§6  Cooldown expiring soon..."));
                    }
                } else {
                    // Without a client level only a generic line appears, since no remaining time
                    // can be computed.
                    tooltip.add(Component.m_237113_("§6  Temporary cooldown active"));
                }
            } else {
                tooltip.add(Component.m_237113_("§c(Permanent - requires Phase Modulator)"));
            }
            // An empty line separates the overheat block from the duration line.
            tooltip.add(Component.m_237113_(""));
        }
        
        // Configured duration
        long configuredSeconds = tag.m_128454_(TAG_CONFIGURED_TIME);
        if (configuredSeconds > 0) {
            tooltip.add(Component.m_237113_("§7Duration: " + formatTime(configuredSeconds)));
        } else {
            tooltip.add(Component.m_237113_("§7Not configured"));
        }
        
        // Active status
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            tooltip.add(Component.m_237113_("§c  Active"));
        }
    }
    
    private String formatTime(long seconds) {
        // Drops leading zero units and zero-pads the rest. Example: 3725 s gives 01h 02m 05s, 125
        // gives 02m 05s, and 0 gives 00s.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        
        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, secs);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, secs);
        } else {
            return String.format("%02ds", secs);
        }
    }
}
