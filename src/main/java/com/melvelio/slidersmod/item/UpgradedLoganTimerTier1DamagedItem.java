/*
 * Runs a damaged timer item whose countdown length is random, and whose vortex, once opened,
 * carries the stored target X/Z together with a 3000-block precision range. On the client, a
 * right-click opens a screen. On the server, a swing either opens a vortex, when at most 60 ticks
 * remain and none has opened yet, or sends the player a HUD packet with the time left. Opening a
 * vortex marks the stack's tag, sends a beam packet and a sound, and spawns a preview portal. It
 * then queues a ScheduledVortexSpawn in a static map, which tickScheduledSpawns grows and then
 * turns into a LoganVortexEntity. Time left is always derived from a stored duration and the game
 * time at activation, never from a live counter.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.LoganVortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.LoganVortexBeamPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.ShowTimerHudPacket;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.system.VortexRegistry;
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
 * ITEMS ENDOMMAGÉS
 * Ouverture aléatoire, mais plage de précision (3000 blocs)
 */
public class UpgradedLoganTimerTier1DamagedItem extends TimerItemBase {

    /**
     * RemainingTime holds the full duration written at initialization. Time left is derived as
     * RemainingTime minus (current game time minus ActivationTime).
     */
    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    private static final String TAG_VORTEX_OPENED = "VortexOpened";
    private static final String TAG_CONFIGURED_X = "ConfiguredX";
    private static final String TAG_CONFIGURED_Z = "ConfiguredZ";

