/*
 * Implements a timer item that, on a server-side swing, checks its configured duration and seed,
 * works out a portal placement from the player's view, and schedules an Exodus vortex to appear 20
 * ticks later. All timer state lives in the stack's tag. onSwing reads it, openNormalVortex writes
 * the return point and activation tick, resetTimer clears it, and the bar and tooltip methods draw
 * it using the client's game time. Scheduled spawns are kept in one static map shared by every
 * instance, and tickScheduledSpawns must run each server tick to grow the preview portal and then
 * call spawnVortex. Overheat is a tag flag that blocks swings until a repair clears it or a
 * cooldown runs out.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.ExodusVortexEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.system.DimensionSeedRegistry;
import com.melvelio.slidersmod.system.ForceVortexManager;
import com.melvelio.slidersmod.system.VortexRegistry;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
 * Exodus Timer item - advanced time-based item
 *
 * Features:
 * - Right-click to configure (opens GUI to set TIME and SEED)
 * - Swing (attack) to activate (only when not overheated)
 * - When active, the durability bar drains and changes colour
 *
 * Overheated timers cannot be activated until repaired with a Phase Modulator
 * or until a temporary cooldown expires.
 */
public class ExodusTimerItem extends TimerItemBase {

    /**
     * Tag keys for timer state. The return and vortex coordinate keys are both written from the
     * same placement center in openNormalVortex, so the origin check in onSwing measures distance
     * from where the portal opened, not from where the player stood.
     */
    private static final String TAG_CONFIGURED_SEED = "ConfiguredSeed";
    private static final String TAG_STORED_SEEDS = "StoredSeeds";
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

    // Overheat flag NBT tag
    private static final String TAG_IS_OVERHEATED = "IsOverheated";

