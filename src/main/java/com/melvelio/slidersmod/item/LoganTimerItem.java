/*
 * Keeps a timer item's configuration and vortex state in its stack's CompoundTag and uses it to
 * open delayed vortex portals. A swing enters through onSwing, which either hands a forced vortex
 * to ForceVortexManager, refuses, resets, or calls openNormalVortex. openNormalVortex picks a
 * placement with computeVortexPlacement, records return and vortex points, sends a beam packet,
 * plays a sound, spawns a preview portal and queues a ScheduledVortexSpawn in the shared static
 * map. The entity appears only when tickScheduledSpawns runs at or after the queued tick, and
 * until then that method grows the preview. The bar and tooltip methods read the same tags and
 * compare them against the client level's game time.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.LoganVortexBeamPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.system.ForceVortexManager;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.Iterator;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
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
 * Logan's Timer - Vortex-based teleportation timer.
 * This timer opens a vortex portal instead of teleporting instantly.
 */
public class LoganTimerItem extends TimerItemBase {

    /**
     * Tag keys on the stack; ConfiguredTime is stored in seconds but ActivationTime in game ticks,
     * which is why the bar code divides elapsed ticks by 20 before comparing. onSwing reads the
     * overheat flag through the literal "IsOverheated", so renaming this constant also means
     * changing that string.
     */
    private static final String TAG_CONFIGURED_TIME = "ConfiguredTime"; // In seconds
    private static final String TAG_IS_ACTIVE = "IsActive";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime"; // Game ticks when activated
    private static final String TAG_RETURN_DIM = "ReturnDimension";
    private static final String TAG_RETURN_X = "ReturnX";
    private static final String TAG_RETURN_Y = "ReturnY";
    private static final String TAG_RETURN_Z = "ReturnZ";
    /**
     * Vortex centre, written on every activation next to the return point; resetTimer leaves these
     * keys in place and the next activation overwrites them.
     */
    private static final String TAG_VORTEX_X = "VortexX";
    private static final String TAG_VORTEX_Y = "VortexY";
    private static final String TAG_VORTEX_Z = "VortexZ";
    private static final String TAG_IS_OVERHEATED = "IsOverheated"; // Forced overheat flag

    // Vortex timing constants
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new java.util.concurrent.ConcurrentHashMap<>();
    
    /**
     * The physical vortex waits this many ticks after the swing, kept in scheduledSpawns; a swing
     * at tick 1000 queues a spawn for tick 1020, and the preview portal is driven in between.
     */
    private static final int PORTAL_DELAY_TICKS = 20; // 1 second lead time before spawn.
    /**
     * Divisor for the preview's growth progress; growth starts 15 ticks before the spawn, so with
     * 10 ticks the preview reaches full size 5 ticks before the entity appears.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10; // Growth animation length.
    /**
     * Reach of the block ray cast; when nothing is hit within it, the vortex floats
     * DEFAULT_VORTEX_DISTANCE blocks along the look direction instead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    /**
     * Squared-length threshold below which a candidate axis is treated as zero and a fallback axis
     * is tried.
     */
    private static final double AXIS_EPSILON = 1.0E-4;
    private static final Vec3 WORLD_UP = new Vec3(0, 1, 0);
    private static final Vec3 WORLD_FORWARD = new Vec3(0, 0, 1);
    /**
     * Pitch range in degrees, both ends inclusive, in which a free shot is snapped to an upright
     * portal; outside it the portal faces along the full look vector.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0f;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0f;
    /**
     * Height added to the player's position Y for a snapped free shot, so feet at Y 64 put the
     * centre at Y 66.2.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2;
    
    /**
     * One queued physical spawn, holding the level and player it was created with until
     * tickScheduledSpawns reaches spawnTime.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final Level level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        /**
         * Null when spawnPreviewPortal returned empty; the tick loop then skips preview updates
         * and spawnVortex receives null.
         */
        final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, Level level, VortexPortalPlacement placement, Player player,
                ItemStack stack, @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    public LoganTimerItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Sets or clears the forced overheated flag.
     */
    public static void setOverheated(ItemStack stack, boolean overheated) {
        // Passing false removes the key instead of storing false, so a cleared stack carries no
        // overheat entry at all.
        CompoundTag tag = stack.m_41784_();
        if (overheated) {
            tag.m_128379_(TAG_IS_OVERHEATED, true);
        } else {
            tag.m_128473_(TAG_IS_OVERHEATED);
        }
    }

