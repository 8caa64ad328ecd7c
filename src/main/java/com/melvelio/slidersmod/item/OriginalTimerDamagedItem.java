/*
 * Runs a damaged timer item whose NBT stores a total duration and the game time it started, so
 * remaining time is worked out from those two values on each read instead of being counted down. A
 * swing handled by onSwing, in the last 60 ticks and while TAG_VORTEX_OPENED is unset, opens a
 * vortex. Opening marks the stack, works out a placement from the player's view, sends a beam
 * packet, plays a sound, spawns a preview portal and queues a spawn 20 ticks ahead in a static
 * map. tickScheduledSpawns must then be called repeatedly to grow the preview and create the
 * VortexEntity. Any other swing sends the countdown HUD, and the bar, its colour and the tooltip
 * reuse the same remaining-time value.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.ClientSideAccess;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

import org.jetbrains.annotations.Nullable;

/**
 * The Original Timer (Damaged) - randomly jumps between dimensions.
 * Right-click to open GUI.
 */
public class OriginalTimerDamagedItem extends TimerItemBase {
    
    /**
     * Holds the full duration in ticks set by initializeDamagedTimer, not a live countdown; the
     * live value is this minus the ticks elapsed since ActivationTime.
     */
    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    private static final String TAG_VORTEX_WINDOW_ACTIVE = "VortexWindowActive";
    /**
     * Checked by onSwing so one initialization opens at most one vortex; only
     * initializeDamagedTimer sets it back to false.
     */
    private static final String TAG_VORTEX_OPENED = "VortexOpened";
    
