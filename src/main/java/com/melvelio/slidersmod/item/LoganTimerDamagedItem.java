/*
 * A damaged timer item that opens a one-time vortex when swung during the final 60 ticks of a
 * countdown stored in the stack's tag. A swing inside that window plays the sound, sends a beam
 * packet, spawns a preview portal and queues a spawn in the static scheduledSpawns map.
 * tickScheduledSpawns must be called each tick to grow the preview and then place the
 * LoganVortexEntity. Outside the window, a swing only sends the time left to the player's HUD. The
 * same countdown drives the durability bar, its color and the tooltip.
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

public class LoganTimerDamagedItem extends TimerItemBase {

    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    private static final String TAG_VORTEX_OPENED = "VortexOpened";

    /**
     * Static queue shared by every instance and level, keyed by a random UUID per swing so entries
     * never collide; filled by openDamagedVortex and drained by tickScheduledSpawns.
     */
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();
    private static final int PORTAL_DELAY_TICKS = 20;
    /**
     * Number of ticks the preview takes to grow from 0.05 to 3.0 once growth starts.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;

    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    private static final double AXIS_EPSILON = 0.0001;
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * A free shot with a pitch inside this range produces an upright portal instead of one tilted
     * to match the view.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;

    /**
     * Height above the player's feet used as the upright portal's center.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;

    /**
     * One pending vortex: when to spawn it, where, for whom, and which preview portal to resize
     * until then (null if none was created).
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final net.minecraft.world.entity.player.Player player;
        final ItemStack stack;
        @Nullable
        final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement,
                             net.minecraft.world.entity.player.Player player, ItemStack stack,
                             @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    public LoganTimerDamagedItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Only opens the damaged-timer screen, on the client; the server does nothing here, so vortex
     * opening is driven by onSwing.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientScreenOpener.openDamagedTimer(stack);
            });
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Server-only. Example: remaining 1200, activation 1000, current 2150 gives elapsed 1150 and
     * timeLeft 50, which is in the window. A second swing after the vortex opens falls to the HUD
     * branch, because the opened flag stays set.
     */
    public static void onSwing(net.minecraft.world.entity.player.Player player, ItemStack stack, Level level) {
        if (level.f_46443_) return;

        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();

        long elapsed = currentTime - activationTime;
        long timeLeft = remainingTime - elapsed;

        // Both bounds matter: 61 or more is too early, and 0 or below means the countdown has
        // expired.
        boolean inVortexWindow = timeLeft <= 60 && timeLeft > 0;

        if (inVortexWindow && !tag.m_128471_(TAG_VORTEX_OPENED)) {
            openDamagedVortex(player, stack, level);
        } else {
            if (player instanceof ServerPlayer serverPlayer) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new ShowTimerHudPacket(timeLeft, false, false)
                );
            }
        }
    }

    private static void openDamagedVortex(net.minecraft.world.entity.player.Player player,
                                          ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        // The flag is set before any other step, so a second swing within the same tick cannot
        // queue a second vortex.
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsLoganVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);

        if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer) {
            // The beam starts half a look-vector ahead of the eye, so it appears in front of the
            // player rather than inside the camera, and goes to the player and everyone tracking
            // them.
            Vec3 playerPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5D));
            Vec3 vortexPos = placement.center();
            ModNetworking.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                    new LoganVortexBeamPacket(playerPos, vortexPos)
            );
        }

        if (level instanceof ServerLevel serverLevel) {
            BlockPos soundPos = BlockPos.m_274446_(placement.center());
            serverLevel.m_5594_(null, soundPos, (SoundEvent) ModSounds.VORTEX_OPEN.get(),
                    SoundSource.BLOCKS, 3.0F, 1.0F);

            int rollDegrees = CustomTimerItem.getPortalRoll(stack);
            VortexPortalTargets.ShowcaseTarget target =
                    VortexImmersivePortalHelper.applyRollToTarget(VortexPortalTargets.LOGAN, rollDegrees);

            // The preview may not exist; a null id makes tickScheduledSpawns skip every resize
            // step, and the vortex spawns without a preview.
            UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, target).orElse(null);

            // Spawn time is measured on this level's clock, 20 ticks ahead.
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(
                    spawnTime, serverLevel, placement, player, stack, previewPortalId
            ));
        }

        player.m_5661_(Component.m_237113_("§aVortex opening! Jump in within 30 seconds!"), true);
    }

    /**
     * Each entry's spawnTime is compared with the passed level's time, but the vortex spawns in
     * the entry's own stored level. An entry is removed only after it has spawned.
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        long currentTime = level.m_46467_();

        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();

            long ticksLeft = spawn.spawnTime - currentTime;

            if (ticksLeft <= 0) {
                spawnDamagedVortex(spawn.level, spawn);
                iterator.remove();
            } else {
                if (spawn.previewPortalId != null) {
                    updatePreviewPortal(spawn.level, spawn, ticksLeft);
                }
            }
        }
    }

    private static void spawnDamagedVortex(ServerLevel level, ScheduledVortexSpawn spawn) {
        Vec3 center = spawn.placement.center();
        // The entity sits one block above the placement center; its light anchor uses the floor of
        // the unraised Y.
        LoganVortexEntity vortex = new LoganVortexEntity(level, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_,
                spawn.player.m_20148_(), spawn.stack);

        vortex.setLightAnchor(BlockPos.m_274561_(center.f_82479_, Math.floor(center.f_82480_), center.f_82481_));
        level.m_7967_(vortex);

        VortexImmersivePortalHelper.attachVisuals(level, vortex, spawn.placement, spawn.previewPortalId);

        // Only a vortex with a cached destination is registered, at the same raised position the
        // entity uses.
        if (vortex.getCachedDestination() != null) {
            DimensionManager.RandomDestination destination = vortex.getCachedDestination();
            VortexRegistry.registerVortex(
                    BlockPos.m_274561_(center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_),
                    destination.dimension, destination.pos, level.m_46467_()
            );
        }
    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // If the preview portal is gone, the method does nothing; the spawn still happens later.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        long growthTicks = 15L;
        // Before growth starts (ticksLeft 16 to 20), the preview stays hidden at its minimum size
        // of 0.05.
        if (ticksLeft > growthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, 0.05D);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
        } else {
            // With a 20-tick delay, ticksLeft runs 15..1 here, so ticksSinceStart runs 0..14.
            // Progress reaches 1 at ticksLeft 5, so the preview is at 3.0 before the spawn.
            int ticksSinceStart = (int) (growthTicks - ticksLeft);
            double progress = Mth.m_14008_(ticksSinceStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0D, 1.0D);
            // Example: ticksLeft 10 gives ticksSinceStart 5 and progress 0.5, so size is 0.05 +
            // 0.5 × 2.95 = 1.525.
            double size = Mth.m_14139_(progress, 0.05D, 3.0D);

            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, size);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
        }
    }

    /**
     * There are three cases. A block hit within 7 gives a wall-mounted portal. A miss at a
     * near-level pitch gives an upright portal 5 ahead. Any other miss gives a portal facing the
     * look direction. Only the block-hit case passes true as the last argument.
     */
    private static VortexPortalPlacement computeVortexPlacement(net.minecraft.world.entity.player.Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));

        ClipContext context = new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult result = level.m_45547_(context);

        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();
            // The face normal is flipped whenever it opposes the look, so the normal always points
            // along the look direction.
            if (normal.m_82526_(lookVec) < 0.0D) {
                normal = normal.m_82490_(-1.0D);
            }
            // Centered on the block next to the hit face, not inside the hit block.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));

            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            // The height axis is rebuilt from the width axis, so the three axes are mutually
            // perpendicular.
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));

        float pitch = player.m_146909_();
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (snapToVertical) {
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0.0D, lookVec.f_82481_);
            // If the look is almost straight up or down, its horizontal part is too short, so the
            // direction comes from yaw instead.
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

            // X and Z stay 5 blocks along the look, but Y is fixed relative to the feet, so the
            // height does not depend on the pitch within the range.
            Vec3 adjustedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);

            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        Vec3 normal = lookVec.m_82541_();
        // Outside the snap range, the player's own up vector is the preferred height direction, so
        // the portal tilts with the view.
        Vec3 upVector = player.m_20289_(1.0F);
        Vec3 axisH = resolveAxisH(normal, upVector);
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();

        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    /**
     * Removes from preferredUp its part along the normal. If the result is too short, it tries
     * world up (or forward when the normal is nearly vertical), then two cross products. The final
     * axis is flipped to point upward unless the normal is almost vertical.
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9D ? WORLD_UP : WORLD_FORWARD;
            candidate = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(WORLD_FORWARD);
        }
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        Vec3 axisH = candidate.m_82541_();
        if (axisH.m_82526_(WORLD_UP) < 0.0D && Math.abs(normal.f_82480_) < 0.999D) {
            axisH = axisH.m_82490_(-1.0D);
        }
        return axisH;
    }

    /**
     * Records the random duration and the current time as the start. Resetting the opened flag
     * allows a new vortex in the next countdown.
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level) {
        long randomDuration = ClassicTimerHelper.generateDamagedTimerDuration();

        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_REMAINING_TIME, randomDuration);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_(TAG_VORTEX_WINDOW_ACTIVE, false);
        tag.m_128379_(TAG_VORTEX_OPENED, false);
    }

    /**
     * Clamped at 0, so callers never see a negative value; onSwing instead uses its own unclamped
     * copy.
     */
    public static long getRemainingTime(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();

        long elapsed = currentTime - activationTime;
        return Math.max(0, remainingTime - elapsed);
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

        float percentage = (float) timeLeft / totalTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0F)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        Level level = getClientLevel();
        if (level == null) return 0xFF6600;

        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long timeLeft = getRemainingTime(stack, level);

        if (totalTime <= 0) return 0xFF0000;

        float percentage = (float) timeLeft / totalTime;

        if (percentage > 0.25f) {
            return 0xFF6600;
        } else {
            return 0xFF0000;
        }
    }

    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (level != null) {
            long timeLeft = getRemainingTime(stack, level);
            // The tick count is divided by 20 to get whole seconds for display.
            long secondsLeft = timeLeft / 20;

            tooltip.add(Component.m_237113_("§c  Damaged - Random jumps"));
            tooltip.add(Component.m_237113_("§7Remaining: " + formatTime(secondsLeft)));
        } else {
            tooltip.add(Component.m_237113_("§c  Damaged - Random jumps"));
        }
    }

    /**
     * Example: 3725 seconds gives 1, 2 and 5, formatted as "01h 02m 05s". Zero-valued leading
     * units are dropped, so 65 seconds gives "01m 05s".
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
