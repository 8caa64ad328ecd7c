/*
 * Runs a damaged timer whose random countdown is kept in the stack's tag as a duration plus a
 * start time and measured against level time. A server-side swing in the last 60 ticks, before a
 * vortex has been opened for that stack, places a vortex by ray trace or free shot, sends a beam,
 * plays a sound, spawns a preview portal and queues a spawn 20 ticks ahead. Other swings send the
 * time left to the HUD. The static queue is shared by all stacks and levels, and it empties only
 * through repeated tickScheduledSpawns calls, which grow each preview and then spawn the vortex.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.entity.CustomVortexEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.ShowTimerHudPacket;
import com.melvelio.slidersmod.network.VortexBeamPacket;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.CustomVortexVisuals;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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

public class CustomTimerDamagedItem extends TimerItemBase {
    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    private static final String TAG_VORTEX_OPENED = "VortexOpened";

    /**
     * Each opening gets a fresh random UUID key. The concurrent map tolerates entries being added
     * while tickScheduledSpawns is iterating over it.
     */
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();

    /**
     * Delay between opening and the real spawn, one second at 20 ticks a second; the preview is
     * hidden until 15 ticks remain.
     */
    private static final int PORTAL_DELAY_TICKS = 20;
    /**
     * The preview reaches full scale 10 ticks after growth starts, so it sits at full size for the
     * last 5 ticks.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    private static final double AXIS_EPSILON = 1.0E-4;

    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0, 0.0, 1.0);

    /**
     * Pitch band, in degrees, counted as looking roughly level. Free shots inside it stand the
     * portal upright instead of facing the look direction.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0f;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0f;
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;

    public CustomTimerDamagedItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientScreenOpener.openDamagedTimer(stack));
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Returns at once on the client pass, so all tag reads and packets below happen on the server.
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.f_46443_) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        long remainingTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();
        long elapsed = currentTime - activationTime;
        long timeLeft = remainingTime - elapsed;

        // Example: duration 1200, start 1000 and level time 2150 give elapsed 1150 and timeLeft
        // 50, which is inside the 1..60 window. timeLeft is not clamped, so an expired timer sends
        // a negative value in the HUD packet.
        boolean inVortexWindow = timeLeft <= 60 && timeLeft > 0;

        // VortexOpened makes opening one-shot per countdown. Once it is set, later swings in the
        // window fall through to the HUD packet until initializeDamagedTimer resets it.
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

    /**
     * The stack flags are set before the server-type check, so they are set even when that block
     * is skipped, and the chat message at the end is sent in both cases.
     */
    private static void openDamagedVortex(Player player, ItemStack stack, Level level) {
        CustomTimerItem.ensureVisualDefaults(stack);
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);

        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            CustomVortexVisuals.ModelVariant modelVariant = CustomTimerItem.getSelectedModelVariant(stack);
            int tint = CustomTimerItem.getCustomTint(stack);
            Vec3 slot = CustomTimerItem.ensureCustomSlot(serverLevel, stack);
            VortexImmersivePortalHelper.ShowcasePreparation preparation =
                    VortexImmersivePortalHelper.prepareShowcaseTarget(serverLevel, placement, modelVariant, tint, slot);
            VortexPortalTargets.ShowcaseTarget showcaseTarget = preparation.target();
            // EXODUS portals get no roll
            int sessionRollDegrees = modelVariant.family() == CustomVortexVisuals.PortalFamily.EXODUS
                    ? 0
                    : CustomTimerItem.getPortalRoll(stack);
            // Only the preview portal gets the rolled target. The queued spawn keeps the unrolled
            // showcaseTarget, whose width and height spawnDamagedVortex records later.
            VortexPortalTargets.ShowcaseTarget rolledTarget = VortexImmersivePortalHelper.applyRollToTarget(showcaseTarget, sessionRollDegrees);

            Vec3 start = player.m_20299_(1.0f).m_82549_(player.m_20154_().m_82490_(0.5));
            Vec3 end = placement.center();
            ModNetworking.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                    new VortexBeamPacket(start, end)
            );

            BlockPos soundPos = BlockPos.m_274446_(placement.center());
            serverLevel.m_5594_(null, soundPos, ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 3.0f, 1.0f);

            Optional<UUID> previewId = VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, rolledTarget);
            // The spawn is due 20 ticks from now. An absent preview id becomes null, so the tick
            // loop skips preview updates for that entry.
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, serverLevel, placement, player, stack, previewId.orElse(null), showcaseTarget, preparation.customEntityId()));
        }

        player.m_5661_(Component.m_237113_("Damaged vortex opening! Jump in within 30 seconds!")
                .m_130940_(ChatFormatting.YELLOW), true);
    }

    /**
     * Every queued entry is compared against the passed level's time. Entries with ticksLeft at or
     * below zero spawn and are removed in the same pass; the rest only update their preview.
     * Example: spawnTime 5020 at time 5010 leaves ticksLeft 10, so the preview is shown at
     * fraction 0.5.
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        long currentTime = level.m_46467_();
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            long ticksLeft = spawn.spawnTime - currentTime;
            if (ticksLeft <= 0) {
                spawnDamagedVortex(spawn);
                // Removing through the iterator keeps the traversal valid and stops the entry from
                // spawning again on a later tick.
                iterator.remove();
                continue;
            }
            if (spawn.previewPortalId != null) {
                updatePreviewPortal(spawn.level, spawn, ticksLeft);
            }
        }
    }

    /**
     * While more than 15 ticks remain, the preview stays at size 0.05 and hidden. After that it is
     * shown and sized from growthTick. Example: ticksLeft 13 gives growthTick 15 − 13 = 2 and
     * fraction 0.2, and from ticksLeft 5 the clamp holds the fraction at 1.
     */
    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }
        long growthStartTick = 15L;
        if (ticksLeft > growthStartTick) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, spawn.showcaseTarget, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }
        int ticksLeftForGrowth = (int) (ticksLeft);
        int growthTick = (int) growthStartTick - ticksLeftForGrowth;
        double fraction = Mth.m_14008_((double) growthTick / PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
        // Example: fraction 0.5 gives 0.05 + 0.5 × 2.95 = 1.525.
        double scale = Mth.m_14139_(fraction, 0.05, 3.0);
        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, spawn.showcaseTarget, scale);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    /**
     * A ray of up to 7 blocks is cast from the eyes, ignoring fluids. A block hit sets the portal
     * flat against the hit face. A miss places it 5 blocks along the look, either upright at a
     * fixed height when pitch is near level or square to the look otherwise. Each branch builds
     * perpendicular width, height and normal axes, and only the block case passes true.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0f);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 traceEnd = eyePos.m_82549_(look.m_82490_(MAX_RAY_DISTANCE));

        ClipContext context = new ClipContext(eyePos, traceEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult hitResult = level.m_45547_(context);

        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos blockPos = hitResult.m_82425_();
            Direction face = hitResult.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();

            // This forces the normal to point along the look, so a face seen from the front yields
            // a normal pointing away from the player.
            if (normal.m_82526_(look) < 0.0) {
                normal = normal.m_82490_(-1.0);
            }

            Vec3 base = Vec3.m_82512_(blockPos.m_121945_(face));
            Vec3 rawAxisH = resolveAxisH(normal, WORLD_UP);
            // Width comes from the normal and the first height, and height is then rebuilt from
            // width and normal. This leaves all three axes perpendicular and of unit length even
            // when the first height was only approximate.
            Vec3 axisW = normal.m_82537_(rawAxisH).m_82541_();
            rawAxisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(base, axisW, rawAxisH, normal, true);
        }

        Vec3 freeCenter = eyePos.m_82549_(look.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float playerPitch = player.m_146909_();
        boolean verticalAlign = playerPitch >= VERTICAL_ALIGN_PITCH_MIN && playerPitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (verticalAlign) {
            // The vertical part of the look is dropped; if almost nothing is left, the heading
            // comes from yaw instead, e.g. yaw 90 gives (-1, 0, 0).
            Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            if (horizontalLook.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontalLook = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
            }

            Vec3 axisH = horizontalLook.m_82541_();
            Vec3 axisUp = WORLD_UP;
            Vec3 axisW = axisH.m_82537_(axisUp);
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisUp = axisW.m_82537_(axisH).m_82541_();

            // The centre keeps the free shot's horizontal position but takes its height from the
            // player's position plus 2.2, whatever the slight pitch.
            Vec3 freeShotCenter = new Vec3(freeCenter.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, freeCenter.f_82481_);
            return new VortexPortalPlacement(freeShotCenter, axisW, axisUp, axisH, false);
        }

        Vec3 axisH = look.m_82541_();
        // Outside the level band the portal faces the look directly, using the player's up vector
        // as the height reference.
        Vec3 upReference = player.m_20289_(1.0f);
        Vec3 rawAxisH = resolveAxisH(axisH, upReference);
        Vec3 axisW = axisH.m_82537_(rawAxisH).m_82541_();
        rawAxisH = axisW.m_82537_(axisH).m_82541_();

        return new VortexPortalPlacement(freeCenter, axisW, rawAxisH, axisH, false);
    }

    /**
     * Removes from upReference its part along axisW, leaving a direction perpendicular to it. If
     * that collapses, it retries with world up, or with world forward when axisW is within about
     * 26 degrees of vertical (|y| at least 0.9), and then with products against forward and the x
     * axis. Example: for a floor normal (0, 1, 0), up projects to zero, and forward gives (0, 0,
     * 1).
     */
    private static Vec3 resolveAxisH(Vec3 axisW, Vec3 upReference) {
        Vec3 proj = upReference.m_82546_(axisW.m_82490_(upReference.m_82526_(axisW)));
        if (proj.m_82556_() < AXIS_EPSILON) {
            Vec3 fallback = Math.abs(axisW.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            proj = fallback.m_82546_(axisW.m_82490_(fallback.m_82526_(axisW)));
        }
        if (proj.m_82556_() < AXIS_EPSILON) {
            proj = axisW.m_82537_(WORLD_FORWARD);
        }
        if (proj.m_82556_() < AXIS_EPSILON) {
            proj = axisW.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }
        Vec3 axisH = proj.m_82541_();
        double inversion = axisH.m_82526_(WORLD_UP);
        // A downward result is flipped so that height points up, except when |axisW.y| is 0.999 or
        // more, as with floor and ceiling faces.
        if (inversion < 0.0 && Math.abs(axisW.f_82480_) < 0.999) {
            axisH = axisH.m_82490_(-1.0);
        }
        return axisH;
    }

    /**
     * The real vortex is built one block above the placement centre from the stored player's id
     * and stack, with its light anchor at the centre's block with y floored. Showcase binding and
     * target size are applied only when preparation produced a custom showcase entity. The entity
     * is added to the level before attachVisuals receives it together with the preview id, which
     * may be null.
     */
    private static void spawnDamagedVortex(ScheduledVortexSpawn spawn) {
        ServerLevel level = spawn.level;
        Vec3 center = spawn.placement.center();
        VortexEntity vortex = new CustomVortexEntity(level, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, spawn.player.m_20148_(), spawn.stack);
        vortex.setLightAnchor(BlockPos.m_274561_(center.f_82479_, Math.floor(center.f_82480_), center.f_82481_));
        CustomTimerItem.applyCustomVisuals(vortex, spawn.stack);
        Vec3 slot = CustomTimerItem.ensureCustomSlot(level, spawn.stack);
        vortex.setCustomShowcaseSlot(slot, CustomTimerItem.tryReadCustomSlotId(spawn.stack));
        if (spawn.customShowcaseEntityId != null) {
            vortex.bindCustomShowcase(spawn.customShowcaseEntityId);
            vortex.rememberPortalTargetSize(spawn.showcaseTarget.width(), spawn.showcaseTarget.height());
        }
        level.m_7967_(vortex);
        VortexImmersivePortalHelper.attachVisuals(level, vortex, spawn.placement, spawn.previewPortalId);
    }

    /**
     * Math.random lies in [0, 1), so the duration runs from 1200 up to just under 288000 ticks,
     * one minute to four hours; e.g. 0.5 gives 1200 + 0.5 × 286800 = 144600. Both opening flags
     * are cleared so a new window can open.
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level) {
        long minTicks = 1200L;
        long maxTicks = 288000L;
        long randomDuration = minTicks + (long) (Math.random() * (maxTicks - minTicks));

        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_REMAINING_TIME, randomDuration);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_(TAG_VORTEX_WINDOW_ACTIVE, false);
        tag.m_128379_(TAG_VORTEX_OPENED, false);
    }

    /**
     * Same arithmetic as onSwing but floored at zero, so callers see 0 once the countdown has
     * passed.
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
        if (totalTime <= 0L) {
            return 0;
        }
        Level level = getClientLevel();
        if (level == null) {
            return 13;
        }
        long timeLeft = getRemainingTime(stack, level);
        if (timeLeft <= 0L) {
            return 0;
        }
        final float percentage = (float) timeLeft / (float) totalTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0f)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        Level level = getClientLevel();
        if (level == null) {
            return 0xFF6700;
        }
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long timeLeft = getRemainingTime(stack, level);

        if (totalTime <= 0L) return 0xFF0000;

        float percentage = (float) timeLeft / (float) totalTime;

        return (percentage > 0.25f) ? 0xFF6700 : 0xFF0000;
    }

    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Ticks are divided by 20 to get whole seconds, dropping the remainder; without a level
        // only the status line is shown.
        if (level != null) {
            long timeLeft = getRemainingTime(stack, level);

            tooltip.add(Component.m_237113_("Damaged - Random jumps").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
            tooltip.add(Component.m_237113_("Remaining: " + formatTime(timeLeft / 20L)).m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("Damaged - Random jumps").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
        }
    }

    /**
     * Shows only the largest units needed: 3725 seconds gives 01h 02m 05s, 125 gives 02m 05s, and
     * 45 gives 45s.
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

    /**
     * Holds what spawnDamagedVortex needs once the delay has passed, captured at opening time. The
     * two UUIDs are null when no preview portal or custom showcase entity was produced.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        final @Nullable UUID previewPortalId;
        final VortexPortalTargets.ShowcaseTarget showcaseTarget;
        final @Nullable UUID customShowcaseEntityId;

        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement,
                             Player player, ItemStack stack, @Nullable UUID previewPortalId, VortexPortalTargets.ShowcaseTarget showcaseTarget,
                             @Nullable UUID customShowcaseEntityId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
            this.showcaseTarget = showcaseTarget;
            this.customShowcaseEntityId = customShowcaseEntityId;
        }
    }
}
