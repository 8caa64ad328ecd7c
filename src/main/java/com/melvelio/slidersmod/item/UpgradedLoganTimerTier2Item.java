/*
 * Implements a tier-two timer item whose state lives in the stack's CompoundTag: configured target
 * X/Z and duration, an active flag with its activation time, return and vortex coordinates, and an
 * overheat flag. On the client, m_7203_ opens the configuration screen. onSwing checks that state
 * in order, then hands off to ForceVortexManager, refuses, or resets the timer and calls
 * openNormalVortex. openNormalVortex computes a portal placement from the player's view, records
 * return and vortex data, sends a beam packet, plays a sound, spawns a preview portal and queues a
 * ScheduledVortexSpawn in the shared static map. tickScheduledSpawns grows each preview and, once
 * its tick is reached, spawns the LoganVortexEntity and attaches the visuals, while the bar
 * overrides turn remaining time into a width and a colour.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.entity.LoganVortexEntity;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.util.ClientSideAccess;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/**
 * The only state outside each stack's tag is the static scheduledSpawns map; every per-item value
 * is read and written under the keys below, so any code using the same keys sees the same data.
 */
public class UpgradedLoganTimerTier2Item extends TimerItemBase {
    
    /**
     * setConfiguredX/Z are given ints, while setConfiguredTime stores a long count of seconds
     * under the time key.
     */
    private static final String TAG_CONFIGURED_X = "ConfiguredX";
    private static final String TAG_CONFIGURED_Z = "ConfiguredZ";
    private static final String TAG_CONFIGURED_TIME = "ConfiguredTime";
    private static final String TAG_IS_ACTIVE = "IsActive";
    private static final String TAG_ACTIVATION_TIME = "ActivationTime";
    /**
     * The return keys hold where a trip leads back to; onSwing compares the player's dimension and
     * position with them to decide whether the player stands at the origin.
     */
    private static final String TAG_RETURN_DIM = "ReturnDimension";
    private static final String TAG_RETURN_X = "ReturnX";
    private static final String TAG_RETURN_Y = "ReturnY";
    private static final String TAG_RETURN_Z = "ReturnZ";
    /**
     * The vortex keys record the centre of the last placement and are written together with the
     * return point in openNormalVortex.
     */
    private static final String TAG_VORTEX_X = "VortexX";
    private static final String TAG_VORTEX_Y = "VortexY";
    private static final String TAG_VORTEX_Z = "VortexZ";
    private static final String TAG_IS_OVERHEATED = "IsOverheated";

