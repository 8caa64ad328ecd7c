/*
 * Timer item whose stack tag stores a jump duration in ticks and the game tick it started, from
 * which the time left is recomputed on demand. On the server, a swing within the last 60 ticks
 * opens a vortex once. It picks a placement by raycast, sends a beam packet, plays a sound, spawns
 * a hidden preview portal and queues an entry in a static map shared by all players.
 * tickScheduledSpawns has to run each server tick to grow that preview and, 20 ticks later, spawn
 * the vortex entity and attach the preview to it. Any other swing only sends the time left to the
 * player's HUD. The bar width, bar colour and tooltip all read the same stored pair against the
 * current level time.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.entity.ExodusVortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.ExodusVortexBeamPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.ShowTimerHudPacket;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.ClientSideAccess;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

import org.jetbrains.annotations.Nullable;

/**
 * Exodus Timer (Damaged)
 * Random jump duration, opens vortex when discovered (≤3 seconds remaining)
 */
public class ExodusTimerDamagedItem extends TimerItemBase {

    /**
     * RemainingTime holds the total duration and ActivationTime the start tick. The time left is
     * computed as RemainingTime minus (now minus ActivationTime), never counted down in the tag.
     */
    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    /**
     * Once this flag is true, onSwing no longer opens a vortex for the stack and only shows the
     * HUD.
     */
    private static final String TAG_VORTEX_OPENED = "VortexOpened";
    private static final String TAG_CONFIGURED_SEED = "ConfiguredSeed";