    /**
     * Check if timer is forced into overheated state.
     */
    public static boolean isOverheated(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_OVERHEATED);
    }

    /**
     * Repair overheated timer item.
     * Clears the overheated flag.
     */
    public static void repairOverheat(ItemStack stack) {
        // Clears only the flag; the IsCooldownOverheat and CooldownEndTime keys stay, and the
        // inventory tick removes them once the end time passes.
        setOverheated(stack, false);
    }

    /**
     * Right-click opens the config GUI.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The config screen opens only on the branch where level.f_46443_ is set, and DistExecutor
        // keeps the ClientScreenOpener call to the client dist.
        ItemStack stack = player.m_21120_(hand);
        
        if (level.f_46443_) {
            // Open config GUI
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientScreenOpener.openLoganTimerConfig(stack));
        }
        
        // The same result comes back on both branches, so the server branch does nothing beyond
        // returning the held stack.
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Clear overheat cooldown when it expires.
     * Triggered by inventory ticks.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Expiry runs only when level.f_46443_ is false, the same condition under which onSwing
        // acts.
        if (level.f_46443_) {
            return;
        }
        
        CompoundTag tag = stack.m_41784_();
        
        // Check if cooldown should expire
        if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
            long cooldownEndTime = tag.m_128454_("CooldownEndTime");
            long currentTime = level.m_46467_();
            
            // Both values are game ticks; with CooldownEndTime 24000 the flag clears on tick 24000
            // itself.
            if (currentTime >= cooldownEndTime) {
                // Cooldown expired - clear overheat
                setOverheated(stack, false);
                // Removing both keys stops this branch from matching again, so the message and log
                // line happen once per cooldown.
                tag.m_128473_("CooldownEndTime");
                tag.m_128473_("IsCooldownOverheat");
                
                // Notify player
                if (entity instanceof ServerPlayer player) {
                    player.m_5661_(
                        Component.m_237115_("message.slidersmod.timer.cooldown_complete")
                            .m_130940_(ChatFormatting.GREEN),
                        true
                    );
                }
                
                SlidersMod.LOGGER.info("Timer cooldown expired for player {}", entity.m_7755_().getString());
            }
        }
    }

    /**
     * Left-click (swing) opens the portal, or forces a new vortex while away from the origin.
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.f_46443_) {
            return;
        }

        // Every check below reads this one tag, which openNormalVortex and resetTimer write.
        CompoundTag tag = stack.m_41784_();

        // Check if overheated - can't use while cooling down!
        if (tag.m_128471_("IsOverheated")) {
            player.m_5661_(
                Component.m_237115_("message.slidersmod.timer.overheated")
                    .m_130940_(ChatFormatting.RED),
                true
            );
            return;
        }
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);

        // A missing key reads as 0 here, so a never-configured timer stops at this point along
        // with a zero or negative value.
        if (configuredTime <= 0) {
            player.m_5661_(
                Component.m_237115_("message.slidersmod.timer.not_configured")
                    .m_130940_(ChatFormatting.RED),
                true
            );
            return;
        }

        // Check if timer is already active (we're in processing phase)
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            // Timer is marked active - check if we're actually AT origin or already traveling
            String returnDim = tag.m_128461_(TAG_RETURN_DIM);
            // Compared as the same string form that openNormalVortex stores, so the forced
            // branch's overworld return point makes any other dimension count as away.
            String currentDim = level.m_46472_().m_135782_().toString();
            double returnX = tag.m_128459_(TAG_RETURN_X);
            double returnY = tag.m_128459_(TAG_RETURN_Y);
            double returnZ = tag.m_128459_(TAG_RETURN_Z);
            double currentX = player.m_20185_();
            double currentY = player.m_20186_();
            double currentZ = player.m_20189_();

            // Check if player is within a reasonable distance of return position (50 blocks)
            double distanceSq = Math.pow(currentX - returnX, 2) + Math.pow(currentY - returnY, 2) + Math.pow(currentZ - returnZ, 2);
            // Squared distance is compared against 50 squared to avoid a square root; an offset of
            // 30, 40, 0 gives 900 + 1600 = 2500, which is not below 2500 and counts as away.
            boolean atOriginPosition = distanceSq < 2500; // 50 blocks squared

            boolean inOriginDimension = returnDim.equals(currentDim);
            boolean trulyAtOrigin = inOriginDimension && atOriginPosition;

            // Away in either sense, another dimension or 50 or more blocks off, routes to the
            // forced-vortex path.
            if (!trulyAtOrigin) {
                // Player is NOT at origin - they're processing/traveling
                // Allow forced vortex to create new destination
                SlidersMod.LOGGER.info("Player NOT at origin: dim match={}, distance={} blocks",
                    inOriginDimension, Math.sqrt(distanceSq));

                // Any VortexEntity within the 20-block box around the player blocks a forced
                // vortex.
                if (hasActiveVortexNearby(player)) {
                    player.m_5661_(
                        Component.m_237113_("§cWait for the arrival vortex to close before forcing a new one."),
                        true
                    );
                    return;
                }

                // Allow forced vortex - goes to NEW random location from current position
                if (player instanceof ServerPlayer serverPlayer) {
                    // ForceVortexManager is given a slot index; a stack that is not found in the
                    // inventory lists returns -1 and the swing does nothing further.
                    int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                    if (slotIndex >= 0) {
                        ForceVortexManager.handleTimerSwingWhileActive(serverPlayer, stack, slotIndex);
                    }
                }
                return;
            }

            // Player IS at origin - check if vortex already exists or is still scheduled
            if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                player.m_5661_(
                    Component.m_237115_("message.slidersmod.timer.already_active")
                        .m_130940_(ChatFormatting.RED),
                    true
                );
                return;
            }

            // Vortex closed without player traveling (he stayed in origin)
            // Reset timer to allow new vortex
            SlidersMod.LOGGER.info("Vortex closed without traversal in origin, resetting timer");
            // Resetting clears the stale state and execution falls through, so this same swing
            // opens a fresh vortex.
            resetTimer(stack);
        }

        // Normal vortex creation - fresh activation
        openNormalVortex(player, stack, level);
    }

    /**
     * Helper to find timer slot index for a player.
     */
    private static int findTimerSlotIndex(Player player, ItemStack targetStack) {
        // Matches by reference (==), not by contents, so only the exact stack instance passed to
        // onSwing is found; main-list positions are returned as they are.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack == targetStack) {
                return i;
            }
        }
        // Check off-hand
        if (player.m_150109_().f_35976_.get(0) == targetStack) {
            // An off-hand match is reported as 40, after the main list's indices.
            return 40;
        }
        return -1;
    }

    /**
     * Check if player has an active vortex nearby.
     */
    private static boolean hasActiveVortexNearby(Player player) {
        // The box spans 20 blocks each way on every axis around the player, and any VortexEntity
        // inside it counts, whoever opened it; outside a ServerLevel the answer is false.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            net.minecraft.world.phys.AABB searchBounds = new net.minecraft.world.phys.AABB(
                player.m_20185_() - 20, player.m_20186_() - 20, player.m_20189_() - 20,
                player.m_20185_() + 20, player.m_20186_() + 20, player.m_20189_() + 20
            );
            List<com.melvelio.slidersmod.entity.VortexEntity> nearbyVortexes =
                serverLevel.m_45976_(com.melvelio.slidersmod.entity.VortexEntity.class, searchBounds);
            return !nearbyVortexes.isEmpty();
        }
        return false;
    }

    /**
     * Open a new vortex portal and record the return location.
     */
    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        // IsActive is set further down, so any later swing goes through onSwing's active-timer
        // checks.
        CompoundTag tag = stack.m_41784_();

        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(
                Component.m_237115_("message.slidersmod.timer.cannot_open").m_130940_(ChatFormatting.RED),
                true
            );
            return;
        }

        Vec3 center = placement.center();

        // Store return location (randomized if forced)
        tag.m_128359_(TAG_RETURN_DIM, level.m_46472_().m_135782_().toString());
        
        boolean isForcedVortex = tag.m_128471_("IsForcedVortex");
        
        if (isForcedVortex && level instanceof ServerLevel serverLevel) {
            // FORCED VORTEX: Randomize return location
            java.util.Random random = new java.util.Random();
            // nextInt(1500000) gives 0 to 1499999, so each coordinate lands in -750000 to 749999.
            double randomX = random.nextInt(1500000) - 750000;
            double randomZ = random.nextInt(1500000) - 750000;
            
            // Generate safe Y location at randomized XZ
            net.minecraft.core.BlockPos safePos = null;
            // The random return point is always looked up in the overworld, whatever dimension the
            // swing happens in.
            ServerLevel overworld = serverLevel.m_7654_().m_129880_(Level.f_46428_);
            if (overworld != null) {
                safePos = com.melvelio.slidersmod.dimension.DimensionManager.findSafeSpawnLocation(
                    overworld, 
                    (int) randomX, 
                    (int) randomZ
                );
            }
            
            if (safePos != null) {
                tag.m_128359_(TAG_RETURN_DIM, Level.f_46428_.m_135782_().toString());
                // X and Z get 0.5 added to centre on the block, while Y keeps the block's own Y.
                tag.m_128347_(TAG_RETURN_X, safePos.m_123341_() + 0.5);
                tag.m_128347_(TAG_RETURN_Y, safePos.m_123342_());
                tag.m_128347_(TAG_RETURN_Z, safePos.m_123343_() + 0.5);
            } else {
                // Fallback to the vortex position if we can't generate random
                tag.m_128347_(TAG_RETURN_X, center.f_82479_);
                tag.m_128347_(TAG_RETURN_Y, center.f_82480_);
                tag.m_128347_(TAG_RETURN_Z, center.f_82481_);
                SlidersMod.LOGGER.warn("Failed to generate random position, using player position");
            }
        } else {
            // NORMAL VORTEX: Return to the vortex position
            tag.m_128347_(TAG_RETURN_X, center.f_82479_);
            tag.m_128347_(TAG_RETURN_Y, center.f_82480_);
            tag.m_128347_(TAG_RETURN_Z, center.f_82481_);
        }

        // For a normal vortex these match the return point; for a forced vortex they can differ.
        tag.m_128347_(TAG_VORTEX_X, center.f_82479_);
        tag.m_128347_(TAG_VORTEX_Y, center.f_82480_);
        tag.m_128347_(TAG_VORTEX_Z, center.f_82481_);
        tag.m_128379_(TAG_IS_ACTIVE, true);
        // World time at activation; the bar and colour methods subtract it from the client level's
        // time to work out how long is left.
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_("IsLoganVortex", true);
        storePortalBasis(tag, placement);

        // Sync beam effect to all tracking clients
        if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer) {
            // The beam starts half a block in front of the eye along the look vector.
            Vec3 playerPos = player.m_20299_(1.0f).m_82549_(player.m_20154_().m_82490_(0.5));
            Vec3 vortexPos = center.m_82520_(0, 1, 0); // Target slightly above ground, matching spawn render anchor.
            ModNetworking.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                new LoganVortexBeamPacket(playerPos, vortexPos)
            );
        }

        // Play vortex opening sound at the vortex location
        if (level instanceof ServerLevel serverLevel) {
            // The sound plays at the block position holding the placement centre, at volume 3.0.
            BlockPos soundPos = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
            serverLevel.m_5594_(
                null,
                soundPos,
                ModSounds.VORTEX_OPEN.get(),
                SoundSource.BLOCKS,
                3.0f, // Volume
                1.0f  // Pitch
            );

            // Spawn preview Immersive Portal visual that grows before the physical spawn
            int rollDegrees = CustomTimerItem.getPortalRoll(stack);
            // The roll comes from CustomTimerItem.getPortalRoll on this stack and is applied to
            // the LOGAN target before the preview is spawned.
            com.melvelio.slidersmod.portal.VortexPortalTargets.ShowcaseTarget target =
                VortexImmersivePortalHelper.applyRollToTarget(VortexPortalTargets.LOGAN, rollDegrees);
            java.util.UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, target)
                .orElse(null);

            // Schedule physical vortex spawn after cinematic delay
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            // A random key per swing, so entries never collide; duplicates are kept out only by
            // onSwing's pending-spawn check.
            UUID spawnId = UUID.randomUUID();
            // Queued only inside this ServerLevel branch; outside it no preview is made and no
            // entity is ever spawned.
            scheduledSpawns.put(spawnId, new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId));
        }

        player.m_5661_(Component.m_237113_("§aVortex opening..."), true);
    }

    /**
     * Spawns scheduled vortex portals whose time has come and updates pending preview portals.
     */
    public static void tickScheduledSpawns(net.minecraft.server.level.ServerLevel level) {
        // Only the current time comes from the argument; every queued entry is checked and spawned
        // into its own stored level.
        long currentTime = level.m_46467_();
        // Removing through the iterator while looping is supported by the ConcurrentHashMap behind
        // scheduledSpawns.
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            long ticksLeft = spawn.spawnTime - currentTime;

            // With spawnTime 1020, the call at tick 1020 sees ticksLeft 0, spawns the entity and
            // drops the entry; a late call spawns it just the same.
            if (ticksLeft <= 0) {
                spawnVortex(spawn.level, spawn.placement, spawn.player, spawn.stack, spawn.previewPortalId);
                iterator.remove();
                continue;
            }

            // Until the entry is due, each call resizes and shows or hides the preview.
            if (spawn.previewPortalId != null && spawn.level instanceof ServerLevel serverLevel) {
                updatePreviewPortal(serverLevel, spawn, ticksLeft);
            }
        }
    }

    private static void spawnVortex(Level level, VortexPortalPlacement placement, Player player, ItemStack stack,
                                    @Nullable UUID previewPortalId) {
        // The entity sits one block above the placement centre, while its light anchor uses the
        // floored centre Y.
        Vec3 center = placement.center();

        // Summon the Vortex entity
        com.melvelio.slidersmod.entity.LoganVortexEntity vortex =
            new com.melvelio.slidersmod.entity.LoganVortexEntity(
                level, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, player.m_20148_(), stack
            );
        vortex.setLightAnchor(net.minecraft.core.BlockPos.m_274561_(center.f_82479_, Math.floor(center.f_82480_), center.f_82481_));
        level.m_7967_(vortex);

        // Register the vortex and its destination
        if (level instanceof ServerLevel serverLevel && vortex.getCachedDestination() != null) {
            com.melvelio.slidersmod.dimension.DimensionManager.RandomDestination dest = vortex.getCachedDestination();
            com.melvelio.slidersmod.system.VortexRegistry.registerVortex(
                net.minecraft.core.BlockPos.m_274561_(center.f_82479_, center.f_82480_ + 1.0, center.f_82481_),
                dest.dimension,
                dest.pos,
                serverLevel.m_46467_()
            );
        }

        // Attach Immersive Portal visual effect
        if (level instanceof ServerLevel serverLevel) {
            // The preview id, possibly null, is passed along so the helper sees the earlier
            // preview portal.
            VortexImmersivePortalHelper.attachVisuals(serverLevel, vortex, placement, previewPortalId);
        }
    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // A preview that no longer exists is skipped, and the entry still spawns when due.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        // With the 20-tick delay, ticksLeft runs 20 to 16 before growth starts, and for those
        // ticks the preview is held at size 0.05 and hidden.
        long growthTicks = 15L;

        if (ticksLeft > growthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, 0.05D);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // Growth progress counts from growthTicks ticks before spawn over
        // PORTAL_GROWTH_TOTAL_TICKS, clamped to 0..1. ticksLeft 15 gives 0, ticksLeft 10 gives
        // 0.5, and from ticksLeft 5 the portal is at full size until the entry spawns.
        int ticksSinceStart = (int) (growthTicks - ticksLeft);
        double progress = net.minecraft.util.Mth.m_14008_(ticksSinceStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0D, 1.0D);
        // Size is taken between these two values by the Mth helper according to progress, so
        // progress 0 starts at 0.05 and progress 1 reaches 3.0.
        double start = 0.05D;
        double end = 3.0D;
        double size = net.minecraft.util.Mth.m_14139_(progress, start, end);
        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, size);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        // Placement is chosen from three cases: a block hit, a near-level free shot snapped
        // upright, or a steep free shot facing along the look.
        Vec3 eyePos = player.m_20299_(1.0f);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));

        ClipContext context = new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult result = level.m_45547_(context);

        // Only a block hit within MAX_RAY_DISTANCE yields a placement marked true in its last
        // argument; both free-shot cases pass false.
        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();

            // Flips the face normal whenever it points back against the look direction, so on
            // every block hit the portal normal points the same way the player looks.
            if (normal.m_82526_(lookVec) < 0) {
                normal = normal.m_82490_(-1.0);
            }

            // The centre comes from the hit position moved toward the hit face, not from the exact
            // point the ray touched.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            // axisH is rebuilt from axisW and the normal after axisW was derived from it, so all
            // three axes come from the same normal.
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        // A free shot is centred DEFAULT_VORTEX_DISTANCE blocks from the eye along the look
        // vector.
        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));

        float pitch = player.m_146909_();
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (snapToVertical) {
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0, lookVec.f_82481_);
            // When the look vector has almost no horizontal part, a horizontal direction is
            // rebuilt from yaw using sine and cosine.
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRadians = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRadians), 0, Math.cos(yawRadians));
            }

            Vec3 normal = horizontal.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            // Falls back to WORLD_FORWARD when the axis from the normal and world up is too short
            // to normalize.
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(normal).m_82541_();

            // X and Z come from the 5-block point, but Y is fixed relative to the player rather
            // than following the look.
            Vec3 adjustedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);
            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        Vec3 normal = lookVec.m_82541_();
        // A steep free shot uses the player's own vector from m_20289_ as the preferred up, so the
        // portal's height axis follows the view.
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0f));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();

        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        // Starts from preferredUp taken relative to the normal, and each later step runs only if
        // the candidate so far is shorter than AXIS_EPSILON in squared length.
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            // A normal with Y magnitude below 0.9 tries world up next; a steeper normal tries
            // WORLD_FORWARD instead.
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9 ? WORLD_UP : WORLD_FORWARD;
            candidate = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }

        if (candidate.m_82556_() < AXIS_EPSILON) {
            // Last resorts built from the normal with WORLD_FORWARD and then with the x axis.
            candidate = normal.m_82537_(WORLD_FORWARD);
        }

        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(new Vec3(1, 0, 0));
        }

        Vec3 axisH = candidate.m_82541_();
        // Flips the axis when it points below world up, but not when the normal is nearly vertical
        // (Y magnitude 0.999 or more).
        if (axisH.m_82526_(WORLD_UP) < 0 && Math.abs(normal.f_82480_) < 0.999) {
            axisH = axisH.m_82490_(-1.0);
        }
        return axisH;
    }

    // --- Static Helper Methods ---

    /**
     * Get configured time in seconds.
     */
    public static long getConfiguredTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_CONFIGURED_TIME);
    }

    /**
     * Get activation time in game ticks.
     */
    public static long getActivationTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_ACTIVATION_TIME);
    }

    /**
     * Set configured time in seconds.
     */
    public static void setConfiguredTime(ItemStack stack, long seconds) {
        // The value is clamped by TimerUpgradeData for this stack before storing, so callers may
        // pass any number of seconds.
        long clamped = TimerUpgradeData.clampConfiguredSeconds(stack, seconds);
        stack.m_41784_().m_128356_(TAG_CONFIGURED_TIME, clamped);
    }

    /**
     * Check if timer is currently active (vortex open).
     */
    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_ACTIVE);
    }

    /**
     * Reset timer to inactive state.
     */
    public static void resetTimer(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Clears the active state and the return point, but not the vortex centre, IsForcedVortex
        // or IsLoganVortex.
        tag.m_128379_(TAG_IS_ACTIVE, false);
        tag.m_128473_(TAG_ACTIVATION_TIME);
        tag.m_128473_(TAG_RETURN_DIM);
        tag.m_128473_(TAG_RETURN_X);
        tag.m_128473_(TAG_RETURN_Y);
        tag.m_128473_(TAG_RETURN_Z);
        // The overheat flag is cleared only for a cooldown overheat, so a permanent overheat
        // survives the reset.
        if (tag.m_128471_("IsCooldownOverheat")) {
            setOverheated(stack, false);
        }
        // The cooldown keys go after the check above reads them, so the inventory tick has nothing
        // left to expire.
        tag.m_128473_("IsCooldownOverheat");
        tag.m_128473_("CooldownEndTime");
    }

    /**
     * Timer shows as durability bar when active OR overheated.
     */
    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // An overheated but inactive timer still shows a bar, drawn full in red by the width and
        // colour methods.
        return tag.m_128471_(TAG_IS_OVERHEATED) || tag.m_128471_(TAG_IS_ACTIVE);
    }

    /**
     * Calculate bar width representing time remaining.
     */
    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        // Width runs 0 to 13, and every case without enough data to compute returns a full bar.
        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 13; // Full bar when not active
        }

        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);

        if (configuredTime <= 0) {
            return 13;
        }

        Level level = getClientLevel();
        // Without a client level there is no time to compare against, so the bar stays full.
        if (level == null) return 13;

        long currentTime = level.m_46467_();
        // With 60 configured seconds, activation at tick 1000 and client time 1600: 600 ticks is
        // 30 s, leaving 30 s, ratio 0.5, and 0.5 × 13 = 6.5 rounds to 7.
        long elapsedTicks = currentTime - activationTime;
        // Integer division drops partial seconds, so 39 elapsed ticks still count as 1 s.
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;

        if (remainingSeconds <= 0) {
            return 0; // Empty bar when timer expires
        }

        float percentage = (float) remainingSeconds / (float) configuredTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0f)));
    }

    /**
     * Bar color: red when overheated, green when inactive, then green/yellow/red as the remaining time depletes.
     */
    @Override
    public int m_142159_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        // Red bar when overheated
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            return 0xFF0000; // Red
        }

        // The overheat check runs first, so an overheated timer is red whether or not it is
        // active.
        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 0x00FF00; // Green when not active (fully charged)
        }

        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);

        if (configuredTime <= 0) {
            return 0x00FF00;
        }

        Level level = getClientLevel();
        if (level == null) return 0x00FF00;

        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        long elapsedSeconds = elapsedTicks / 20;
        // Same remaining-time calculation as the width method, but without its zero check; a
        // negative remainder gives a negative ratio and so red.
        long remainingSeconds = configuredTime - elapsedSeconds;

        float percentage = (float) remainingSeconds / (float) configuredTime;
        // The limits are strict, so exactly half left is yellow and exactly a quarter left is red;
        // 20 of 60 seconds (0.33) is yellow.
        if (percentage > 0.5f) return 0x00FF00;
        if (percentage > 0.25f) return 0xFFFF00;
        return 0xFF0000;
    }

    @Nullable
    private Level getClientLevel() {
        // May be null, which every caller treats as having no time to compare.
        return ClientSideAccess.getClientLevel();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();

        // Show overheated/cooldown status prominently
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            tooltip.add(Component.m_237113_("§4§l  OVERHEATED  "));
            tooltip.add(Component.m_237113_("§cRepair with Phase Modulator"));

            // Remaining cooldown is shown only for a cooldown overheat; otherwise the permanent
            // line is added.
            if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
                // Show remaining cooldown time
                Level clientLevel = getClientLevel();
                if (clientLevel != null) {
                    long cooldownEndTime = tag.m_128454_("CooldownEndTime");
                    long currentTime = clientLevel.m_46467_();
                    long remainingTicks = cooldownEndTime - currentTime;

                    if (remainingTicks > 0) {
                        // Adding 19 before dividing rounds up, so 21 ticks show as 2 s and 20
                        // ticks as 1 s.
                        long remainingSeconds = (remainingTicks + 19) / 20; // Round up
                        tooltip.add(Component.m_237113_("§6  Cooldown: " + formatTime(remainingSeconds)));
                    } else {
                        tooltip.add(Component.m_237113_("§6  Cooldown expiring soon..."));
                    }
                } else {
                    tooltip.add(Component.m_237113_("§6  Temporary cooldown active"));
                }
            } else {
                tooltip.add(Component.m_237113_("§c(Permanent - requires Phase Modulator)"));
            }

            tooltip.add(Component.m_237113_("")); // Empty line for spacing
        }

        // Show configured duration
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        // The same zero test onSwing uses to refuse a swing, so "Not configured" matches a timer
        // that will not open.
        if (configuredTime > 0) {
            tooltip.add(Component.m_237113_("§7Duration: " + formatTime(configuredTime)));
        } else {
            tooltip.add(Component.m_237113_("§7Not configured"));
        }

        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            tooltip.add(Component.m_237113_("§c  Active"));
        }
    }

    private String formatTime(long totalSeconds) {
        // Hours are taken modulo a day, so whole days never show: 3725 gives 01h 02m 05s, but
        // 90000 gives 01h 00m 00s.
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        // Leading zero units are omitted, so 45 gives 45s and 60 gives 01m 00s.
        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