    // Tracks scheduled vortex spawns (delayed by 1 second)
    private static final java.util.Map<java.util.UUID, ScheduledVortexSpawn> scheduledSpawns =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Holds everything spawnVortex needs once the delay has passed. spawnTime is an absolute
     * game-time tick of the level that scheduled it, and previewPortalId is null when no preview
     * portal could be spawned.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final Level level;
        final VortexPortalPlacement placement;
        final net.minecraft.world.entity.player.Player player;
        final ItemStack stack;
        @Nullable
        final java.util.UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, Level level, VortexPortalPlacement placement, Player player, ItemStack stack,
                             @Nullable java.util.UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            // spawnVortex later reads the configured seed from this stored stack, so the seed is
            // the one the stack held at the time of the swing.
            this.stack = stack.m_41777_(); // Copy stack to preserve state
            this.previewPortalId = previewPortalId;
        }
    }

    // Delay before the vortex entity spawns
    private static final int PORTAL_DELAY_TICKS = 20; // 1 second
    // Portal opening has a duration
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10; // 0.5 seconds

    /**
     * Ray length in blocks used to find a block face to place the portal on; past this, the
     * free-shot placement at DEFAULT_VORTEX_DISTANCE is used instead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    /**
     * Threshold on squared vector length below which a cross product or projection is treated as
     * degenerate and a fallback axis is used.
     */
    private static final double AXIS_EPSILON = 0.0001;
    private static final net.minecraft.world.phys.Vec3 WORLD_UP = new net.minecraft.world.phys.Vec3(0.0D, 1.0D, 0.0D);
    private static final net.minecraft.world.phys.Vec3 WORLD_FORWARD = new net.minecraft.world.phys.Vec3(0.0D, 0.0D, 1.0D);
    /**
     * Pitch window in degrees, where negative values look upward, inside which a free-shot portal
     * is forced upright instead of tilting with the view.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    /**
     * Height above the player's feet at which an upright free-shot portal is centered.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;

    public ExodusTimerItem(Properties properties) {
        super(properties);
    }

    // ===== OVERHEAT MANAGEMENT =====

    public static void setOverheated(ItemStack stack, boolean overheated) {
        // Clearing removes the key instead of storing false; an absent key reads as false, so
        // isOverheated and every other check treat both the same.
        CompoundTag tag = stack.m_41784_();
        if (overheated) {
            tag.m_128379_(TAG_IS_OVERHEATED, true);
        } else {
            tag.m_128473_(TAG_IS_OVERHEATED);
        }
    }

    public static boolean isOverheated(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_OVERHEATED);
    }

    public static void repairOverheat(ItemStack stack) {
        setOverheated(stack, false);
    }

    // ===== INTERACTION HANDLING =====

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-click does nothing on the server. The config screen is opened only on the client,
        // and the TIME and SEED values it edits reach the tag through the setters below.
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            // Open GUI on client side - use DistExecutor to completely avoid loading client classes on server
            net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
                net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.melvelio.slidersmod.client.ClientScreenOpener.openExodusTimerConfig(stack)
            );
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Runs each tick for every inventory slot holding the stack. It only ends cooldown overheats,
     * which need both IsCooldownOverheat and CooldownEndTime; a permanent overheat set without
     * these keys stays until repairOverheat is called.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slotId, boolean isSelected) {
        // Only process on server side
        if (level.f_46443_) {
            return;
        }

        // Check if this is a cooldown overheat that needs to expire
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
            long cooldownEndTime = tag.m_128454_("CooldownEndTime");
            // Game time in ticks, the same clock CooldownEndTime is compared against; it does not
            // follow the day-night time of day.
            long currentTime = level.m_46467_();

            // Check if cooldown has expired
            if (currentTime >= cooldownEndTime) {
                // Clear cooldown overheat
                setOverheated(stack, false);
                tag.m_128473_("CooldownEndTime");
                tag.m_128473_("IsCooldownOverheat");

                // Notify the player
                if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                    // The second argument sends the message to the action bar instead of chat, as
                    // with every other player message in this class.
                    player.m_5661_(
                        net.minecraft.network.chat.Component.m_237113_("§aTimer cooldown complete!"),
                        true
                    );
                }

                SlidersMod.LOGGER.info("Timer cooldown expired for player {}", entity.m_7755_().getString());
            }
        }
    }

    /**
     * Handle swing (attack) with this item
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        // Only process on server side (client just shows animation)
        if (level.f_46443_) {
            return; // Do nothing on client - server will process
        }

        // Checks run in a fixed order: overheat, forced-vortex seed clearing, missing duration,
        // unknown seed, then the active-timer rules. Any failing check exits before the tag is
        // changed, except the forced-vortex step, which has already wiped the seed.
        CompoundTag tag = stack.m_41784_();

        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            player.m_5661_(
                Component.m_237113_("§cTimer overheated! Repair with Phase Modulator"),
                true
            );
            return;
        }

        boolean isForcedVortex = tag.m_128471_("IsForcedVortex");
        String configuredSeed = tag.m_128461_(TAG_CONFIGURED_SEED);
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);

        // A forced vortex always opens with no seed, and the wipe is written back to the tag so
        // later reads, including spawnVortex, see the empty seed too.
        if (isForcedVortex) {
            configuredSeed = "";
            tag.m_128359_(TAG_CONFIGURED_SEED, "");
        }

        // An unset duration reads as 0, so a stack that was never configured stops here.
        if (configuredTime <= 0) {
            player.m_5661_(
                Component.m_237113_("§cTimer not configured! Right-click to set duration and seed."),
                true
            );
            return;
        }

        // An empty seed skips validation, and spawnVortex then builds the vortex without a seed.
        if (!configuredSeed.isEmpty() && level instanceof ServerLevel serverLevel) {
            var seedRegistry = DimensionSeedRegistry.get(serverLevel.m_7654_());
            if (!seedRegistry.isValidSeed(configuredSeed)) {
                player.m_5661_(
                    Component.m_237113_("§cInvalid dimension seed! This seed does not exist."),
                    true
                );
                return;
            }
        }

        // An active timer may only be restarted at its origin. Elsewhere, the swing is handed to
        // ForceVortexManager.
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            // Require actual arrival at origin (same dimension and nearby). While not
            // at origin, only the swing-triggered forced vortex may interrupt.
            String returnDim = tag.m_128461_(TAG_RETURN_DIM);
            String currentDim = level.m_46472_().m_135782_().toString();
            double returnX = tag.m_128459_(TAG_RETURN_X);
            double returnY = tag.m_128459_(TAG_RETURN_Y);
            double returnZ = tag.m_128459_(TAG_RETURN_Z);

            double currentX = player.m_20185_();
            double currentY = player.m_20186_();
            double currentZ = player.m_20189_();

            double distanceSq = Math.pow(currentX - returnX, 2) +
                               Math.pow(currentY - returnY, 2) +
                               Math.pow(currentZ - returnZ, 2);

            // Compares squared distances to avoid a square root: 2500 is 50 squared. For example,
            // an offset of (30, 0, 40) gives 900 + 1600 = 2500, which is not below the limit, so
            // the player counts as away from the origin.
            boolean atOriginPosition = (distanceSq < 2500); // Within 50 blocks
            boolean inOriginDimension = returnDim.equals(currentDim);
            boolean trulyAtOrigin = inOriginDimension && atOriginPosition;

            if (!trulyAtOrigin) {
                // Player is in another dimension or far away from origin
                SlidersMod.LOGGER.info("Player NOT at origin: dim match={}, distance={} blocks", inOriginDimension, Math.sqrt(distanceSq));

                // Any vortex entity within 20 blocks blocks a forced vortex, so the arrival vortex
                // must close first.
                if (hasActiveVortexNearby(player)) {
                    player.m_5661_(
                        Component.m_237113_("§cWait for the arrival vortex to close before forcing a new one."),
                        true
                    );
                    return;
                }

                // Let ForceVortexManager handle the swing while the timer is active
                if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    // The slot is found by object identity. If the swung stack cannot be found in
                    // the main inventory or offhand, nothing happens at all.
                    int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                    if (slotIndex >= 0) {
                        ForceVortexManager.handleTimerSwingWhileActive(serverPlayer, stack, slotIndex);
                    }
                }

                return;
            }

            // Player is truly at origin - now check if vortex still exists nearby or is scheduled
            if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                // Both a live vortex nearby and a spawn still waiting in scheduledSpawns for this
                // player keep the timer running, which stops a second swing within the 20-tick
                // delay from queuing another vortex.
                player.m_5661_(
                    Component.m_237113_("§cTimer already active! Wait for the vortex to close or traverse it."),
                    true
                );
                return; // EXIT EARLY - keep timer alive until vortex disappears
            }

            // Player is at origin and no vortex exists: reset the timer
            SlidersMod.LOGGER.info("Vortex closed without traversal in origin, resetting timer");
            // Clears the active and return keys so openNormalVortex starts a fresh run from the
            // current tick.
            resetTimer(stack);
        }

        // Open vortex (normal behavior)
        openNormalVortex(player, stack, level);
    }

    /**
     * Find the inventory slot index of an item stack
     * @return slot index (0-35 for inventory, 40 for offhand), or -1 if not found
     */
    private static int findTimerSlotIndex(Player player, ItemStack targetStack) {
        // Search main inventory (0-35)
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            // Compares with == on purpose, so an equal but different stack in another slot does
            // not match. Main slots keep their list index, and the offhand reports 40.
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack == targetStack) {
                return i;
            }
        }

        // Search offhand (40)
        if (player.m_150109_().f_35976_.get(0) == targetStack) {
            return 40;
        }

        return -1;
    }

    /**
     * Check if player has an active vortex within 20 blocks
     */
    private static boolean hasActiveVortexNearby(Player player) {
        // Searches a cube reaching 20 blocks out on each axis (40 blocks wide) around the player.
        // On a client level it always reports false.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            // Check for any VortexEntity within 20 blocks radius
            net.minecraft.world.phys.AABB searchBounds = new net.minecraft.world.phys.AABB(
                player.m_20185_() - 20, player.m_20186_() - 20, player.m_20189_() - 20,
                player.m_20185_() + 20, player.m_20186_() + 20, player.m_20189_() + 20
            );
            // Any VortexEntity counts, whoever opened it.
            List<VortexEntity> nearbyVortexes = serverLevel.m_45976_(
                VortexEntity.class,
                searchBounds
            );
            return !nearbyVortexes.isEmpty();
        }
        return false;
    }

    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();

        // A null placement aborts before any tag writes, so a failed swing leaves the timer
        // inactive.
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(Component.m_237113_("§cCannot open vortex here!"), true);
            return;
        }

        Vec3 spawnPos = placement.center();

        // Save return position
        tag.m_128359_(TAG_RETURN_DIM, level.m_46472_().m_135782_().toString());
        tag.m_128347_(TAG_RETURN_X, spawnPos.f_82479_);
        tag.m_128347_(TAG_RETURN_Y, spawnPos.f_82480_);
        tag.m_128347_(TAG_RETURN_Z, spawnPos.f_82481_);

        tag.m_128347_(TAG_VORTEX_X, spawnPos.f_82479_);
        tag.m_128347_(TAG_VORTEX_Y, spawnPos.f_82480_);
        tag.m_128347_(TAG_VORTEX_Z, spawnPos.f_82481_);

        // Activate timer
        tag.m_128379_(TAG_IS_ACTIVE, true);
        // The activation tick is the reference for the durability bar: remaining seconds are the
        // configured time minus whole seconds of game time since this tick.
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());

        // Mark this timer as having opened an Exodus vortex
        tag.m_128379_("IsExodusVortex", true);

        // Saves the placement's axes on the tag.
        storePortalBasis(tag, placement);

        // Track dimension seed used
        if (level instanceof ServerLevel serverLevel && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            String configuredSeed = getConfiguredSeed(stack);
            // Only a non-empty seed counts as having used a dimension seed; a seedless or forced
            // vortex does not trigger it.
            if (configuredSeed != null && !configuredSeed.isEmpty()) {
                AchievementManager.triggerDimensionSeedUsed(serverPlayer);
            }
            // Send beam effect from player to vortex preview
            Vec3 playerPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5));
            // The beam starts half a block in front of the eyes and ends one block above the
            // placement center, matching the +1 height at which spawnVortex places the entity.
            Vec3 vortexPos = spawnPos.m_82520_(0, 1, 0);
            com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                new com.melvelio.slidersmod.network.ExodusVortexBeamPacket(playerPos, vortexPos)
            );
        }

        // Schedule the vortex spawn with an immediate preview portal
        if (level instanceof ServerLevel serverLevel) {
            // The sound plays at volume 3 at the placement center, so players beyond normal sound
            // range also hear it.
            BlockPos soundPos = BlockPos.m_274561_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            serverLevel.m_5594_(null, soundPos, ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 3.0F, 1.0F);

            // Spawn preview IP portal immediately
            int rollDegrees = 0;
            // A roll of 0 leaves the Exodus target unrotated.
            VortexPortalTargets.ShowcaseTarget target = VortexImmersivePortalHelper.applyRollToTarget(
                    VortexPortalTargets.EXODUS, rollDegrees);
            // An empty result becomes null, and tickScheduledSpawns then skips preview updates for
            // this spawn.
            java.util.UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(
                    serverLevel, placement, target).orElse(null);

            // Schedule actual spawn
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            // The key is a fresh random id, not the player's id, so entries never overwrite each
            // other; the pending-spawn check in onSwing is what keeps one player from queuing
            // several.
            java.util.UUID vortexId = java.util.UUID.randomUUID();
            scheduledSpawns.put(vortexId, new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId));
        }

        player.m_5661_(Component.m_237113_("§aVortex opening..."), true);
    }

    // Tick scheduled vortex spawns (call this from server tick event)
    public static void tickScheduledSpawns(ServerLevel level) {
        // Every entry's spawnTime is compared against this level's game time.
        long currentTime = level.m_46467_();

        // The backing map is a ConcurrentHashMap, so removing through this iterator while looping
        // does not throw.
        Iterator<java.util.Map.Entry<java.util.UUID, ScheduledVortexSpawn>> iterator =
                scheduledSpawns.entrySet().iterator();

        while (iterator.hasNext()) {
            var entry = iterator.next();
            ScheduledVortexSpawn scheduled = entry.getValue();

            long ticksLeft = scheduled.spawnTime - currentTime;

            // Spawn visual vortex if timer completed
            if (ticksLeft <= 0) {
                // Once the delay is over, the vortex spawns and the entry is removed in the same
                // step, so each scheduled spawn fires exactly once.
                spawnVortex(scheduled.level, scheduled.placement, scheduled.player, scheduled.stack, scheduled.previewPortalId);
                iterator.remove();
            } else if (scheduled.previewPortalId != null) {
                // Update preview portal visibility and growth
                if (scheduled.level instanceof ServerLevel serverLevel) {
                    updatePreviewPortal(serverLevel, scheduled, ticksLeft);
                }
            }
        }
    }

    /**
     * Does nothing once the preview portal is gone or invalid. The portal is hidden and kept tiny
     * until 15 ticks remain, then grows and is shown.
     */
    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn scheduled, long ticksLeft) {
        if (!VortexImmersivePortalHelper.isPortalValid(level, scheduled.previewPortalId)) {
            return;
        }

        // Within this window the preview is shown and grows. Before the window it stays hidden.
        long growthTicks = 15L;

        // Spawns start with ticksLeft at 20 or less, so the preview stays hidden for about the
        // first 5 ticks.
        if (ticksLeft > growthTicks) {
            // Portal not visible yet
            VortexImmersivePortalHelper.updatePortalSize(level, scheduled.previewPortalId,
                    VortexPortalTargets.EXODUS, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, scheduled.previewPortalId, false);
        } else {
            // Portal opening animation
            int ticksSinceStart = (int) (growthTicks - ticksLeft);
            // With PORTAL_GROWTH_TOTAL_TICKS at 10, progress is 0 at ticksLeft 15 and reaches 1 at
            // ticksLeft 5, so the preview is at full size before spawnVortex runs.
            double progress = Mth.m_14008_((double) ticksSinceStart / PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
            // For example, with ticksLeft 10, ticksSinceStart is 5 and progress is 0.5, so the
            // size lands halfway between 0.05 and 3.0, at 1.525.
            double size = Mth.m_14139_(progress, 0.05, 3.0); // Grow from tiny to max size
            VortexImmersivePortalHelper.updatePortalSize(level, scheduled.previewPortalId,
                    VortexPortalTargets.EXODUS, size);
            VortexImmersivePortalHelper.setPortalVisibility(level, scheduled.previewPortalId, true);
        }
    }

    /**
     * Tries a block hit first and falls back to a point in the air 5 blocks along the view. The
     * normal points along the view, and the two side axes are built to be at right angles to it
     * and to each other.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));

        ClipContext context = new ClipContext(
            eyePos,
            endPos,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        );

        // Fluids are ignored and only collision shapes stop the ray, so the player can aim through
        // water or grass.
        BlockHitResult result = level.m_45547_(context);
        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();

            // A block face's normal points back toward the player. Flipping it makes the portal
            // normal point along the view, the same as in the free-shot cases below.
            if (normal.m_82526_(lookVec) < 0.0D) {
                normal = normal.m_82490_(-1.0D);
            }

            // The center is the middle of the block next to the hit face, so the portal sits in
            // open space in front of the surface.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            // Cross products make the axes orthonormal. For example, aiming straight at a north
            // face gives the normal (0,0,1), axisH (0,1,0) and axisW (-1,0,0).
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();
            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float pitch = player.m_146909_();

        // With pitch from -15 up to 20 degrees, the player is looking close to level, so the
        // portal is set upright instead of tilting slightly with the view.
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;
        if (snapToVertical) {
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0.0D, lookVec.f_82481_);
            // When the look vector has almost no horizontal part, the yaw angle gives the facing
            // direction instead.
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
            }

            Vec3 normal = horizontal.m_82541_();
            Vec3 axisH = WORLD_UP;
            // A horizontal normal crossed with up always has length, so the WORLD_FORWARD fallback
            // only covers degenerate input.
            Vec3 axisW = normal.m_82537_(axisH);
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(normal).m_82541_();

            // Position vortex using horizontal direction only (no Y movement toward sky)
            double playerHeight = player.m_20182_().f_82480_;
            // Only the horizontal position follows the 5-block ray. The height is fixed at 2.2
            // above the feet, so aiming slightly up or down does not raise or lower the portal.
            Vec3 adjustedCenter = new Vec3(center.f_82479_, playerHeight + FREE_SHOT_VERTICAL_Y, center.f_82481_);
            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        // A steep look up or down gives a tilted portal facing along the view, with its height
        // axis taken from the player's vector as preferredUp.
        Vec3 normal = lookVec.m_82541_();
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0F));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();
        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    /**
     * Removes the normal's part from preferredUp so the result is at right angles to the normal,
     * then tries world up or forward, then cross products, until a usable vector remains.
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            // For example, a floor hit gives the normal (0,-1,0). World up is then parallel to it
            // and projects to zero, and since |y| is 1 and not below 0.9, WORLD_FORWARD is used,
            // giving axisH (0,0,1).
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
        // Flips axisH to point upward so the portal is not shown upside down. The flip is skipped
        // when the normal is almost vertical, where up is not defined.
        if (axisH.m_82526_(WORLD_UP) < 0.0D && Math.abs(normal.f_82480_) < 0.999D) {
            axisH = axisH.m_82490_(-1.0D);
        }

        return axisH;
    }

    /**
     * Builds and adds the real vortex entity one block above the placement center, hands the
     * preview portal over to it as its visuals, and records the entity's cached destination in
     * VortexRegistry.
     */
    private static void spawnVortex(Level level, VortexPortalPlacement placement, Player player, ItemStack stack,
                                     @Nullable java.util.UUID previewPortalId) {
        CompoundTag tag = stack.m_41784_();
        String configuredSeed = tag.m_128461_(TAG_CONFIGURED_SEED);

        // Spawn visual vortex on server
        Vec3 center = placement.center();
        ExodusVortexEntity vortex;
        // An empty seed picks the seedless constructor; otherwise the configured seed is passed on
        // to the entity.
        if (configuredSeed.isEmpty()) {
            vortex = new ExodusVortexEntity(level, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, player.m_20148_(), stack);
        } else {
            vortex = new ExodusVortexEntity(level, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, player.m_20148_(), stack, configuredSeed);
        }

        // The light anchor uses the floored center height without the +1 entity offset.
        vortex.setLightAnchor(BlockPos.m_274561_(
            center.f_82479_, Math.floor(center.f_82480_), center.f_82481_
        ));

        level.m_7967_(vortex);

        // Attach IP portal visuals
        if (level instanceof ServerLevel serverLevel) {
            // The preview id is passed so attachVisuals can work with the portal that was already
            // growing; it may be null.
            VortexImmersivePortalHelper.attachVisuals(serverLevel, vortex, placement, previewPortalId);
        }

        // Register the vortex destination in the registry
        if (level instanceof ServerLevel serverLevel) {
            ExodusVortexEntity exodusVortex = (ExodusVortexEntity) vortex;

            // Register existing cached destination
            if (exodusVortex.getCachedDestination() != null) {
                DimensionManager.RandomDestination dest = exodusVortex.getCachedDestination();
                // Registered at the entity's block position (center plus one) with the current
                // game tick. No registry entry is made if the entity has no cached destination.
                VortexRegistry.registerVortex(
                    net.minecraft.core.BlockPos.m_274561_(center.f_82479_, center.f_82480_ + 1.0, center.f_82481_),
                    dest.dimension,
                    dest.pos,
                    serverLevel.m_46467_()
                );
            }
        }
    }

    // ===== NBT HELPERS =====

    public static String getConfiguredSeed(ItemStack stack) {
        return stack.m_41784_().m_128461_(TAG_CONFIGURED_SEED);
    }

    /**
     * Setting a non-empty seed also adds it to the stored-seed history. An empty seed clears the
     * current choice but leaves the history unchanged.
     */
    public static void setConfiguredSeed(ItemStack stack, String seed) {
        stack.m_41784_().m_128359_(TAG_CONFIGURED_SEED, seed);
        if (seed != null && !seed.isEmpty()) {
            addStoredSeed(stack, seed);
        }
    }

    public static boolean hasStoredSeed(ItemStack stack, String seed) {
        if (seed == null || seed.isEmpty()) {
            return false;
        }
        return getStoredSeeds(stack).contains(seed);
    }

    /**
     * Returns the seeds in the order they were added, skipping empty entries. When the key is
     * absent it returns Collections.emptySet(), which callers cannot change.
     */
    public static Set<String> getStoredSeeds(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_STORED_SEEDS)) {
            return Collections.emptySet();
        }

        // Type 8 is the NBT string tag type, so entries of any other type are not returned.
        ListTag seedList = tag.m_128437_(TAG_STORED_SEEDS, 8);
        Set<String> result = new java.util.LinkedHashSet<>();
        for (int i = 0; i < seedList.size(); i++) {
            String value = seedList.m_128778_(i);
            if (value != null && !value.isEmpty()) {
                result.add(value);
            }
        }
        return result;
    }

    public static void addStoredSeed(ItemStack stack, String seed) {
        if (seed == null || seed.isEmpty()) {
            return;
        }

        // Duplicates are found by a linear scan. Writing the list back at the end stores it even
        // when the key was missing before this call.
        CompoundTag tag = stack.m_41784_();
        ListTag seedList = tag.m_128437_(TAG_STORED_SEEDS, 8);
        for (int i = 0; i < seedList.size(); i++) {
            if (seed.equals(seedList.m_128778_(i))) {
                return;
            }
        }
        seedList.add(StringTag.m_129297_(seed));
        tag.m_128365_(TAG_STORED_SEEDS, seedList);
    }

    public static long getConfiguredTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_CONFIGURED_TIME);
    }

    public static void setConfiguredTime(ItemStack stack, long time) {
        // The value is in seconds, and the duration bar divides elapsed ticks by 20 to match; the
        // allowed range comes from the stack's upgrades.
        long clamped = TimerUpgradeData.clampConfiguredSeconds(stack, time);
        stack.m_41784_().m_128356_(TAG_CONFIGURED_TIME, clamped);
    }

    public static long getActivationTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_ACTIVATION_TIME);
    }

    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_ACTIVE);
    }

    /**
     * Only the activation and return keys and the cooldown keys are removed; an overheat that a
     * running cooldown set ends with them. A permanent IsOverheated, VortexX/Y/Z, IsExodusVortex
     * and the basis stay on the tag.
     */
    public static void resetTimer(ItemStack stack) {
        // Sets IsActive to false instead of removing it; both read as inactive everywhere in this
        // class.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_IS_ACTIVE, false);
        tag.m_128473_(TAG_ACTIVATION_TIME);
        tag.m_128473_(TAG_RETURN_DIM);
        tag.m_128473_(TAG_RETURN_X);
        tag.m_128473_(TAG_RETURN_Y);
        tag.m_128473_(TAG_RETURN_Z);
        // Clear cooldown overheat data
        if (tag.m_128471_("IsCooldownOverheat")) {
            setOverheated(stack, false);
        }
        tag.m_128473_("IsCooldownOverheat");
        tag.m_128473_("CooldownEndTime");
    }

    /**
     * The bar is shown only while overheated or active; an idle, repaired timer shows no bar.
     */
    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128471_(TAG_IS_OVERHEATED) || tag.m_128471_(TAG_IS_ACTIVE);
    }

    /**
     * Bar width from 0 to 13 for the time left. For example, with 60 s configured and 600 ticks
     * gone, 30 s remain and 0.5 × 13 = 6.5 rounds to 7.
     */
    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 13;
        }

        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);

        if (configuredTime <= 0) {
            return 13;
        }

        // The bar is drawn on the client, so time is read from the client level; without one, the
        // full width is returned.
        Level level = getClientLevel();
        if (level == null) return 13;

        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        // Integer division drops part of a second, so 39 elapsed ticks count as 1 second.
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;

        // A timer that has run past its duration shows an empty bar; nothing here ends the active
        // state.
        if (remainingSeconds <= 0) {
            return 0;
        }

        float percentage = (float) remainingSeconds / configuredTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0F)));
    }

    /**
     * Overheat takes priority over the countdown colour. An active timer goes yellow above half,
     * orange above a quarter, then red.
     */
    @Override
    public int m_142159_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            return 0xFF0000; // Red when overheated
        }

        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 0xFFFF00; // Yellow when inactive
        }

        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);

        if (configuredTime <= 0) {
            return 0xFFFF00;
        }

        Level level = getClientLevel();
        if (level == null) return 0xFFFF00;

        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;

        // At exactly 0.5 the first test fails, so a timer with 30 of 60 seconds left is already
        // orange.
        float percentage = (float) remainingSeconds / configuredTime;

        // Color based on percentage
        if (percentage > 0.5f) {
            return 0xFFFF00;  // Yellow when > 50%
        } else if (percentage > 0.25f) {
            return 0xFF8800;  // Orange when 25-50%
        } else {
            return 0xFF0000;  // Red when < 25%
        }
    }

    /**
     * Returns null on a dedicated server or without a client world; every caller falls back to a
     * default when this happens.
     */
    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }

    /**
     * Builds the tooltip in this order: overheat block, seed line, active marker. The cooldown
     * countdown needs a client level to read the current time.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();

        // Show overheated status
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            tooltip.add(Component.m_237113_("§4§l  OVERHEATED  "));
            tooltip.add(Component.m_237113_("§cRepair with Phase Modulator"));

            // Show cooldown if active
            if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
                Level clientLevel = getClientLevel();
                if (clientLevel != null) {
                    long cooldownEndTime = tag.m_128454_("CooldownEndTime");
                    long currentTime = clientLevel.m_46467_();
                    long remainingTicks = cooldownEndTime - currentTime;

                    if (remainingTicks > 0) {
                        // Rounds up to whole seconds so a partly finished second still counts. For
                        // example, 21 ticks left gives (21 + 19) / 20 = 2 seconds.
                        long remainingSeconds = (remainingTicks + 19) / 20;
                        tooltip.add(Component.m_237113_("§6  Cooldown: " + formatTime(remainingSeconds)));
                    } else {
                        tooltip.add(Component.m_237113_("§6  Cooldown expiring soon..."));
                    }
                } else {
                   // Without a client level the remaining time cannot be computed, so only the
                   // kind of overheat is shown.
                   tooltip.add(Component.m_237113_("§6  Temporary cooldown active"));
                }
            } else {
                tooltip.add(Component.m_237113_("§c(Permanent - requires Phase Modulator)"));
            }

            // The empty line separates the overheat block from the seed line below it.
            tooltip.add(Component.m_237113_(""));
        }

        // Show configured seed
        String configuredSeed = tag.m_128461_(TAG_CONFIGURED_SEED);
        if (!configuredSeed.isEmpty()) {
            tooltip.add(Component.m_237113_("§7Seed: " + configuredSeed));
        } else {
            // Only the seed is checked here, so a timer with a duration but no seed is still shown
            // as not configured.
            tooltip.add(Component.m_237113_("§7Not configured"));
        }

        // Show active status
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            tooltip.add(Component.m_237113_("§c  Active"));
        }
    }

    /**
     * Format time in seconds to human-readable string
     */
    private String formatTime(long totalSeconds) {
        // Whole days count as hours. For example, 90061 s is formatted as 25h 01m 01s.
        long hours = totalSeconds / 3600;
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as 01h 02m
        // 05s; units that are zero at the front are left out, so 65 seconds becomes 01m 05s.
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
