/*
 * Implements a damaged timer item whose countdown, stored in the stack's tag, opens a Logan vortex
 * when the holder swings during its last 60 ticks. onSwing checks that window and either opens the
 * vortex or sends the remaining time to the player's HUD. Opening marks the tag, picks a placement
 * by ray cast, sends a beam, plays a sound, spawns a preview portal and queues the real spawn in a
 * static map shared by every level. tickScheduledSpawns drains that queue per level, growing the
 * preview and then spawning a LoganVortexEntity with the configured target. initializeDamagedTimer
 * must run first, because the bar, tooltip and swing window all read the tag values it writes.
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

public class UpgradedLoganTimerTier3DamagedItem extends TimerItemBase {

    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    private static final String TAG_VORTEX_OPENED = "VortexOpened";
    private static final String TAG_CONFIGURED_X = "ConfiguredX";
    private static final String TAG_CONFIGURED_Z = "ConfiguredZ";

    /**
     * Passed to every spawned vortex and shown in the tooltip, so both always agree on the
     * precision.
     */
    private static final int PRECISION_RANGE = 500;
    /**
     * Ticks between opening the vortex and spawning its entity. The preview portal grows only
     * during the last 15 of these.
     */
    private static final int PORTAL_DELAY_TICKS = 20;
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * The ray from the eyes reaches this many blocks. If it hits nothing, the portal is placed
     * DEFAULT_VORTEX_DISTANCE along the look instead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    /**
     * Compared against squared lengths, so a vector counts as degenerate below a length of 0.01.
     */
    private static final double AXIS_EPSILON = 1.0E-4D;
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * Pitch range in degrees, with negative values looking up, for which a free shot is snapped to
     * an upright portal.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0f;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0f;
    /**
     * Height of an upright free-shot portal's centre above the player's feet, not above the eyes.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;

    /**
     * Shared by all levels and keyed by random UUIDs, so two openings never overwrite each other.
     * An entry only advances when tickScheduledSpawns is called with its own level.
     */
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();

    /**
     * Holds everything the delayed spawn needs. The level reference lets tickScheduledSpawns skip
     * entries that belong to other levels.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable
        final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            // The stack is copied after openDamagedVortex has set its flags, so the copy carries
            // them. Later edits to the held stack, such as new target coordinates, do not reach
            // the spawned vortex.
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    public UpgradedLoganTimerTier3DamagedItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Runs only on the client. The nested lambda keeps the client-only screen class from being
        // loaded on a dedicated server.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientScreenOpener.openDamagedTimer(stack));
        }

        // Passes with the unchanged stack on both sides, so using the item only opens the screen
        // and starts nothing.
        return InteractionResultHolder.m_19090_(stack);
    }

    public static void onSwing(Player player, ItemStack stack, Level level) {
        // All countdown logic runs on the server, which owns the tag and the scheduled spawns.
        if (level.f_46443_) return;

        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        // timeLeft is not clamped. For example, RemainingTime 2000, ActivationTime 1000 and game
        // time 2950 give elapsed 1950 and timeLeft 50, which is inside the window.
        long elapsed = level.m_46467_() - activationTime;
        long timeLeft = remainingTime - elapsed;

        boolean inWindow = timeLeft <= 60 && timeLeft > 0;

        // Once VortexOpened is set, swings in the window fall through to the HUD branch, so only
        // one vortex opens per initialisation.
        if (inWindow && !tag.m_128471_(TAG_VORTEX_OPENED)) {
            openDamagedVortex(player, stack, level);
        } else if (player instanceof ServerPlayer sp) {
            // Sends the raw timeLeft, which can be negative after the countdown has run out.
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new ShowTimerHudPacket(timeLeft, false, false)
            );
        }
    }

    private static void openDamagedVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        // The flags are written before anything is scheduled, so the copy stored in
        // ScheduledVortexSpawn already has them.
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsLoganVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);

        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // The beam starts half a block in front of the eyes and ends at the portal centre. It
            // goes to the player and to everyone tracking them.
            Vec3 playerPos = player.m_20299_(1.0f)
                    .m_82549_(player.m_20154_().m_82490_(0.5));
            ModNetworking.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                    new LoganVortexBeamPacket(playerPos, placement.center())
            );
        }

        if (level instanceof ServerLevel serverLevel) {
            BlockPos soundPos = BlockPos.m_274446_(placement.center());

            serverLevel.m_5594_(
                    null,
                    soundPos,
                    ModSounds.VORTEX_OPEN.get(),
                    SoundSource.BLOCKS,
                    3.0f,
                    1.0f
            );

            // Null when the helper returns no portal. The scheduled entry then skips preview
            // updates, and attachVisuals receives null.
            UUID previewPortalId = VortexImmersivePortalHelper
                    .spawnPreviewPortal(serverLevel, placement, VortexPortalTargets.LOGAN)
                    .orElse(null);

            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, serverLevel, placement, player, stack, previewPortalId));
        }

        // The final true shows the message above the hotbar instead of in chat.
        player.m_5661_(
                Component.m_237113_("§aVortex opening! Jump in within 30 seconds!"),
                true
        );
    }

    /**
     * Entries whose time has arrived are spawned and removed in the same pass, and the rest only
     * animate their preview. Only entries opened in the level passed in are compared with its time.
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        long currentTime = level.m_46467_();
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            if (spawn.level != level) {
                continue;
            }
            long ticksLeft = spawn.spawnTime - currentTime;

            if (ticksLeft <= 0) {
                spawnDamagedVortex(level, spawn);
                iterator.remove();
            } else {
                if (spawn.previewPortalId != null) {
                    updatePreviewPortal(level, spawn, ticksLeft);
                }
            }
        }
    }

    /**
     * Called once per entry, when its delay has elapsed.
     */
    private static void spawnDamagedVortex(ServerLevel level, ScheduledVortexSpawn spawn) {
        Vec3 center = spawn.placement.center();

        // Load the configured target coordinates from the item stack
        CompoundTag tag = spawn.stack.m_41784_();
        int targetX = tag.m_128451_(TAG_CONFIGURED_X);
        int targetZ = tag.m_128451_(TAG_CONFIGURED_Z);

        // The entity sits one block above the placement centre. The registry entry below uses that
        // same raised position.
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

        // A vortex without a cached destination is still spawned and given visuals but is not
        // registered.
        if (vortex.getCachedDestination() != null) {
            DimensionManager.RandomDestination destination = vortex.getCachedDestination();
            VortexRegistry.registerVortex(
                    BlockPos.m_274561_(center.f_82479_, center.f_82480_ + 1.0, center.f_82481_),
                    destination.dimension,
                    destination.pos,
                    level.m_46467_()
            );
        }
    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // Stops early if the preview portal no longer exists, while the scheduled spawn itself
        // still runs.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        long growthTicks = 15;

        // Before the growth phase, the preview is held at its minimum size and kept hidden.
        if (ticksLeft > growthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // ticksSinceStart is growthTicks minus ticksLeft. For example, ticksLeft 13 gives 2, and
        // 2 / 10 = 0.2 progress. The ratio reaches 1 at 5 ticks left, before the spawn runs.
        int ticksSinceStart = (int) (growthTicks - ticksLeft);
        double progress = Mth.m_14008_(ticksSinceStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
        // Interpolates from size 0.05 up to 3.0. The 0.2 progress example gives 0.05 + 0.2 × 2.95
        // = 0.64.
        double size = Mth.m_14139_(progress, 0.05, 3.0);

        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, size);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    /**
     * Builds an orthonormal frame: a normal facing away from the player and width and height axes
     * across the portal. The final flag is true only when a block was hit.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0f);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));

        // The ray stops at block collision shapes and passes through fluids.
        BlockHitResult result = level.m_45547_(
                new ClipContext(
                        eyePos,
                        endPos,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                )
        );

        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();

            // The face normal points back at the player, so it is flipped to point along the look.
            // For a top face seen from above, (0,1,0) becomes (0,-1,0).
            if (normal.m_82526_(lookVec) < 0.0) {
                normal = normal.m_82490_(-1.0D);
            }

            // Centred in the air block next to the hit face, not inside the hit block.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            // axisH is recomputed from axisW and the normal so all three axes are exactly
            // perpendicular.
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float pitch = player.m_146909_();
        // Inside this pitch band the portal stands upright with a horizontal normal. Outside it,
        // the portal faces straight along the look.
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (snapToVertical) {
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0.0D, lookVec.f_82481_);

            // Falls back to a direction built from yaw when the look has almost no horizontal
            // part.
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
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
            // Keeps the horizontal position 5 blocks ahead but sets the height from the feet,
            // ignoring where the look points vertically.
            Vec3 adjustedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);

            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        Vec3 normal = lookVec.m_82541_();
        // For steep looks, the player's own up vector is preferred, so the portal's height axis
        // follows the camera tilt.
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0f));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();

        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    /**
     * Projects preferredUp onto the plane perpendicular to normal. For normal (0,0,1) and up
     * (0,1,0) the dot product is 0 and the result is (0,1,0). When the two are parallel it tries,
     * in order, a fallback direction, then the cross product with forward, then the cross product
     * with the x axis.
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            // WORLD_UP is unusable when the normal is almost vertical, so forward is used instead.
            // For normal (0,1,0) this yields (0,0,1).
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            candidate = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(WORLD_FORWARD);
        }
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        Vec3 axisH = candidate.m_82541_();
        // Flips the axis to point upward, except when the normal is almost vertical, where "up"
        // has no meaning within the portal plane.
        if (axisH.m_82526_(WORLD_UP) < 0.0 && Math.abs(normal.f_82480_) < 0.999) {
            axisH = axisH.m_82490_(-1.0D);
        }
        return axisH;
    }

    /**
     * Calling this again restarts the countdown from the current game time and re-arms the vortex
     * for one more opening.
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
     * Returns 0 when the tag has no value, as CompoundTag does for a missing int.
     */
    public static int getConfiguredX(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_CONFIGURED_X);
    }

    public static int getConfiguredZ(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_CONFIGURED_Z);
    }

    public static void setConfiguredX(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_X, value);
    }

    public static void setConfiguredZ(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_Z, value);
    }

    public static int getPrecisionRange() {
        return PRECISION_RANGE;
    }

    /**
     * Clamped at 0, unlike the timeLeft value used in onSwing.
     */
    public static long getRemainingTime(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long elapsed = level.m_46467_() - activationTime;
        return Math.max(0, remainingTime - elapsed);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar is always shown, even before the timer has been initialised.
        return true;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // RemainingTime serves as the total, because nothing shown here ever decreases it;
        // progress comes from the elapsed game time.
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);

        if (totalTime <= 0) return 0;

        Level level = getClientLevel();
        // With no client level available, the bar is drawn full.
        if (level == null) return 13;

        long timeLeft = getRemainingTime(stack, level);

        if (timeLeft <= 0) return 0;

        float percentage = (float) timeLeft / (float) totalTime;
        // Scales to a width of 0 to 13. For a total of 1200 with 300 left, 0.25 × 13 = 3.25, which
        // rounds to 3.
        return Math.max(0, Math.min(13, Math.round(percentage * 13f)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        Level level = getClientLevel();
        if (level == null) return 0xFF6600;

        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long timeLeft = getRemainingTime(stack, level);

        if (totalTime <= 0) return 0xFF0000;

        float percentage = (float) timeLeft / (float) totalTime;
        // Switches to the second colour once a quarter or less of the time is left. It also uses
        // that colour when no duration is stored.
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
            // Dividing by 20 converts ticks to seconds, and the integer division drops any partial
            // second.
            tooltip.add(Component.m_237113_("§7Remaining: " + formatTime(timeLeft / 20)));
        }
    }

    /**
     * Shows only the largest units needed. For 3725 seconds this gives 1 h, 2 m, 5 s, printed as
     * "01h 02m 05s"; 59 seconds gives "59s".
     */
    private String formatTime(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0)
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        if (minutes > 0)
            return String.format("%02dm %02ds", minutes, seconds);
        return String.format("%02ds", seconds);
    }

    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }
}