    /**
     * Passed unchanged to each LoganVortexEntity as its last constructor argument.
     */
    private static final int PRECISION_RANGE = 1200;
    /**
     * Delay between a swing and the real vortex spawn: a swing at tick 1000 spawns at tick 1020,
     * and updatePreviewPortal keeps the preview hidden while more than 15 ticks remain.
     */
    private static final int PORTAL_DELAY_TICKS = 20;
    /**
     * Divisor that turns ticks since growth began into the progress value in updatePreviewPortal.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * Length of the view ray; a block farther than 7 blocks is not hit, and the free-shot
     * placement is used instead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0D;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0D;
    /**
     * A candidate axis whose m_82556_ value falls below this threshold is treated as degenerate
     * and replaced by a fallback.
     */
    private static final double AXIS_EPSILON = 1.0E-4D;
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0D, 0.0D, 1.0D);
    
    // Free-shot configuration: if player's pitch is between these values, vortex spawns vertically
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0f;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0f;
    /**
     * Height added to the player's m_20182_ y, not the eye height, for the centre of a vertically
     * snapped free-shot portal.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;

    /**
     * Pending spawns for all players and levels, each keyed by a fresh random UUID per swing, so
     * one player can queue several. Entries leave only when tickScheduledSpawns reaches their
     * time, and ConcurrentHashMap lets that iteration run while new entries are added.
     */
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();

    /**
     * Holds what a swing needs to finish later: the spawn tick, the level to spawn in, the
     * placement, the owning player, the stack whose configured X/Z the vortex receives, and the
     * preview portal to grow and hand over, which is null when none was created.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    public UpgradedLoganTimerTier2Item(Item.Properties properties) {
        super(properties);
    }
    
    /**
     * Writes true for the overheated case; for false it calls a different tag method on the same
     * key. Both repairOverheat and the cooldown expiry in m_6883_ use it.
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
     * This same flag stops onSwing and makes the bar visible and red.
     */
    public static boolean isOverheated(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_OVERHEATED);
    }
    
    /**
     * Clears the overheat flag without touching the cooldown keys that m_6883_ watches.
     */
    public static void repairOverheat(ItemStack stack) {
        setOverheated(stack, false);
    }
    
    /**
     * Opens the configuration screen only when level.f_46443_ is true. DistExecutor ensures the
     * client-only opener is reached only on the client distribution, and the other side does
     * nothing. Both sides return the held stack through m_19090_.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> 
                ClientScreenOpener.openUpgradedLoganTier2Config(stack)
            );
        }
        
        return InteractionResultHolder.m_19090_(stack);
    }
    
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // The cooldown is ended on the server side only.
        if (level.f_46443_) return;
        
        CompoundTag tag = stack.m_41784_();
        // Both "IsCooldownOverheat" being true and a "CooldownEndTime" key are required; otherwise
        // nothing happens on this call.
        if (!tag.m_128471_("IsCooldownOverheat") || !tag.m_128441_("CooldownEndTime")) {
            return;
        }
        
        long cooldownEndTime = tag.m_128454_("CooldownEndTime");
        long currentTime = level.m_46467_();
        
        // The cooldown ends once the level's m_46467_ value reaches the stored end time. For
        // example, an end time of 5000 ends on the first call where the value is 5000 or more.
        // Clearing both cooldown keys makes later calls return at the first check.
        if (currentTime >= cooldownEndTime) {
            setOverheated(stack, false);
            tag.m_128473_("CooldownEndTime");
            tag.m_128473_("IsCooldownOverheat");
            
            // Only server players get the action-bar message; other holders still have the
            // cooldown cleared and logged.
            if (entity instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                serverPlayer.m_5661_(Component.m_237113_("§aTimer cooldown complete!"), true);
            }
            
            SlidersMod.LOGGER.info("Timer cooldown expired for player {}", entity.m_7755_().getString());
        }
    }

    /**
     * Entry point for a swing with the timer. The checks run in a fixed order (overheat, then
     * configuration, then active state), and only a run that passes them reaches openNormalVortex.
     * Nothing happens when level.f_46443_ is true.
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.f_46443_) return;
        
        CompoundTag tag = stack.m_41784_();
        
        // Vérifie si le timer est surchauffé
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            player.m_5661_(Component.m_237113_("§cTimer overheated! Repair with Phase Modulator"), true);
            return;
        }
        
        
        // Vérifie si le timer est configuré
        long configuredX = tag.m_128451_(TAG_CONFIGURED_X);
        long configuredZ = tag.m_128451_(TAG_CONFIGURED_Z);
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        
        // A configured time of 0 is the only "not configured" test; zero target coordinates are
        // accepted.
        if (configuredTime == 0) {
            player.m_5661_(Component.m_237113_("§cTimer not configured! Right-click to set coordinates and duration."), true);
            return;
        }
        
        // While active, the outcome depends on where the player stands relative to the stored
        // return point.
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            String returnDim = tag.m_128461_(TAG_RETURN_DIM);
            String currentDim = level.m_46472_().m_135782_().toString();
            double returnX = tag.m_128459_(TAG_RETURN_X);
            double returnY = tag.m_128459_(TAG_RETURN_Y);
            double returnZ = tag.m_128459_(TAG_RETURN_Z);
            
            double currentX = player.m_20185_();
            double currentY = player.m_20186_();
            double currentZ = player.m_20189_();
            
            // Squared distance to the return point. The cutoff of 2500 equals 50 blocks, so a
            // player 30 blocks away in x and 40 in z (900 + 1600 = 2500) already counts as away.
            double distanceSq = Math.pow(currentX - returnX, 2) + Math.pow(currentY - returnY, 2) + Math.pow(currentZ - returnZ, 2);
            boolean atOriginPosition = distanceSq < 2500;
            boolean inOriginDimension = returnDim.equals(currentDim);
            // Both conditions must hold, so the same coordinates in another dimension count as
            // away from origin.
            boolean trulyAtOrigin = inOriginDimension && atOriginPosition;
            
            if (!trulyAtOrigin) {
                SlidersMod.LOGGER.info("Player NOT at origin: dim match={}, distance={} blocks", inOriginDimension, Math.sqrt(distanceSq));
                
                // Away from origin, any LoganVortexEntity within 20 blocks prevents a forced
                // vortex, so the arrival vortex has to be gone first.
                if (hasActiveVortexNearby(player)) {
                    player.m_5661_(Component.m_237113_("§cWait for the arrival vortex to close before forcing a new one."), true);
                    return;
                }
                
                // Notify forced timer swing while the timer is active but away from origin
                if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    // The slot is found by identity; when the stack is in none of the searched
                    // slots, the forced-vortex handler is skipped without a message.
                    int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                    if (slotIndex >= 0) {
                        com.melvelio.slidersmod.system.ForceVortexManager.handleTimerSwingWhileActive(serverPlayer, stack, slotIndex);
                    }
                }
                return;
            }
            
            // At origin, a live vortex nearby or a queued spawn for this player means the previous
            // swing is still in progress. Otherwise the active flag is stale, and it is reset so
            // that a new vortex can open.
            if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                player.m_5661_(Component.m_237113_("§cTimer already active! Wait for the vortex to close or traverse it."), true);
                return;
            }
            
            SlidersMod.LOGGER.info("Vortex closed without traversal in origin, resetting timer");
            resetTimer(stack);
        }
        
        // Reached when the timer was not active or after a stale active state was reset.
        openNormalVortex(player, stack, level);
    }
    
    /**
     * Compares with == so that only the exact stack instance matches, not an equal one. Indices in
     * f_35974_ are returned as they are, a match in the first element of f_35976_ returns 40, and
     * no match returns -1.
     */
    private static int findTimerSlotIndex(net.minecraft.world.entity.player.Player player, ItemStack targetStack) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            net.minecraft.world.item.ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack == targetStack) return i;
        }
        if (player.m_150109_().f_35976_.get(0) == targetStack) return 40;
        return -1;
    }
    
    /**
     * Searches a 40-block cube centred on the player (20 in each direction) for LoganVortexEntity
     * instances. A vortex's owner is not checked, so another player's vortex also counts. A level
     * that is not a ServerLevel gives false.
     */
    private static boolean hasActiveVortexNearby(Player player) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            net.minecraft.world.phys.AABB searchBounds = new net.minecraft.world.phys.AABB(
                player.m_20185_() - 20, player.m_20186_() - 20, player.m_20189_() - 20,
                player.m_20185_() + 20, player.m_20186_() + 20, player.m_20189_() + 20
            );
            
            java.util.List<LoganVortexEntity> nearbyVortexes = serverLevel.m_45976_(LoganVortexEntity.class, searchBounds);
            return !nearbyVortexes.isEmpty();
        }
        return false;
    }

    /**
     * Called from onSwing after its checks. It writes the return and vortex keys and marks the
     * timer active, then on a server level starts the delayed spawn.
     */
    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        
        // A null placement aborts before any tag is written.
        if (placement == null) {
            player.m_5661_(Component.m_237115_("message.slidersmod.timer.cannot_open").m_130940_(ChatFormatting.RED), true);
            return;
        }
        
        Vec3 center = placement.center();
        // The return dimension is the level the swing happened in, unless a forced vortex finds
        // a random return point below.
        tag.m_128359_(TAG_RETURN_DIM, level.m_46472_().m_135782_().toString());
        
        // "IsForcedVortex" is only read here; this method neither sets nor clears it.
        boolean isForcedVortex = tag.m_128471_("IsForcedVortex");
        
        if (isForcedVortex && level instanceof ServerLevel serverLevel) {
            java.util.Random random = new java.util.Random();
            // Each axis gets a value from -750000 to 749999.
            int randomX = random.nextInt(1500000) - 750000;
            int randomZ = random.nextInt(1500000) - 750000;
            
            BlockPos randomPos = com.melvelio.slidersmod.dimension.DimensionManager.findSafeSpawnLocation(
                serverLevel.m_7654_().m_129880_(Level.f_46428_),
                randomX,
                randomZ
            );
            
            // On success, the return point moves to the level keyed by Level.f_46428_, offset by
            // 0.5 in x and z. On failure, the return dimension stays the current one and the
            // vortex centre is used as the return point.
            if (randomPos != null) {
                tag.m_128359_(TAG_RETURN_DIM, Level.f_46428_.m_135782_().toString());
                tag.m_128347_(TAG_RETURN_X, randomPos.m_123341_() + 0.5D);
                tag.m_128347_(TAG_RETURN_Y, randomPos.m_123342_());
                tag.m_128347_(TAG_RETURN_Z, randomPos.m_123343_() + 0.5D);
            } else {
                tag.m_128347_(TAG_RETURN_X, center.f_82479_);
                tag.m_128347_(TAG_RETURN_Y, center.f_82480_);
                tag.m_128347_(TAG_RETURN_Z, center.f_82481_);
                SlidersMod.LOGGER.warn("Failed to generate random position, using player position");
            }
        } else {
            tag.m_128347_(TAG_RETURN_X, center.f_82479_);
            tag.m_128347_(TAG_RETURN_Y, center.f_82480_);
            tag.m_128347_(TAG_RETURN_Z, center.f_82481_);
        }
        
        // The vortex keys always hold the placement centre, even when the return point was
        // randomised.
        tag.m_128347_(TAG_VORTEX_X, center.f_82479_);
        tag.m_128347_(TAG_VORTEX_Y, center.f_82480_);
        tag.m_128347_(TAG_VORTEX_Z, center.f_82481_);
        tag.m_128379_(TAG_IS_ACTIVE, true);
        // The activation time is the swing tick, 20 ticks before the vortex entity exists; the bar
        // methods count elapsed time from this value.
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_("IsLoganVortex", true);
        
        storePortalBasis(tag, placement);

        if (level instanceof ServerLevel serverLevel && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            // The beam starts half a look vector ahead of the eye position and ends at the
            // placement centre. It is sent to the player and to everyone tracking them.
            Vec3 playerPos = player.m_20299_(1.0f).m_82549_(player.m_20154_().m_82490_(0.5));
            Vec3 vortexPos = placement.center();
            
            com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                new com.melvelio.slidersmod.network.LoganVortexBeamPacket(playerPos, vortexPos)
            );
        }
        
        if (level instanceof ServerLevel serverLevel) {
            BlockPos soundPos = BlockPos.m_274446_(placement.center());
            serverLevel.m_5594_(
                null,
                soundPos,
                com.melvelio.slidersmod.init.ModSounds.VORTEX_OPEN.get(),
                net.minecraft.sounds.SoundSource.BLOCKS,
                3.0F,
                1.0F
            );
            
            // When no preview portal id comes back, the schedule holds null and the preview growth
            // is skipped for that spawn.
            UUID previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(
                serverLevel,
                placement,
                VortexPortalTargets.LOGAN
            ).orElse(null);
            
            // The spawn tick is PORTAL_DELAY_TICKS after this level's current m_46467_ value.
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, serverLevel, placement, player, stack, previewPortalId));
        }
        
        player.m_5661_(Component.m_237113_("§aVortex opening..."), true);
    }

    /**
     * The level passed in supplies only the current time, while each spawn is created in the level
     * it stored, so every queued spawn is judged against this level's clock.
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        long currentTime = level.m_46467_();
        
        var iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            
            long ticksLeft = spawn.spawnTime - currentTime;
            
            // A ticksLeft of zero or less spawns the vortex and removes the entry through the
            // iterator. A spawn time of 1020 fires at 1020, or at the first later call if ticks
            // were missed.
            if (ticksLeft <= 0) {
                spawnVortex(spawn.level, spawn);
                iterator.remove();
            } else if (spawn.previewPortalId != null) {
                // Otherwise the preview is updated, but only when a preview id exists.
                updatePreviewPortal(spawn.level, spawn, ticksLeft);
            }
        }
    }

    /**
     * The vortex sits one block above the placement centre and receives the player's m_20148_
     * value, the stored stack, its configured X/Z and PRECISION_RANGE. The preview portal id is
     * then passed to attachVisuals together with it.
     */
    private static void spawnVortex(ServerLevel level, ScheduledVortexSpawn spawn) {
        Vec3 center = spawn.placement.center();
        ItemStack stack = spawn.stack;
        
        // The target coordinates are read from the stack stored in the schedule, not from whatever
        // the player holds at spawn time.
        int targetX = stack.m_41784_().m_128451_(TAG_CONFIGURED_X);
        int targetZ = stack.m_41784_().m_128451_(TAG_CONFIGURED_Z);

        LoganVortexEntity vortex = new LoganVortexEntity(
                level, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_,
                spawn.player.m_20148_(),
                stack, targetX, targetZ,
                PRECISION_RANGE
        );
        level.m_7967_(vortex);
        
        VortexImmersivePortalHelper.attachVisuals(level, vortex, spawn.placement, spawn.previewPortalId);
    }

    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // An invalid preview portal is left untouched.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }
        
        long growthStart = 15L;
        // With the 20-tick delay, ticksLeft from 20 down to 16 keeps the portal hidden at size
        // 0.05. From 15 ticks on, it is shown and given a size worked out from progress with the
        // bounds 0.05 and 3.0.
        if (ticksLeft > growthStart) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, 0.05);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
        } else {
            // ticksSinceStart is growthStart minus ticksLeft. With 15 ticks left that gives 0, and
            // with 5 ticks left it gives 10. Divided by PORTAL_GROWTH_TOTAL_TICKS (10), that is
            // full size before spawn.
            int ticksSinceStart = (int) (growthStart - ticksLeft);
            // ticksSinceStart keeps rising past 10 for the last 5 ticks (up to 14), so the bounds
            // 0.0 and 1.0 passed here apply to progress from then on.
            double progress = net.minecraft.util.Mth.m_14008_((double) ticksSinceStart / PORTAL_GROWTH_TOTAL_TICKS, 0.0, 1.0);
            double size = net.minecraft.util.Mth.m_14139_(progress, 0.05, 3.0);
            
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, size);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
        }
    }

    public static long getConfiguredX(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_CONFIGURED_X);
    }

    public static long getConfiguredZ(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_CONFIGURED_Z);
    }

    public static void setConfiguredX(ItemStack stack, int x) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_X, x);
    }

    public static void setConfiguredZ(ItemStack stack, int z) {
        stack.m_41784_().m_128405_(TAG_CONFIGURED_Z, z);
    }

    public static long getConfiguredTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_CONFIGURED_TIME);
    }

    /**
     * TimerUpgradeData.clampConfiguredSeconds limits the duration for this stack before it is
     * stored, so the stored value can differ from the requested seconds.
     */
    public static void setConfiguredTime(ItemStack stack, long seconds) {
        long clamped = TimerUpgradeData.clampConfiguredSeconds(stack, seconds);
        stack.m_41784_().m_128356_(TAG_CONFIGURED_TIME, clamped);
    }

    public static long getActivationTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_ACTIVATION_TIME);
    }

    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_ACTIVE);
    }

    /**
     * Changes only the active flag, activation time and return dimension. The configured values
     * and the stored return and vortex coordinates stay, so the next swing reuses the
     * configuration.
     */
    public static void resetTimer(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_IS_ACTIVE, false);
        tag.m_128473_(TAG_ACTIVATION_TIME);
        tag.m_128473_(TAG_RETURN_DIM);
    }

    /**
     * Handles three cases: a block hit within MAX_RAY_DISTANCE, a free shot snapped upright when
     * the pitch lies in the configured range, and a free shot facing along the view. Only the
     * block-hit case passes true as the last placement argument.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0f);
        Vec3 lookVec = player.m_20154_().m_82541_();
        // The ray runs from the eye along the normalised look vector, colliding with block
        // colliders and ignoring fluids.
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));
        
        ClipContext context = new ClipContext(
                eyePos, endPos,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        );
        
        BlockHitResult result = level.m_45547_(context);
        
        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();
            
            // The face normal is flipped when its m_82526_ with lookVec is negative, so every
            // block-hit normal ends on the same side as the look direction.
            if (normal.m_82526_(lookVec) < 0.0D) {
                normal = normal.m_82490_(-1.0D);
            }
            
            // The centre is derived from the hit block shifted by the hit face, not from the exact
            // hit point.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            // axisH is rebuilt from axisW and normal after resolveAxisH, so the final height axis
            // comes from the width axis and the normal.
            axisH = axisW.m_82537_(normal).m_82541_();
            
            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }
        
        // In a free shot, the centre lies DEFAULT_VORTEX_DISTANCE (5) along the look vector from
        // the eye.
        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));

        float pitch = player.m_146909_();
        // The range is inclusive at both ends: a pitch of -15 or 20 snaps upright, while -16 or 21
        // does not.
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (snapToVertical) {
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0.0D, lookVec.f_82481_);
            // When the look vector has almost no horizontal part, the yaw rebuilds one. Yaw 0
            // gives (0, 0, 1), and yaw 90 gives (-1, 0, 0).
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
            }

            Vec3 normal = horizontal.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            
            // A degenerate width axis falls back to WORLD_FORWARD.
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            
            axisH = axisW.m_82537_(normal).m_82541_();
            
            // The horizontal position stays the look-based centre, and only the height is
            // replaced. A player at y 64 gets a centre at 66.2.
            Vec3 adjustedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);
            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        Vec3 normal = lookVec.m_82541_();
        // Otherwise the portal faces along the view, with the player's m_20289_ vector as the
        // preferred up direction.
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0f));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();
        
        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    /**
     * Builds a height candidate from preferredUp adjusted by normal. Whenever the candidate is
     * degenerate, it tries in turn WORLD_UP or WORLD_FORWARD adjusted the same way, then normal
     * combined with WORLD_FORWARD, then normal combined with the x axis.
     */
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        
        if (candidate.m_82556_() < AXIS_EPSILON) {
            // WORLD_UP is used unless the normal is steep (absolute y of 0.9 or more). For
            // example, a normal with y 0.95 falls back to WORLD_FORWARD.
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
        
        // The axis is flipped when its m_82526_ with WORLD_UP is negative. Near-vertical normals
        // (absolute y of 0.999 or more) keep the sign as found.
        if (axisH.m_82526_(WORLD_UP) < 0.0D && Math.abs(normal.f_82480_) < 0.999D) {
            axisH = axisH.m_82490_(-1.0D);
        }
        
        return axisH;
    }
    
    /**
     * The bar shows while overheated or active.
     */
    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128471_(TAG_IS_OVERHEATED) || tag.m_128471_(TAG_IS_ACTIVE);
    }

    /**
     * Returns a width from 0 to 13 from the remaining seconds. An inactive timer, a non-positive
     * configured time or a missing client level gives the full 13.
     */
    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_(TAG_IS_ACTIVE)) return 13;

        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        
        if (configuredTime <= 0) return 13;

        Level level = getClientLevel();
        if (level == null) return 13;
        
        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        // Integer division truncates, so 39 elapsed ticks count as 1 second.
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        
        if (remainingSeconds <= 0) return 0;
        
        float percentage = (float) remainingSeconds / configuredTime;
        // Example: with 60 configured seconds and 600 elapsed ticks, 30 seconds remain; 0.5 of 13
        // is 6.5, which rounds to 7.
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0F)));
    }
    
    @Override
    public int m_142159_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        
        // Overheat takes priority over the active state; the returned values are RGB colours.
        if (tag.m_128471_(TAG_IS_OVERHEATED)) return 0xFF0000;
        
        if (!tag.m_128471_(TAG_IS_ACTIVE)) return 0x00FF00;

        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        
        if (configuredTime <= 0) return 0x00FF00;

        Level level = getClientLevel();
        if (level == null) return 0x00FF00; // Sécurité anti-crash
        
        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        
        // Above half remaining gives green, above a quarter gives yellow, and anything else gives
        // red, including a negative remainder after expiry. Exactly 30 of 60 seconds is 0.5 and is
        // already yellow.
        float percentage = (float) remainingSeconds / configuredTime;
        
        if (percentage > 0.5F) return 0x00FF00;
        if (percentage > 0.25F) return 0xFFFF00;
        return 0xFF0000;
    }
    
    /**
     * Delegates to ClientSideAccess; the result may be null, and both bar methods check for that.
     */
    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }
    
    /**
     * Splits seconds into hours, minutes and seconds, leaving out leading zero units. 3725 gives
     * "01h 02m 05s", 125 gives "02m 05s" and 0 gives "00s".
     */
    private String formatTime(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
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