    /**
     * Shared by all instances and levels. Each opening gets a fresh random UUID key, so several
     * pending spawns never overwrite each other. Entries keep their level, player and stack until
     * tickScheduledSpawns spawns and removes them.
     */
    private static final java.util.Map<java.util.UUID, ScheduledVortexSpawn> scheduledSpawns = new java.util.concurrent.ConcurrentHashMap<>();
    private static final int PORTAL_DELAY_TICKS = 20;
    /**
     * Divisor for preview growth. With the 15-tick start in updatePreviewPortal, the preview grows
     * from 15 to 5 ticks before spawning and then stays at full size.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * The block ray reaches 7 blocks. If nothing is hit, the portal goes DEFAULT_VORTEX_DISTANCE
     * (5) along the look direction.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    private static final double AXIS_EPSILON = 0.0001;
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0, 0.0, 1.0);
    /**
     * Inclusive pitch range in which a portal that hits no block is stood upright. For example,
     * pitch 10 stands it upright, and pitch 30 makes it face the look direction.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    /**
     * Height added to the player's y for an upright free-shot portal, so the height does not
     * depend on pitch.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;

    /**
     * Holds everything spawnDamagedVortex needs, taken when the vortex opens and used 20 ticks
     * later.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        /**
         * Null when spawnPreviewPortal returned empty; tickScheduledSpawns then skips preview
         * updates but still spawns the vortex.
         */
        @Nullable
        final java.util.UUID previewPortalId;
        
        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement, Player player, 
                             ItemStack stack, @Nullable java.util.UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }
    
    public OriginalTimerDamagedItem(Item.Properties properties) {
        super(properties);
    }
    
    /**
     * Right-click opens the GUI
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            // The screen opener runs only inside DistExecutor's CLIENT branch, so the client
            // screen class is not loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> 
                ClientScreenOpener.openDamagedTimer(stack));
        }
        return InteractionResultHolder.m_19090_(stack);
    }
    
    /**
     * Handle arm swings - activate when in vortex window
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        // Returns at once when f_46443_ is set, so the tag changes, the spawn queue and the
        // packets all come from one side.
        if (level.f_46443_) {
            return;
        }
        
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();
        long timeSinceActivation = currentTime - activationTime;
        // Not clamped, unlike getRemainingTime. For example, total 1200, activation at 1000 and
        // now 2150 give 1150 elapsed and 50 remaining, which is inside the window. After expiry
        // the value goes negative and the HUD packet carries it as is.
        long remainingTime = totalTime - timeSinceActivation;
        
        // Check if in vortex window (last 60 ticks before end)
        boolean inVortexWindow = remainingTime <= 60L && remainingTime > 0L;
        
        // The window covers 1 to 60 ticks inclusive. A second swing inside it finds VortexOpened
        // already set and gets the HUD instead.
        if (inVortexWindow && !tag.m_128471_(TAG_VORTEX_OPENED)) {
            // Open damaged vortex
            openDamagedVortex(player, stack, level);
        } else {
            // If we can't open the vortex, show the timer HUD instead so the player sees countdown.
            if (player instanceof ServerPlayer sp) {
                // Sent only to this player, with the raw remaining ticks and both flags false.
                com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> sp), new com.melvelio.slidersmod.network.ShowTimerHudPacket(remainingTime, false, false));
            }
        }
    }
    
    private static void openDamagedVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        // The flags are written first, so a repeat swing sees VortexOpened. The stack is copied
        // into the scheduled spawn only after this, so the copy carries all three flags.
        tag.m_128379_(TAG_VORTEX_OPENED, true);
        tag.m_128379_("IsDamagedVortex", true);
        tag.m_128379_("IsActive", true);

        VortexPortalPlacement placement = computeVortexPlacement(player, level);

        // Send beam packet
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // Slight forward offset for the beam origin
            net.minecraft.world.phys.Vec3 start = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
            // The beam ends at the placement center and goes to the player and everyone tracking
            // them.
            net.minecraft.world.phys.Vec3 end = placement.center();
            com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer), new com.melvelio.slidersmod.network.VortexBeamPacket(start, end));
        }

        // Play vortex opening sound at placement center
        if (level instanceof ServerLevel sl) {
            // The sound plays at the block holding the placement center, at volume 3.
            net.minecraft.core.BlockPos soundPos = net.minecraft.core.BlockPos.m_274446_(placement.center());
            sl.m_5594_(null, soundPos, com.melvelio.slidersmod.init.ModSounds.VORTEX_OPEN.get(), net.minecraft.sounds.SoundSource.BLOCKS, 3.0F, 1.0F);

            // Get the dimension roll for this timer and apply it to the showcase target
            int rollDegrees = CustomTimerItem.getPortalRoll(stack);
            // The preview shows the ORIGINAL showcase target turned by this stack's roll from
            // CustomTimerItem.getPortalRoll.
            com.melvelio.slidersmod.portal.VortexPortalTargets.ShowcaseTarget target = com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.applyRollToTarget(
                com.melvelio.slidersmod.portal.VortexPortalTargets.ORIGINAL, rollDegrees);

            // Spawn a preview portal that grows and shows the dimension preview
            java.util.UUID previewPortalId = com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.spawnPreviewPortal(sl, placement, target).orElse(null);

            // For example, opening at game time 5000 makes the spawn due at 5020. The preview
            // stays small and hidden until 5005, grows until 5015, and stays at full size until
            // the spawn.
            long spawnTime = sl.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(java.util.UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, sl, placement, player, stack, previewPortalId));
        }

        // Give player feedback
        player.m_5661_(Component.m_237113_("§aDamaged vortex opening! Jump in within 30 seconds!"), true);
    }

    /**
     * Every entry is compared against the passed level's game time, but each spawn goes into the
     * level stored in its entry. Due entries are spawned and removed, and the others only update
     * their preview.
     */
    public static void tickScheduledSpawns(net.minecraft.server.level.ServerLevel level) {
        long currentTime = level.m_46467_();

        java.util.Iterator<java.util.Map.Entry<java.util.UUID, ScheduledVortexSpawn>> it = scheduledSpawns.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<java.util.UUID, ScheduledVortexSpawn> entry = it.next();
            ScheduledVortexSpawn scheduled = entry.getValue();

            long ticksLeft = scheduled.spawnTime - currentTime;

            // Uses <= so that an entry still spawns, exactly once, even if a call comes later than
            // the due tick.
            if (ticksLeft <= 0) {
                spawnDamagedVortex(scheduled.level, scheduled);
                it.remove();
            } else if (scheduled.previewPortalId != null) {
                updatePreviewPortal(scheduled.level, scheduled, ticksLeft);
            }
        }
    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn scheduled, long ticksLeft) {
        // A preview that is no longer valid is left alone; the vortex itself still spawns when
        // due.
        if (!com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.isPortalValid(level, scheduled.previewPortalId)) {
            return;
        }

        final long growthTicks = 15L;
        // Before the growth phase the preview is held at size 0.05 and hidden, on every call.
        if (ticksLeft > growthTicks) {
            com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.updatePortalSize(level, scheduled.previewPortalId, com.melvelio.slidersmod.portal.VortexPortalTargets.ORIGINAL, 0.05);
            com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.setPortalVisibility(level, scheduled.previewPortalId, false);
            return;
        }

        int ticksSinceStart = (int) (growthTicks - ticksLeft);
        double progress = net.minecraft.util.Mth.m_14008_(ticksSinceStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
        // Example: ticksLeft 10 gives ticksSinceStart 5 and progress 0.5, so size = 0.05 + 0.5 ×
        // 2.95 = 1.525. Progress is 0 at 15 ticks left and 1 from 5 ticks left.
        double size = net.minecraft.util.Mth.m_14139_(progress, 0.05, 3.0);
        // Size and visibility are sent again on every tick call, not just when progress changes.
        com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.updatePortalSize(level, scheduled.previewPortalId, com.melvelio.slidersmod.portal.VortexPortalTargets.ORIGINAL, size);
        com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.setPortalVisibility(level, scheduled.previewPortalId, true);
    }

    /**
     * Picks one of three layouts. A block hit within 7 blocks puts the portal against the hit
     * face, and only this case passes true. With no hit, the portal stands upright at a fixed
     * height when pitch is in range, and otherwise faces the look direction.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 travel = eye.m_82549_(look.m_82490_(MAX_RAY_DISTANCE));

        // Fluid.NONE lets the ray pass through fluids, so only collidable blocks stop it.
        ClipContext context = new ClipContext(eye, travel, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult blockHit = level.m_45547_(context);

        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = blockHit.m_82425_();
            Direction face = blockHit.m_82434_();
            // axisZ comes from the hit face and is flipped when its product with look is negative,
            // so it points the same way as the view.
            Vec3 axisZ = Vec3.m_82528_(face.m_122436_()).m_82541_();
            if (axisZ.m_82526_(look) < 0) {
                axisZ = axisZ.m_82490_(-1);
            }

            // The center is built from hitPos moved by the hit face, not from the hit block
            // itself.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(axisZ, WORLD_UP);
            Vec3 axisW = axisZ.m_82537_(axisH).m_82541_();
            // H is rebuilt from W and Z after W is derived, so the final H follows W rather than
            // the first estimate.
            axisH = axisW.m_82537_(axisZ).m_82541_();
            return new VortexPortalPlacement(center, axisW, axisH, axisZ, true);
        }

        Vec3 center = eye.m_82549_(look.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float playerPitch = player.m_146909_();
        boolean alignVertically = playerPitch >= VERTICAL_ALIGN_PITCH_MIN && playerPitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (alignVertically) {
            Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            // When the flat part of the look is near zero, the heading comes from yaw instead. For
            // example, yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
            if (horizontalLook.m_82556_() < AXIS_EPSILON) {
                double yawInRadians = Math.toRadians(player.m_146908_());
                horizontalLook = new Vec3(-Math.sin(yawInRadians), 0.0, Math.cos(yawInRadians));
            }

            Vec3 forward = horizontalLook.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = forward.m_82537_(axisH);
            // Falls back to WORLD_FORWARD when the result is too small to normalise safely.
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(forward).m_82541_();
            // Keeps x and z of the 5-block point but fixes y. For example, a player at y 64 gives
            // a center at 66.2.
            Vec3 fixedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);
            return new VortexPortalPlacement(fixedCenter, axisW, axisH, forward, false);
        }

        Vec3 axisZ = look.m_82541_();
        Vec3 axisH = resolveAxisH(axisZ, player.m_20289_(1.0F));
        Vec3 axisW = axisZ.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(axisZ).m_82541_();
        return new VortexPortalPlacement(center, axisW, axisH, axisZ, false);
    }

    /**
     * Tries preferredUp first. When a candidate's size is below AXIS_EPSILON it tries WORLD_UP, or
     * WORLD_FORWARD when axisZ.y is 0.9 or more in magnitude. After that it combines axisZ with
     * WORLD_FORWARD and then with the x axis.
     */
    private static Vec3 resolveAxisH(Vec3 axisZ, Vec3 preferredUp) {
        Vec3 candidate = preferredUp.m_82546_(axisZ.m_82490_(preferredUp.m_82526_(axisZ)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            Vec3 fallbackUp = Math.abs(axisZ.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            candidate = fallbackUp.m_82546_(axisZ.m_82490_(fallbackUp.m_82526_(axisZ)));
        }

        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = axisZ.m_82537_(WORLD_FORWARD);
        }
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = axisZ.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }

        Vec3 axisH = candidate.m_82541_();
        // Flips H to keep it from pointing downward, except when axisZ is almost vertical (|y| of
        // 0.999 or more), where the sign is left as computed.
        if (axisH.m_82526_(WORLD_UP) < 0 && Math.abs(axisZ.f_82480_) < 0.999) {
            axisH = axisH.m_82490_(-1);
        }
        return axisH;
    }

    private static void spawnDamagedVortex(ServerLevel level, ScheduledVortexSpawn scheduled) {
        Vec3 center = scheduled.placement.center();
        // The entity is placed one block above the center and is given the player's UUID and the
        // copied stack.
        com.melvelio.slidersmod.entity.VortexEntity vortex = new com.melvelio.slidersmod.entity.VortexEntity(
            level,
            center.f_82479_,
            center.f_82480_ + 1.0,
            center.f_82481_,
            scheduled.player.m_20148_(),
            scheduled.stack
        );
        // The light anchor uses the floored y of the center itself, not the raised spawn height.
        vortex.setLightAnchor(BlockPos.m_274561_(center.f_82479_, Math.floor(center.f_82480_), center.f_82481_));
        level.m_7967_(vortex);
        // Passes the preview id even when it is null.
        com.melvelio.slidersmod.portal.VortexImmersivePortalHelper.attachVisuals(level, vortex, scheduled.placement, scheduled.previewPortalId);
    }
    
    /**
     * Overwrites all four keys. Calling it again restarts the countdown from the current game time
     * and clears VortexOpened, so another vortex can open.
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level) {
        long remainingTicks = ClassicTimerHelper.generateDamagedTimerDuration();
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_REMAINING_TIME, remainingTicks);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_(TAG_VORTEX_WINDOW_ACTIVE, false);
        tag.m_128379_(TAG_VORTEX_OPENED, false);
    }
    
    /**
     * Get remaining time accounting for activation time
     */
    public static long getRemainingTime(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        long currentTime = level.m_46467_();
        long timeSinceActivation = currentTime - activationTime;
        // Clamped at 0, so an expired timer reads as 0 and never as negative.
        return Math.max(0, totalTime - timeSinceActivation);
    }
    
    /**
     * Item durability bar shows remaining time progress
     * Full bar = full time remaining, empty bar = time almost up
     */
    @Override
    public boolean m_142522_(ItemStack stack) {
        return true;
    }
    
    @Override
    public int m_142158_(ItemStack stack) {
        // Bar width runs from 0 to 13. A total that is not positive gives 0 before any level is
        // looked up.
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        if (totalTime <= 0) {
            return 0; // Empty bar if no timer
        }
        
        Level level = getClientLevel();
        if (level == null) {
            return 13; // Default to full if can't determine
        }
        
        long remainingTime = getRemainingTime(stack, level);
        if (remainingTime <= 0) {
            return 0; // Timer expired - bar is empty
        }
        
        // Calculate progress: 1.0 = full bar, 0.0 = empty bar (time almost up)
        float progress = (float) remainingTime / (float) totalTime;
        // For example, 300 of 1200 ticks remaining gives 0.25 × 13 = 3.25, which rounds to 3.
        return Math.max(0, Math.min(13, Math.round(progress * 13.0f)));
    }
    
    @Override
    public int m_142159_(ItemStack stack) {
        // Orange with no client level, red when the total is not positive, orange above 25%
        // remaining and red at or below it; for example, 300 of 1200 is exactly 0.25 and shows
        // red.
        Level level = getClientLevel();
        if (level == null) {
            return 0xFF6600; // Orange for damaged timer
        }
        
        CompoundTag tag = stack.m_41784_();
        long totalTime = tag.m_128454_(TAG_REMAINING_TIME);
        long remainingTime = getRemainingTime(stack, level);
        
        if (totalTime <= 0) {
            return 0xFF0000; // Red if no timer
        }
        
        float progress = (float) remainingTime / (float) totalTime;
        // Orange while more than a quarter of the time remains, otherwise red
        if (progress > 0.25f) {
            return 0xFF6600; // Orange when time remains
        } else {
            return 0xFF0000; // Red when time almost expired
        }
    }
    
    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (level != null) {
            long remainingTicks = getRemainingTime(stack, level);
            // Integer division drops partial seconds; for example, 73 ticks shows as 3 seconds. A
            // null level shows only the damaged line.
            long seconds = remainingTicks / 20;
            tooltip.add(Component.m_237113_("§c  Damaged - Random jumps"));
            tooltip.add(Component.m_237113_("§7Remaining: " + formatTime(seconds)));
        } else {
            tooltip.add(Component.m_237113_("§c  Damaged - Random jumps"));
        }
    }
    
    /**
     * For example, 3725 seconds gives "01h 02m 05s", 65 gives "01m 05s" and 5 gives "05s". Units
     * that are zero at the front are left out.
     */
    private String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        
        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
