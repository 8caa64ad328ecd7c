/*
 * Drives a damaged timer item whose countdown is stored in the stack's tag as a duration plus the
 * time it started, with the remaining time worked out again on each read. When the arm swings,
 * onSwing either opens a vortex toward a tracked destination (TrackingMode 1) or, in the last 60
 * ticks of the countdown, an ordinary one. Opening a vortex sends a lightning packet, plays a
 * sound, spawns a hidden preview portal and queues the real spawn in a static map.
 * tickScheduledSpawns has to run repeatedly on the server for that preview to grow and for the
 * vortex entity to appear. The durability bar, bar colour and tooltip read the same remaining time
 * on the client.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.EgyptianVortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.EgyptianLightningPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.ShowTimerHudPacket;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.system.VortexRegistry;
import com.melvelio.slidersmod.system.VortexTrackingSystem;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.ClientSideAccess;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Damaged Egyptian timer: counts down to a short vortex window, during which
 * swinging the timer opens a vortex.
 */
public class EgyptianTimerDamagedItem extends TimerItemBase {
    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime"; // Server time when timer was activated
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    private static final String TAG_VORTEX_OPENED = "VortexOpened";
    /**
     * Pending spawns for all players and levels share this one static map, keyed by a random UUID
     * so that several openings can wait at once. The concurrent map lets tickScheduledSpawns
     * remove entries through its iterator while new ones are added.
     */
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();
    /**
     * Delay between opening and the entity spawn, counted in the same time units as the level time
     * read when scheduling. updatePreviewPortal spends the first part of it hidden and grows the
     * preview over PORTAL_GROWTH_TOTAL_TICKS.
     */
    private static final int PORTAL_DELAY_TICKS = 20;
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * Range of the block ray in computeVortexPlacement. With no block hit within it, the vortex is
     * placed DEFAULT_VORTEX_DISTANCE along the look direction instead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    /**
     * Threshold on the squared-length values that the axis code compares, used to treat a vector
     * as too close to zero to normalize.
     */
    private static final double AXIS_EPSILON = 1.0E-4;
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0, 0.0, 1.0);
    /**
     * Pitch range, in degrees, inside which a free shot with no block hit gives an upright portal
     * facing the horizontal look direction. For example, pitch 10 falls inside and pitch 45 falls
     * outside.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;

    /**
     * A vortex waiting to be spawned once its delay has passed.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final Level level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable
        final UUID previewPortalId;
        @Nullable
        final DimensionManager.RandomDestination trackedDestination;

        ScheduledVortexSpawn(long spawnTime, Level level, VortexPortalPlacement placement, Player player,
                             ItemStack stack, @Nullable UUID previewPortalId,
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

    public EgyptianTimerDamagedItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Open the GUI on client side
        if (level.f_46443_) {
            // Open clock GUI
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientScreenOpener.openDamagedTimer(stack));
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Called when the player swings their arm - checks for vortex window and opens vortex
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.f_46443_) return; // Server side only

        CompoundTag tag = stack.m_41784_();
        long originalRemainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();

        /**
         * Calculate how much time has passed since the timer was activated.
         * This is how much time has been "used up"
         */
        long timeUsed = currentTime - activationTime;
        long remaining = originalRemainingTime - timeUsed;
        // Example: with RemainingTime 1200 and ActivationTime 1000, a swing at time 2100 gives
        // remaining 100, which is outside the window. At 2150 remaining is 50, which is inside it.
        // At 2200 or later remaining is 0 or below, so the window has passed.
        boolean vortexWindowActive = remaining <= 60 && remaining > 0; // max 3 sec

        boolean vortexOpened = tag.m_128471_(TAG_VORTEX_OPENED);
        int mode = tag.m_128451_("TrackingMode");
        ServerPlayer serverPlayer = player instanceof ServerPlayer ? (ServerPlayer) player : null;

        // The tracked path takes priority over the countdown window and always returns, whether or
        // not a vortex opens. It needs a ServerPlayer and a stack that has not opened a vortex
        // yet.
        if (mode == 1 && serverPlayer != null && !vortexOpened) {
            VortexRegistry.VortexRecord destination =
                VortexTrackingSystem.getTrackedDestination(serverPlayer, currentTime);
            if (destination != null) {
                openTrackedDamagedVortex(serverPlayer, stack, level, destination);
                VortexTrackingSystem.clearTracking(serverPlayer);
                return;
            }

            var state = VortexTrackingSystem.getTrackingState(serverPlayer);
            if (state != null) {
                switch (state.state) {
                    case 0:
                        serverPlayer.m_5661_(Component.m_237113_("§6Searching for vortex..."), true);
                        break;
                    case 3:
                        serverPlayer.m_5661_(Component.m_237113_("§cTracking expired. Start a new scan."), true);
                        break;
                    case 4:
                        serverPlayer.m_5661_(Component.m_237113_("§cNo vortex found. Try another area."), true);
                        break;
                    default:
                        serverPlayer.m_5661_(Component.m_237113_("§7No tracked destination ready."), true);
                        break;
                }
                // States 3 and 4 end a scan, so tracking is cleared and the next swing reports
                // that nothing is tracked. State 0 and the other states keep their tracking for
                // later swings.
                if (state.state == 3 || state.state == 4) {
                    VortexTrackingSystem.clearTracking(serverPlayer);
                }
            } else {
                serverPlayer.m_5661_(Component.m_237113_("§cNo vortex tracked! Use the Track button first."), true);
            }
            return;
        }

        if (vortexWindowActive && !vortexOpened) {
            // Open the vortex!
            openDamagedVortex(player, stack, level);
        } else {
            // Outside the window, or after a vortex has already opened, only the HUD packet goes
            // out. Unlike getRemainingTime, remaining is not clamped here, so it can be zero or
            // negative.
            if (player instanceof ServerPlayer sp) {
                ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new ShowTimerHudPacket(
                        remaining, false, false
                    )
                );
            }

        }
    }

    /**
     * Opens the vortex during the window; the vortex entity spawns after a short delay.
     */
    private static void openDamagedVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_VORTEX_OPENED, true);

        // Mark as damaged vortex
        tag.m_128379_("IsDamagedVortex", true);

        // Set vortex as active
        tag.m_128379_("IsActive", true);

        // A null placement ends the method before any packet, sound, preview or spawn is created,
        // so the player only sees the error message.
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(Component.m_237113_("§cCannot open vortex here!"), true);
            return;
        }

        Vec3 spawnPos = placement.center();
        if (level instanceof ServerLevel serverLevel) {
            // The lightning runs from half a unit along the look vector in front of the player's
            // eye position to one block above the portal centre, matching the height at which
            // spawnDamagedVortex places the entity.
            Vec3 lightningStart = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
            Vec3 lightningEnd = spawnPos.m_82520_(0.0, 1.0, 0.0);
            if (player instanceof ServerPlayer serverPlayer) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                        new EgyptianLightningPacket(lightningStart, lightningEnd)
                );
            }

            BlockPos soundPos = BlockPos.m_274561_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            serverLevel.m_5594_(
                    null,
                    soundPos,
                    (SoundEvent) ModSounds.VORTEX_OPEN.get(),
                    SoundSource.BLOCKS,
                    3.0F,
                    1.0F);

            // The stack's portal roll changes the EGYPTIAN showcase target, and that target shapes
            // the preview portal. A failed preview gives a null id, and the later update and
            // attach steps must then cope without one.
            int roll = CustomTimerItem.getPortalRoll(stack);
            VortexPortalTargets.ShowcaseTarget target = VortexImmersivePortalHelper.applyRollToTarget(VortexPortalTargets.EGYPTIAN, roll);
            UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, target).orElse(null);

            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            UUID spawnId = UUID.randomUUID();
            // A null tracked destination is passed here, so the spawned entity picks its own
            // destination unless spawnDamagedVortex finds one already set.
            scheduledSpawns.put(spawnId, new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId, null));
        }

        player.m_5661_(Component.m_237113_("§aVortex opening! Jump in within 30 seconds!"), true);
    }

    /**
     * Mirrors openDamagedVortex, but it always has a ServerPlayer and works with that player's
     * level. It turns the registry record into a RandomDestination so the spawned vortex leads to
     * the tracked place.
     */
    private static void openTrackedDamagedVortex(ServerPlayer player, ItemStack stack, Level level,
                                                 VortexRegistry.VortexRecord destination) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(Component.m_237113_("??cCannot open vortex here!"), true);
            return;
        }

        DimensionManager.RandomDestination trackedDestination =
            new DimensionManager.RandomDestination(destination.destinationDimension, destination.destinationPosition);
        Vec3 spawnPos = placement.center();
        Vec3 lightningStart = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
        Vec3 lightningEnd = spawnPos.m_82520_(0.0, 1.0, 0.0);
        ModNetworking.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new EgyptianLightningPacket(lightningStart, lightningEnd)
        );

        BlockPos soundPos = BlockPos.m_274561_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        player.m_284548_().m_5594_(
            null,
            soundPos,
            (SoundEvent) ModSounds.VORTEX_OPEN.get(),
            SoundSource.BLOCKS,
            3.0F,
            1.0F
        );

        int roll = CustomTimerItem.getPortalRoll(stack);
        VortexPortalTargets.ShowcaseTarget target = VortexImmersivePortalHelper.applyRollToTarget(VortexPortalTargets.EGYPTIAN, roll);
        UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(player.m_284548_(), placement, target).orElse(null);

        long spawnTime = player.m_284548_().m_46467_() + PORTAL_DELAY_TICKS;
        UUID spawnId = UUID.randomUUID();
        scheduledSpawns.put(spawnId, new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId, trackedDestination));

        player.m_5661_(Component.m_237113_("??6Tracked vortex opening!"), true);
    }

    /**
     * Tick scheduled vortex spawns
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        // Each delta is measured against this level's time, whichever level the queued spawn
        // belongs to. For example, a spawn queued at 500 with spawnTime 520 gets delta 5 at 515
        // and spawns at 520.
        long currentTime = level.m_46467_();
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            long delta = spawn.spawnTime - currentTime;
            // Spawning and removal happen in the same pass, so each queued entry produces at most
            // one vortex. Entries still waiting update their preview instead.
            if (delta <= 0) {
                spawnDamagedVortex(spawn.level, spawn.placement, spawn.player, spawn.stack, spawn.previewPortalId, spawn.trackedDestination);
                iterator.remove();
                continue;
            }

            if (spawn.previewPortalId != null && spawn.level instanceof ServerLevel serverLevel) {
                updatePreviewPortal(serverLevel, spawn, delta);
            }
        }
    }

    @Nullable
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_().m_82541_();

        Vec3 rayEnd = eye.m_82549_(look.m_82490_(MAX_RAY_DISTANCE));
        ClipContext context = new ClipContext(eye, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult hit = level.m_45547_(context);

        // On a block hit the portal is centred in the block next to the hit face. The face normal
        // is flipped when needed so that it points along the look direction.
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos blockPos = hit.m_82425_();
            Direction face = hit.m_82434_();
            Vec3 faceNormal = Vec3.m_82528_(face.m_122436_()).m_82541_();
            if (faceNormal.m_82526_(look) < 0.0) {
                faceNormal = faceNormal.m_82490_(-1.0);
            }

            Vec3 center = Vec3.m_82512_(blockPos.m_121945_(face));
            Vec3 normal = faceNormal;
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            // The height axis is built again from the width axis and the normal, which gives three
            // perpendicular unit axes even where resolveAxisH used a fallback.
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 forwardCenter = eye.m_82549_(look.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float pitch = player.m_146909_();
        boolean verticalPlacement = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;
        if (verticalPlacement) {
            // When looking almost straight up or down, the look vector has almost no horizontal
            // part, so the facing is built from the yaw angle instead.
            Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            if (horizontalLook.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontalLook = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
            }

            Vec3 normal = horizontalLook.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(normal).m_82541_();

            // The height of an upright free shot is fixed at FREE_SHOT_VERTICAL_Y above the
            // player's position rather than following the look ray, while x and z still come from
            // the point 5 units ahead.
            Vec3 adjustedCenter = new Vec3(forwardCenter.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, forwardCenter.f_82481_);
            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        // At steeper pitches the portal faces straight along the look vector, and its up direction
        // comes from the player's own up vector passed to resolveAxisH.
        Vec3 normal = look.m_82541_();
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0f));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();
        return new VortexPortalPlacement(forwardCenter, axisW, axisH, normal, false);
    }

    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        // This removes the part of preferredUp that lies along the normal, leaving a direction in
        // the portal's plane. Example: normal (0,0,1) with up (0,1,0) gives (0,1,0) unchanged.
        Vec3 projected = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (projected.m_82556_() < AXIS_EPSILON) {
            // When preferredUp is parallel to the normal the projection collapses. Example: normal
            // (0,1,0) has |y| 1, which is not below 0.9, so WORLD_FORWARD is projected and gives
            // (0,0,1).
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            projected = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }

        if (projected.m_82556_() < AXIS_EPSILON) {
            projected = normal.m_82537_(WORLD_FORWARD);
        }
        if (projected.m_82556_() < AXIS_EPSILON) {
            projected = normal.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }

        Vec3 axisH = projected.m_82541_();
        // The axis is flipped to point upward so portals do not appear upside down. This is
        // skipped for nearly vertical normals, where upward has no meaning in the portal plane.
        if (axisH.m_82526_(WORLD_UP) < 0.0 && Math.abs(normal.f_82480_) < 0.999) {
            axisH = axisH.m_82490_(-1.0);
        }
        return axisH;
    }

    /**
     * Spawns the damaged vortex after the 1-second delay
     */
    private static void spawnDamagedVortex(Level level, VortexPortalPlacement placement, Player player, ItemStack stack,
                                           @Nullable UUID previewPortalId,
                                           @Nullable DimensionManager.RandomDestination trackedDestination) {
        // The entity stands one block above the placement centre, while the light anchor uses the
        // floored centre height, so the two positions differ by one block.
        Vec3 spawnPos = placement.center();
        EgyptianVortexEntity vortex = new EgyptianVortexEntity(
            level, spawnPos.f_82479_, spawnPos.f_82480_ + 1, spawnPos.f_82481_, player.m_20148_(), stack);
        vortex.reserveImmersivePortalVisual();
        vortex.setLightAnchor(BlockPos.m_274561_(spawnPos.f_82479_, Math.floor(spawnPos.f_82480_), spawnPos.f_82481_));
        if (trackedDestination != null) {
            vortex.setCachedDestination(trackedDestination);
        }

        level.m_7967_(vortex);
        if (level instanceof ServerLevel serverLevel) {
            DimensionManager.RandomDestination trackedCopy = trackedDestination != null
                    ? trackedDestination
                    : vortex.getCachedDestination();
            // A vortex is registered only when a destination is known, either the tracked one or
            // one the entity already holds after being spawned. It is registered at the entity's
            // own block position so that tracking finds it there.
            if (trackedCopy != null) {
                VortexRegistry.registerVortex(
                        BlockPos.m_274561_(
                                spawnPos.f_82479_,
                                spawnPos.f_82480_ + 1,
                                spawnPos.f_82481_),
                        trackedCopy.dimension,
                        trackedCopy.pos,
                        serverLevel.m_46467_());
            }
            VortexImmersivePortalHelper.attachVisuals(serverLevel, vortex, placement, previewPortalId);
        }

    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksRemaining) {
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        // The growth starts at 15 remaining, so with PORTAL_DELAY_TICKS at 20 the preview stays
        // hidden at size 0.05 for its first few updates.
        long growthStartRemaining = 15L;

        if (ticksRemaining > growthStartRemaining) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.EGYPTIAN, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // This counts up from 0 at 15 remaining, so progress is 0.1 at 14 remaining and reaches 1
        // at 5 remaining, before the spawn at 0.
        int ticksIntoGrowth = (int) (growthStartRemaining - ticksRemaining);
        double progress = Mth.m_14008_((double) ticksIntoGrowth / PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
        // The clamped progress goes through m_14139_ with 0.05 and 3.0, where 0.05 matches the
        // size used while the preview is hidden.
        double eased = Mth.m_14139_(progress, 0.05, 3.0);
        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.EGYPTIAN, eased);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    /**
     * Initialize the damaged timer with a random duration
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level) {
        // The duration and the current time are stored together. Every later read subtracts the
        // time elapsed since then, so nothing has to tick the stack. Both opened flags are reset,
        // which makes a reused stack able to open a vortex again.
        long damagedDuration = ClassicTimerHelper.generateDamagedTimerDuration();
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_REMAINING_TIME, damagedDuration);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        // onSwing works out the window from the times and does not read this flag.
        tag.m_128379_(TAG_VORTEX_WINDOW_ACTIVE, false);
        tag.m_128379_(TAG_VORTEX_OPENED, false);
    }

    /**
     * Get the current time until vortex window opens.
     * Calculates from original duration and activation time.
     */
    public static long getRemainingTime(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        long originalRemainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();

        /**
         * Calculate how much time has passed since the timer was activated
         * This is how much time has been "used up"
         */
        long timeUsed = currentTime - activationTime;

        /**
         * Calculate remaining time until vortex window opens
         */
        return Math.max(0, originalRemainingTime - timeUsed);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        long originalRemainingTime = tag.m_128454_(TAG_REMAINING_TIME);

        // A zero or missing duration would cause a division by zero below, so it shows a full bar
        // instead.
        if (originalRemainingTime <= 0) {
            return 13; // Full bar
        }

        // The bar is worked out against the client's level. Without one, such as outside a loaded
        // world, it falls back to a full bar.
        Level level = this.getClientLevel();
        if (level == null) {
            return 13;
        }

        long remaining = getRemainingTime(stack, level);

        if (remaining <= 0) {
            return 0;
        }

        float progress = (float) remaining / originalRemainingTime;
        // The bar shrinks as time runs out. Example: 600 left of 1200 gives 0.5 * 13 = 6.5, which
        // rounds to 7. The clamp keeps results inside 0 to 13.
        return Math.max(0, Math.min(13, Math.round(progress * 13.0f)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        long originalRemainingTime = tag.m_128454_(TAG_REMAINING_TIME);

        if (originalRemainingTime <= 0) {
            return 0xFFFF00; // Yellow
        }

        Level level = this.getClientLevel();
        if (level == null) {
            return 0xFFFF00;
        }

        long remaining = this.getRemainingTime(stack, level);
        // Example: 300 left of 1200 gives 0.25, which is not above 0.25, so the colour is red. 360
        // left gives 0.3, which is orange.
        float progress = (float) remaining / originalRemainingTime;

        if (progress > 0.5f) {
            return 0xFFFF00; // Yellow - plenty of time
        } else if (progress > 0.25f) {
            return 0xFF8800; // Orange - getting low
        } else {
            return 0xFF0000; // Red - almost done!
        }
    }

    @Nullable
    private Level getClientLevel() {
        // This can return null, and both bar methods check for that before using the level.
        return ClientSideAccess.getClientLevel();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // The stored countdown lines only appear when a level is passed in, and the two fixed
        // lines appear every time.
        tooltipComponents.add(Component.m_237113_("§6  Damaged"));
        tooltipComponents.add(Component.m_237113_("§7Random jump duration"));

        if (level != null) {
            long remaining = getRemainingTime(stack, level);
            // The window message shows during the last 60 ticks, as in onSwing. At 0 the window
            // has passed and no line is shown.
            long seconds = remaining / 20; // Convert ticks to seconds

            if (remaining > 60) {
                // Format time as hours, minutes and seconds
                String timeStr = formatTime(seconds);
                // Example: remaining 75 becomes 3 seconds, so the line reads "Time until window:
                // 03s", even though 75 is still above the 60-tick window.
                tooltipComponents.add(Component.m_237113_("§7Time until window: " + timeStr));
            } else if (remaining > 0) {
                tooltipComponents.add(Component.m_237113_("§c  VORTEX WINDOW ACTIVE!"));
            }
        }
    }

    /**
     * Format seconds into an "HHh MMm SSs" string, leaving out leading zero units
     */
    private String formatTime(long totalSeconds) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01h 02m 05s". 125
        // seconds shows as "02m 05s", and 0 shows as "00s".
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