    /**
     * Passed to every spawned vortex and shown in the tooltip.
     */
    private static final int PRECISION_RANGE = 3000;
    /**
     * A queued vortex becomes an entity this many game ticks after opening. The preview portal
     * grows during the last part of this delay.
     */
    private static final int PORTAL_DELAY_TICKS = 20;
    /**
     * With growth starting at 15 ticks left, the preview reaches full size at 5 ticks left.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    /**
     * Threshold for treating a vector's length as zero when building portal axes.
     */
    private static final double AXIS_EPSILON = 1.0e-4;

    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0, 0.0, 1.0);

    /**
     * When no block is hit and the pitch is within this band (degrees), the portal stands upright
     * instead of tilting with the look.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;

    /**
     * Shared by every stack and every level. Each opening gets a random key, so several pending
     * vortices can coexist. Entries leave only when tickScheduledSpawns spawns them.
     */
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();

    /**
     * One pending vortex. spawnTime is a game time in its own level.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement,
                             Player player, ItemStack stack, @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    public UpgradedLoganTimerTier1DamagedItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientScreenOpener.openDamagedTimer(stack));
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Example: RemainingTime 1200, ActivationTime 1000, now 2150 gives elapsed 1150 and timeLeft
     * 50, which is inside the window. At now 2200, timeLeft is 0 and only the HUD packet is sent.
     * Negative values are sent as they are.
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.f_46443_) return;

        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long elapsed = level.m_46467_() - activationTime;
        long timeLeft = remainingTime - elapsed;

        boolean inWindow = timeLeft <= 60 && timeLeft > 0;

        // VortexOpened stays true until initializeDamagedTimer resets it, so later swings inside
        // the window only show the HUD.
        if (inWindow && !tag.m_128471_(TAG_VORTEX_OPENED)) {
            openDamagedVortex(player, stack, level);
        } else if (player instanceof ServerPlayer sp) {
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new ShowTimerHudPacket(timeLeft, false, false)
            );
        }
    }

    private static void openDamagedVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        // The flags are written before any placement or server-side work, so they are set even if
        // no vortex gets queued.
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsLoganVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);

        if (level instanceof ServerLevel serverLevel) {
            if (player instanceof ServerPlayer sp) {
                // The beam starts half a block in front of the eyes and ends at the portal centre,
                // and goes to the player and everyone tracking them.
                Vec3 start = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
                Vec3 end = placement.center();
                ModNetworking.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                        new LoganVortexBeamPacket(start, end)
                );
            }

            // The sound plays at the block containing the portal centre, at volume 3.
            BlockPos pos = BlockPos.m_274446_(placement.center());
            serverLevel.m_5594_(null, pos, (SoundEvent) ModSounds.VORTEX_OPEN.get(),
                    SoundSource.BLOCKS, 3.0F, 1.0F);

            // When no preview portal exists, the id is null and tickScheduledSpawns skips the size
            // updates.
            UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(
                    serverLevel, placement, VortexPortalTargets.LOGAN).orElse(null);

            // Example: opening at game time 5000 queues the spawn for 5020.
            long spawnAt = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(UUID.randomUUID(),
                    new ScheduledVortexSpawn(spawnAt, serverLevel, placement, player, stack, previewPortalId));
        }

        // Sent after the server block regardless of level type.
        player.m_5661_(
                Component.m_237113_("§aVortex opening! Jump in within 30 seconds!"),
                true
        );
    }

    /**
     * Entries belonging to other levels are skipped, so each level only advances its own spawns.
     * Example: spawnTime 1020 at time 1010 leaves 10 ticks and only updates the preview. At time
     * 1020 or later, the vortex spawns and the entry is removed through the iterator.
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        long currentTime = level.m_46467_();
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            if (spawn.level != level) continue;
            long ticksLeft = spawn.spawnTime - currentTime;

            if (ticksLeft <= 0) {
                spawnDamagedVortex(level, spawn);
                iterator.remove();
                continue;
            }

            if (spawn.previewPortalId != null) {
                updatePreviewPortal(level, spawn, ticksLeft);
            }
        }
    }

    /**
     * The target coordinates come from the stack captured at opening, not from whatever the player
     * holds now.
     */
    private static void spawnDamagedVortex(ServerLevel level, ScheduledVortexSpawn spawn) {
        Vec3 center = spawn.placement.center();

        CompoundTag tag = spawn.stack.m_41784_();
        int targetX = tag.m_128451_(TAG_CONFIGURED_X);
        int targetZ = tag.m_128451_(TAG_CONFIGURED_Z);

        // The entity sits one block above the placement centre, and the player's UUID is passed
        // along with the stack.
        LoganVortexEntity vortex = new LoganVortexEntity(
                level,
                center.f_82479_,
                center.f_82480_ + 1.0,
                center.f_82481_,
                spawn.player.m_20148_(),
                spawn.stack,
                targetX,
                targetZ,
                PRECISION_RANGE
        );

        level.m_7967_(vortex);
        VortexImmersivePortalHelper.attachVisuals(level, vortex, spawn.placement, spawn.previewPortalId);

        // Registration happens only when the entity has a cached destination. It uses the same
        // one-block-up position as the entity.
        if (vortex.getCachedDestination() != null) {
            DimensionManager.RandomDestination dest = vortex.getCachedDestination();
            VortexRegistry.registerVortex(
                    BlockPos.m_274561_(center.f_82479_, center.f_82480_ + 1.0, center.f_82481_),
                    dest.dimension,
                    dest.pos,
                    level.m_46467_());
        }
    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        // Above 15 ticks left, the preview is kept at size 0.05 and hidden. From 15 down, it is
        // shown and grows.
        long growStart = 15;

        if (ticksLeft > growStart) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId,
                    VortexPortalTargets.LOGAN, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // Progress is clamped to 0..1. For example, ticksLeft 13 gives elapsedGrowth 2 and progress
        // 0.2, and any negative value clamps to 0.
        int elapsedGrowth = (int) (growStart - ticksLeft);
        double growthProgress = Mth.m_14008_(
                elapsedGrowth / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
        // Size is interpolated from 0.05 to 3.0. Example: ticksLeft 10 gives elapsedGrowth 5,
        // progress 0.5 and size 0.05 + 0.5 × 2.95 = 1.525.
        double portalSize = Mth.m_14139_(growthProgress, 0.05, 3.0);

        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId,
                VortexPortalTargets.LOGAN, portalSize);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    /**
     * Picks one of three placements. If the stack from player.m_21205_() is this item with a
     * non-zero configured X or Z, the portal sits 5 blocks along the look, facing it. Otherwise a
     * 7-block ray hitting a block puts the portal against that block's face. With no hit, the
     * portal sits 5 blocks ahead, either upright or tilted depending on pitch. Only the first two
     * cases pass true as the last placement argument.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        int configuredX = getConfiguredX(player.m_21205_());
        int configuredZ = getConfiguredZ(player.m_21205_());
        if (player.m_21205_().m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem
                && (configuredX != 0 || configuredZ != 0)) {
            Vec3 eye = player.m_20299_(1.0F);
            Vec3 look = player.m_20154_().m_82541_();
            Vec3 freeShotCenter = eye.m_82549_(look.m_82490_(DEFAULT_VORTEX_DISTANCE));

            Vec3 normal = look;
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            // Recomputing axisH from axisW and the normal makes all three axes mutually
            // perpendicular, even when resolveAxisH fell back to another up vector.
            axisH = axisW.m_82537_(normal).m_82541_();
            return new VortexPortalPlacement(freeShotCenter, axisW, axisH, normal, true);
        }

        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 traceEnd = eye.m_82549_(look.m_82490_(MAX_RAY_DISTANCE));
        BlockHitResult hitResult = level.m_45547_(new ClipContext(
                eye, traceEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = hitResult.m_82425_();
            Direction clickedFace = hitResult.m_82434_();
            Vec3 normal = Vec3.m_82528_(clickedFace.m_122436_()).m_82541_();
            // The face normal is flipped to point along the look. Example: looking toward -Z at a
            // face with normal +Z gives a negative dot product, so the normal becomes -Z.
            if (normal.m_82526_(look) < 0.0) normal = normal.m_82490_(-1.0);

            // The centre is the middle of the block touching the clicked face, not of the hit
            // block itself.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(clickedFace));

            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 center = eye.m_82549_(look.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float pitch = player.m_146909_();
        boolean shouldAlignVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (shouldAlignVertical) {
            Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            // When looking almost straight up or down, the horizontal look nearly vanishes, so the
            // yaw is used instead. Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
            if (horizontalLook.m_82556_() < AXIS_EPSILON) {
                double yawRadians = Math.toRadians(player.m_146908_());
                horizontalLook = new Vec3(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
            }

            Vec3 normal = horizontalLook.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            // The horizontal normal is perpendicular to WORLD_UP, so the fallback only covers a
            // degenerate normal.
            if (axisW.m_82556_() < AXIS_EPSILON) axisW = WORLD_FORWARD; else axisW = axisW.m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();

            // The height follows the player's position plus 2.2 rather than the look ray, so an
            // upright portal stays level with the player.
            Vec3 alignedCenter = new Vec3(
                    center.f_82479_,
                    player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y,
                    center.f_82481_
            );
            return new VortexPortalPlacement(alignedCenter, axisW, axisH, normal, false);
        }

        Vec3 normal = look.m_82541_();
        // Outside the pitch band, the portal faces the look, and its up axis comes from
        // player.m_20289_(1.0F) projected onto the portal plane.
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0F));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();

        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    /**
     * Removes from preferredUp its component along the normal. When that leaves almost nothing, it
     * tries WORLD_UP or WORLD_FORWARD, then two cross products. Example: normal (0, 1, 0) with
     * WORLD_UP projects to zero, and since |y| ≥ 0.9, WORLD_FORWARD projects to (0, 0, 1).
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 projectedUp = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (projectedUp.m_82556_() < AXIS_EPSILON) {
            Vec3 fallbackUp = Math.abs(normal.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            projectedUp = fallbackUp.m_82546_(normal.m_82490_(fallbackUp.m_82526_(normal)));
        }
        if (projectedUp.m_82556_() < AXIS_EPSILON) projectedUp = normal.m_82537_(WORLD_FORWARD);
        if (projectedUp.m_82556_() < AXIS_EPSILON) projectedUp = normal.m_82537_(new Vec3(1.0, 0.0, 0.0));

        Vec3 axisH = projectedUp.m_82541_();
        // The result is turned to point upward, except for a nearly vertical normal, where "up"
        // has no meaning.
        if (axisH.m_82526_(WORLD_UP) < 0.0 && Math.abs(normal.f_82480_) < 0.999) axisH = axisH.m_82490_(-1.0);
        return axisH;
    }

    /**
     * Restarts the countdown from the current game time with a random duration, clears
     * VortexOpened so a new vortex can open, and stores the target.
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level, int targetX, int targetZ) {
        long randomDuration = ClassicTimerHelper.generateDamagedTimerDuration();

        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_REMAINING_TIME, randomDuration);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_(TAG_VORTEX_WINDOW_ACTIVE, false);
        tag.m_128379_(TAG_VORTEX_OPENED, false);
        tag.m_128405_(TAG_CONFIGURED_X, targetX);
        tag.m_128405_(TAG_CONFIGURED_Z, targetZ);
    }

    /**
     * A missing tag reads as 0. Both coordinates being 0 makes computeVortexPlacement treat the
     * target as unset.
     */
    public static int getConfiguredX(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_CONFIGURED_X);
    }

    public static int getConfiguredZ(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_CONFIGURED_Z);
    }

    public static void setConfiguredX(ItemStack stack, int x) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_X, x);
    }

    public static void setConfiguredZ(ItemStack stack, int z) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_Z, z);
    }

    public static int getPrecisionRange() {
        return PRECISION_RANGE;
    }

    /**
     * Clamped at 0. Example: total 1200, activated at 1000, now 1500 gives 700. At now 2500 it
     * gives 0.
     */
    public static long getRemainingTime(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long elapsed = level.m_46467_() - activationTime;
        return Math.max(0, totalTime - elapsed);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);

        if (totalTime <= 0) return 0;

        Level level = getClientLevel();
        if (level == null) return 13;

        long timeLeft = getRemainingTime(stack, level);
        if (timeLeft <= 0) return 0;

        float percentage = (float) timeLeft / (float) totalTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0f)));
    }
    @Override
    public int m_142159_(ItemStack stack) {
        Level level = getClientLevel();
        if (level == null) return 0xFF6600; // orange = état "endommagé" neutre

        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long timeLeft = getRemainingTime(stack, level);

        if (totalTime <= 0) return 0xFF0000;
        float percentage = (float) timeLeft / (float) totalTime;

        return percentage > 0.25f ? 0xFF6600 : 0xFF0000;
    }
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();
        int x = tag.m_128451_(TAG_CONFIGURED_X);
        int z = tag.m_128451_(TAG_CONFIGURED_Z);

        tooltip.add(Component.m_237113_("§c§l Damaged - Random timing"));
        tooltip.add(Component.m_237113_("§6Target: X=" + x + ", Z=" + z));
        tooltip.add(Component.m_237113_("§6Precision:  " + PRECISION_RANGE + " blocks"));

        if (level != null) {
            long timeLeft = getRemainingTime(stack, level);
            tooltip.add(Component.m_237113_("§7Remaining: " + formatTime(timeLeft / 20)));
        }
    }

    /**
     * Example: 3725 seconds gives 1 h, 2 min and 5 s, printed "01h 02m 05s". 65 seconds gives "01m
     * 05s".
     */
    private String formatTime(long totalSeconds) {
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

    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }
}