    /**
     * Pending spawns for every player and level, each keyed by a fresh random UUID, so one player
     * can have several entries. Entries are added by openDamagedVortex and removed by
     * tickScheduledSpawns once due.
     */
    private static final java.util.Map<java.util.UUID, ScheduledVortexSpawn> scheduledSpawns = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Ticks between opening and spawning the real entity; the preview portal exists only during
     * this delay.
     */
    private static final int PORTAL_DELAY_TICKS = 20; // 1 second
    /**
     * Growth starts 15 ticks before the spawn, so with 10 growth ticks the preview reaches full
     * size 5 ticks early.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10; // 0.5 seconds
    /**
     * Raycast reach for finding a block to anchor on; a miss places the vortex in free air
     * DEFAULT_VORTEX_DISTANCE along the look direction.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;

    /**
     * One pending spawn: the tick it fires at, the level, placement and owner, the stack handed to
     * the entity, and the optional preview portal to hand over to it.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final Level level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable final java.util.UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, Level level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable java.util.UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    public ExodusTimerDamagedItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Does nothing on the server. On the client it opens the damaged-timer screen through
     * DistExecutor, which runs the lambda only on the client dist, and the holder returns the same
     * stack.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
                net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> ClientScreenOpener.openDamagedTimer(stack)
            );
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    public static void onSwing(Player player, ItemStack stack, Level level) {
        // Only the server changes the tag or sends packets, so a client call ends here.
        if (level.f_46443_) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();

        long elapsed = currentTime - activationTime;
        long timeLeft = remainingTime - elapsed;

        // 60 ticks is three seconds at 20 ticks per second. Example: duration 1200, started at
        // tick 1000, a swing at tick 2150 gives timeLeft 50, inside the window; at tick 2200
        // timeLeft is 0 and the window has closed.
        boolean inVortexWindow = timeLeft <= 60 && timeLeft > 0;

        if (inVortexWindow && !tag.m_128471_(TAG_VORTEX_OPENED)) {
            // Open vortex!
            openDamagedVortex(player, stack, level);
        } else {
            // Show timer (NEVER trigger death on swing)
            if (player instanceof ServerPlayer serverPlayer) {
                // Goes only to the swinging player, and timeLeft is sent unclamped, so after
                // expiry it is negative.
                ModNetworking.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new ShowTimerHudPacket(timeLeft, false, false)
                );
            }
        }
    }

    /**
     * The flags are written before the placement is computed, so a null placement still leaves
     * VortexOpened set for this stack.
     */
    private static void openDamagedVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsExodusVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(Component.m_237113_("§cCannot open vortex here!"), true);
            return;
        }

        Vec3 spawnPos = placement.center();

        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // Calculate start position: player's position + direction they're facing * 0.5
            Vec3 eyePos = player.m_20299_(1.0f);
            Vec3 lookVec = player.m_20154_();
            Vec3 startPos = eyePos.m_82549_(lookVec.m_82490_(0.5));

            // The beam ends one block above the placement centre, the same offset
            // spawnDamagedVortex uses for the entity's height.
            Vec3 endPos = spawnPos.m_82520_(0, 1, 0);

            // Send beam packet to player and tracking players
            ModNetworking.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                new ExodusVortexBeamPacket(startPos, endPos)
            );
        }
        if (level instanceof ServerLevel serverLevel) {
            // The sound plays at the block containing the centre, and volume 3.0 lets players
            // farther away hear it.
            BlockPos soundPos = BlockPos.m_274561_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            serverLevel.m_5594_(null, soundPos,
                ModSounds.VORTEX_OPEN.get(),
                net.minecraft.sounds.SoundSource.BLOCKS, 3.0f, 1.0f);

            int rollDegrees = 0; // no tilt
            VortexPortalTargets.ShowcaseTarget target = VortexPortalTargets.EXODUS;
            target = VortexImmersivePortalHelper.applyRollToTarget(target, rollDegrees);

            // Spawn preview portal during 1-second delay
            java.util.UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, target).orElse(null);

            // Schedule actual vortex spawn 1 second from start time (server-side)
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            // The spawn tick is measured on this level's clock, and each call queues its own entry
            // under a new random key.
            scheduledSpawns.put(java.util.UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId));
        }

        player.m_5661_(
            Component.m_237113_("§aVortex opening! Jump in within 30 seconds!"),
            true
        );
    }

    /**
     * Every entry is compared against the game time of the level passed in, not the entry's own
     * level, and each call can advance every entry's preview.
     */
    public static void tickScheduledSpawns(net.minecraft.server.level.ServerLevel level) {
        long currentTime = level.m_46467_();
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();

        while (iterator.hasNext()) {
            java.util.Map.Entry<java.util.UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            long ticksLeft = spawn.spawnTime - currentTime;

            if (ticksLeft <= 0) {
                // Time to spawn the vortex
                spawnDamagedVortex(spawn.level, spawn.placement, spawn.player, spawn.stack, spawn.previewPortalId);
                // Removing through the iterator makes each entry fire once. ConcurrentHashMap also
                // lets new entries be added during this loop without a
                // ConcurrentModificationException.
                iterator.remove();
            } else if (spawn.previewPortalId != null && spawn.level instanceof ServerLevel serverLevel) {
                updatePreviewPortal(serverLevel, spawn, ticksLeft);
            }
        }
    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // If the preview portal is gone, growth is skipped, but the entry still spawns when due.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        // For the first 5 ticks of the 20-tick delay, the preview stays hidden at size 0.05.
        long growthTicks = 15L;

        if (ticksLeft > growthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.EXODUS, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // Worked numbers: ticksLeft 15 gives 0 and ticksLeft 5 gives 10, so ticksSinceStart /
        // PORTAL_GROWTH_TOTAL_TICKS reaches 1 before the spawn fires at ticksLeft 0.
        int ticksSinceStart = (int) (growthTicks - ticksLeft);
        // The clamp holds progress at 1 for ticksLeft 4 down to 1, where ticksSinceStart runs from
        // 11 to 14, so the size stays at 3.0 until the spawn.
        double progress = Mth.m_14008_(ticksSinceStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
        double size = Mth.m_14139_(progress, 0.05, 3.0);
        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.EXODUS, size);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0, 0.0, 1.0);
    private static final double AXIS_EPSILON = 0.0001D;
    /**
     * Pitch range in degrees for an upright free-air portal; negative pitch is looking up, so this
     * covers 15 degrees up to 20 degrees down.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0f;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0f;
    /**
     * Upright free-air portals are centred this far above the player's Y, whatever the look pitch
     * within range.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;

    /**
     * Three cases: a block hit, a near-level look into free air, and any other look. Only the
     * block-hit case sets the last placement argument to true.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0f);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));
        ClipContext context = new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, player);
        BlockHitResult result = level.m_45547_(context);

        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();
            // The hit face's normal usually faces the player, so the dot product is negative and
            // the normal is flipped to point along the look, away from the player.
            if (normal.m_82526_(lookVec) < 0) {
                normal = normal.m_82490_(-1);
            }
            // Centre of the cell in front of the hit face, the one the ray came through.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            // The height axis is recomputed from the width axis and the normal, giving three
            // mutually perpendicular unit vectors.
            axisH = axisW.m_82537_(normal).m_82541_();
            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));

        // Snap to vertical if pitch is in range, else face the look direction
        float pitch = player.m_146909_();
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (snapToVertical) {
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0.0, lookVec.f_82481_);
            // Near-vertical looks leave almost no horizontal part, so the yaw gives the direction
            // instead; (-sin, 0, cos) matches the game's yaw convention.
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
            }
            Vec3 normal = horizontal.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(normal).m_82541_();
            // Only the height is replaced, so the portal stays 5 blocks out horizontally but sits
            // at a fixed height above the player.
            Vec3 adjustedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);
            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        // Default: face the look direction, oriented by the player's up vector
        Vec3 normal = lookVec.m_82541_();
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0f));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();
        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    /**
     * Removes the normal's component from preferredUp to get a perpendicular height axis. Example:
     * a straight-down normal (0,-1,0) with WORLD_UP leaves zero, and |y| is at least 0.9, so
     * WORLD_FORWARD gives (0,0,1).
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            candidate = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }
        // Further fallbacks use cross products with fixed axes when the projection still
        // degenerates.
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(WORLD_FORWARD);
        }
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }
        Vec3 axisH = candidate.m_82541_();
        // Flips the axis to point upward, except when the normal is almost vertical and no upward
        // direction exists, which keeps the forward-based choice.
        if (axisH.m_82526_(WORLD_UP) < 0 && Math.abs(normal.f_82480_) < 0.999) {
            axisH = axisH.m_82490_(-1);
        }
        return axisH;
    }

    private static void spawnDamagedVortex(Level level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable java.util.UUID previewPortalId) {
        CompoundTag tag = stack.m_41784_();
        String configuredSeed = tag.m_128461_(TAG_CONFIGURED_SEED);

        Vec3 center = placement.center();
        // The entity gets the owner's UUID, the scheduled stack and the stored seed, and is raised
        // one block above the placement centre.
        ExodusVortexEntity vortex = new ExodusVortexEntity(
            level,
            center.f_82479_,
            center.f_82480_ + 1.0,
            center.f_82481_,
            player.m_20148_(),
            stack,
            configuredSeed
        );
        // The light anchor uses the floored centre height, one block below the entity.
        vortex.setLightAnchor(BlockPos.m_274561_(center.f_82479_, Math.floor(center.f_82480_), center.f_82481_));
        level.m_7967_(vortex);

        if (level instanceof ServerLevel serverLevel) {
            // Passing the preview id hands the already grown preview portal to the new entity's
            // visuals.
            VortexImmersivePortalHelper.attachVisuals(serverLevel, vortex, placement, previewPortalId);
        }
    }

    /**
     * Starts the countdown at the current tick with a fresh random duration, and clears
     * VortexOpened so a reinitialised stack can open a vortex again.
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level, String configuredSeed) {
        long randomDuration = ClassicTimerHelper.generateDamagedTimerDuration();

        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_REMAINING_TIME, randomDuration);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_(TAG_VORTEX_WINDOW_ACTIVE, false);
        tag.m_128379_(TAG_VORTEX_OPENED, false);
        tag.m_128359_(TAG_CONFIGURED_SEED, configuredSeed);
    }

    public static long getRemainingTime(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();

        long elapsed = currentTime - activationTime;
        // Clamped at zero, so callers never see negative time after expiry.
        return Math.max(0, remainingTime - elapsed);
    }

    public boolean m_142522_(ItemStack stack) {
        // Keeps the bar visible for every stack.
        return true;
    }

    /**
     * Bar width from 0 to 13, scaled by the fraction of time left. Example: 300 left of 1200 gives
     * 0.25 × 13 = 3.25, which rounds to 3. With no duration or no client level, the bar is full.
     */
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        if (totalTime <= 0) return 13;

        // Get current time from client side
        Level level = getClientLevel();
        if (level == null) return 13;

        long remainingTime = getRemainingTime(stack, level);
        if (remainingTime <= 0) return 0;

        float percentage = (float) remainingTime / totalTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13)));
    }

    /**
     * Colour by the fraction left: above half yellow, above a quarter orange, otherwise red.
     * Example: 300 of 1200 is exactly 0.25, which is red.
     */
    public int m_142159_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        if (totalTime <= 0) return 0xFFFF00; // Yellow

        Level level = getClientLevel();
        if (level == null) return 0xFFFF00;

        long remainingTime = getRemainingTime(stack, level);
        float percentage = (float) remainingTime / totalTime;

        if (percentage > 0.5f) return 0xFFFF00; // Yellow
        if (percentage > 0.25f) return 0xFF8800; // Orange
        return 0xFF0000; // Red
    }

    /**
     * May return null, and both bar methods then fall back to their defaults.
     */
    @Nullable
    private net.minecraft.world.level.Level getClientLevel() {
        // Client-side only method
        return ClientSideAccess.getClientLevel();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();
        String configuredSeed = tag.m_128461_(TAG_CONFIGURED_SEED);
        if (!configuredSeed.isEmpty()) {
            tooltip.add(Component.m_237113_("§7Seed: " + configuredSeed));
        }
        tooltip.add(Component.m_237113_("§6  Damaged"));
        tooltip.add(Component.m_237113_("§7Random jump duration"));

        if (level != null) {
            long remainingTime = getRemainingTime(stack, level);
            // The active line shows only during the last 60 ticks before expiry, matching onSwing.
            // After expiry no line is shown.
            long remainingSeconds = remainingTime / 20;

            if (remainingTime > 60) {
                String timeStr = formatTime(remainingSeconds);
                tooltip.add(Component.m_237113_("§7Time until window: " + timeStr));
            } else if (remainingTime > 0) {
                tooltip.add(Component.m_237113_("§c  VORTEX WINDOW ACTIVE!"));
            }
        }
    }

    /**
     * Leading units are dropped when zero. Example: 3725 seconds gives "01h 02m 05s" and 45 gives
     * "45s".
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
}
