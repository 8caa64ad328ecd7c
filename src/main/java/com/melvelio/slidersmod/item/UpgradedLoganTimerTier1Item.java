/*
 * Lets a player open a Logan vortex with a configured timer item and later return through it,
 * keeping the timer's whole state in the stack's compound tag under the keys declared below. A
 * swing goes through onSwing, which either opens a new vortex or, while the timer is active, hands
 * off to ForceVortexManager or resets the timer. Opening computes a portal placement from a ray or
 * the look direction, writes return and vortex data to the tag, spawns a preview portal and queues
 * the real vortex in the static scheduledSpawns map. tickScheduledSpawns must be called repeatedly
 * to grow the preview and, once the delay has passed, spawn the LoganVortexEntity. The
 * durability-bar overrides read the same tag on the client to show the remaining time.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.LoganVortexEntity;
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
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

// Item definition for Upgraded Logan Timer Tier 1.
public class UpgradedLoganTimerTier1Item extends TimerItemBase {

    // NBT keys
    private static final String TAG_CONFIGURED_X = "ConfiguredX";
    private static final String TAG_CONFIGURED_Z = "ConfiguredZ";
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
    private static final String TAG_IS_OVERHEATED = "IsOverheated";

    /**
     * Passed to LoganVortexEntity as its precision range. PORTAL_DELAY_TICKS is the gap between
     * opening and the real spawn, and PORTAL_GROWTH_TOTAL_TICKS is how many ticks the preview
     * takes to grow to full size.
     */
    private static final int PRECISION_RANGE = 3000;
    private static final int PORTAL_DELAY_TICKS = 20;
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * MAX_RAY_DISTANCE limits the block raycast. DEFAULT_VORTEX_DISTANCE is how far along the look
     * vector a free-standing vortex is placed when that ray hits nothing.
     */
    private static final double MAX_RAY_DISTANCE = 7.0D;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0D;
    /**
     * Any vector whose squared length is below this is treated as degenerate, and the axis code
     * falls back to another reference axis.
     */
    private static final double AXIS_EPSILON = 1.0E-4D;
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * Pitch window, in degrees, inside which a free shot snaps to an upright portal. For example,
     * a pitch of 10 snaps, while -30 or 45 falls through to a portal facing straight along the
     * look vector.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;

    // Scheduled vortex spawns (UUID -> Spawn data)
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();

    /**
     * One queued vortex: the game time at which it spawns, where and how it is oriented, who
     * opened it, the timer stack it reads its target from, and the preview portal to grow
     * meanwhile.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        /**
         * Null when the preview helper returned no portal. In that case tickScheduledSpawns skips
         * preview updates and only waits for spawnTime.
         */
        @Nullable
        final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime, ServerLevel level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    public UpgradedLoganTimerTier1Item(Item.Properties properties) {
        super(properties);
    }

    // Sets the overheated state for this timer.
    public static void setOverheated(ItemStack stack, boolean overheated) {
        // Turning overheating off removes the key instead of storing false. Reads of a missing
        // boolean key in the getters and swing handler then see false.
        CompoundTag tag = stack.m_41784_();
        if (overheated) {
            tag.m_128379_(TAG_IS_OVERHEATED, true);
        } else {
            tag.m_128473_(TAG_IS_OVERHEATED);
        }
    }

    // Returns true if this timer is overheated.
    public static boolean isOverheated(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_OVERHEATED);
    }

    // Repairs the overheated state. :3
    public static void repairOverheat(ItemStack stack) {
        setOverheated(stack, false);
    }

    // Right-click opens the configuration GUI. :3
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The screen is opened through DistExecutor on the client distribution only. The stack is
        // returned unchanged as the result, so using the item never consumes or alters it here.
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientScreenOpener.openUpgradedLoganTier1Config(stack));
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    // Inventory tick: handle cooldown overheat recovery. :3
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Cooldown recovery runs only on the logical side that skips this early return. It relies
        // on IsCooldownOverheat and CooldownEndTime being written by other code. When the level's
        // game time reaches CooldownEndTime, both keys and the overheat flag are cleared, and a
        // ServerPlayer holder gets an action-bar notice.
        if (level.f_46443_) return;
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
            long cooldownEndTime = tag.m_128454_("CooldownEndTime");
            long currentTime = level.m_46467_();
            if (currentTime >= cooldownEndTime) {
                setOverheated(stack, false);
                tag.m_128473_("CooldownEndTime");
                tag.m_128473_("IsCooldownOverheat");
                if (entity instanceof ServerPlayer) {
                    ServerPlayer serverPlayer = (ServerPlayer) entity;
                    serverPlayer.m_5661_(Component.m_237113_("§aTimer cooldown complete!"), true);
                }
                SlidersMod.LOGGER.info("Timer cooldown expired for player {}", entity.m_7755_().getString());
            }
        }
    }

    // Main swing handler. :3
    public static void onSwing(Player player, ItemStack stack, Level level) {
        // Checks run in order: overheated stacks refuse, then a ConfiguredTime of 0 means
        // unconfigured and refuses, then an active timer is routed by where the player stands.
        // Only an inactive timer, or an active one reset at its origin, reaches openNormalVortex.
        if (level.f_46443_) return;
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            player.m_5661_(Component.m_237113_("§cTimer overheated! Repair with Phase Modulator"), true);
            return;
        }
        tag.m_128451_(TAG_CONFIGURED_X);
        tag.m_128451_(TAG_CONFIGURED_Z);
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        if (configuredTime == 0) {
            player.m_5661_(Component.m_237113_("§cTimer not configured! Right-click to set coordinates and duration."), true);
            return;
        }
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            String returnDim = tag.m_128461_(TAG_RETURN_DIM);
            String currentDim = level.m_46472_().m_135782_().toString();
            double returnX = tag.m_128459_(TAG_RETURN_X);
            double returnY = tag.m_128459_(TAG_RETURN_Y);
            double returnZ = tag.m_128459_(TAG_RETURN_Z);
            double currentX = player.m_20185_();
            double currentY = player.m_20186_();
            double currentZ = player.m_20189_();
            // Squared distance to the stored return point, compared against 2500, which is 50
            // blocks squared. For example, a player 30 blocks off in X and 40 in Z gives 900 +
            // 1600 = 2500, which is not below 2500, so they count as away from origin.
            double distanceSq = Math.pow(currentX - returnX, 2) + Math.pow(currentY - returnY, 2) + Math.pow(currentZ - returnZ, 2);
            boolean atOriginPosition = distanceSq < 2500.0D;
            boolean inOriginDimension = returnDim.equals(currentDim);
            boolean trulyAtOrigin = inOriginDimension && atOriginPosition;
            if (!trulyAtOrigin) {
                SlidersMod.LOGGER.info("Player NOT at origin: dim match={}, distance={} blocks", inOriginDimension, Math.sqrt(distanceSq));
                // Away from origin, a forced vortex is refused while any LoganVortexEntity is
                // within the 20-block box. Otherwise ForceVortexManager needs the slot index, so
                // nothing happens if the stack is not found in the searched slots.
                if (hasActiveVortexNearby(player)) {
                    player.m_5661_(Component.m_237113_("§cWait for the arrival vortex to close before forcing a new one."), true);
                    return;
                }
                if (player instanceof ServerPlayer) {
                    ServerPlayer serverPlayer = (ServerPlayer) player;
                    int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                    if (slotIndex >= 0) {
                        ForceVortexManager.handleTimerSwingWhileActive(serverPlayer, stack, slotIndex);
                    }
                }
                return;
            }
            // At the origin, a live nearby vortex or a still-pending scheduled spawn for this
            // player means the last opening has not finished. The pending check receives the map
            // values and a lambda pulling each spawn's player.
            if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                player.m_5661_(Component.m_237113_("§cTimer already active! Wait for the vortex to close or traverse it."), true);
                return;
            }
            SlidersMod.LOGGER.info("Vortex closed without traversal in origin, resetting timer");
            // Reaching here means the player is back at origin with no vortex around, so the
            // active state is cleared and a fresh vortex opens straight after.
            resetTimer(stack);
        }
        openNormalVortex(player, stack, level);
    }

    // Finds the slot index of the timer item in player's inventory.
    private static int findTimerSlotIndex(Player player, ItemStack targetStack) {
        // Matches by reference with ==, not by item equality, so only this exact stack instance is
        // found. Main-list slots return their list index; a match in the first entry of the second
        // list checked is reported as slot 40; anything else yields -1.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack == targetStack) return i;
        }
        if (player.m_150109_().f_35976_.get(0) == targetStack) {
            return 40;
        }
        return -1;
    }

    // Checks if there is an active vortex nearby for this player.
    private static boolean hasActiveVortexNearby(Player player) {
        if (player.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) player.m_9236_();
            // Axis-aligned box extending 20 blocks each way from the player's position. Any
            // LoganVortexEntity inside it counts, whoever opened it.
            AABB searchBounds = new AABB(player.m_20185_() - 20.0D, player.m_20186_() - 20.0D, player.m_20189_() - 20.0D, player.m_20185_() + 20.0D, player.m_20186_() + 20.0D, player.m_20189_() + 20.0D);
            List<LoganVortexEntity> nearbyVortexes = serverLevel.m_45976_(LoganVortexEntity.class, searchBounds);
            return !nearbyVortexes.isEmpty();
        }
        return false;
    }

    // Opens a vortex in front of the player and schedules its spawn. :3
    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        // A null placement makes the player see the translatable cannot_open message in red, and
        // no tag changes are made.
        if (placement == null) {
            player.m_5661_(Component.m_237115_("message.slidersmod.timer.cannot_open").m_130940_(ChatFormatting.RED), true);
            return;
        }
        Vec3 center = placement.center();
        tag.m_128359_(TAG_RETURN_DIM, level.m_46472_().m_135782_().toString());
        // For a forced vortex the return point becomes a random column in the fixed level
        // f_46428_. nextInt(1500000) - 750000 gives X and Z from -750000 to 749999. If
        // DimensionManager finds no safe spot, the return point falls back to the vortex center
        // while ReturnDimension stays the current level.
        boolean isForcedVortex = tag.m_128471_("IsForcedVortex");
        if (isForcedVortex && level instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) level;
            Random random = new Random();
            int randomX = random.nextInt(1500000) - 750000;
            int randomZ = random.nextInt(1500000) - 750000;
            BlockPos randomPos = DimensionManager.findSafeSpawnLocation(serverLevel.m_7654_().m_129880_(Level.f_46428_), randomX, randomZ);
            if (randomPos != null) {
                tag.m_128359_(TAG_RETURN_DIM, Level.f_46428_.m_135782_().toString());
                // Block coordinates are offset by 0.5 on X and Z to land on the block's center; Y
                // is kept as the block's own Y.
                tag.m_128347_(TAG_RETURN_X, (double) randomPos.m_123341_() + 0.5D);
                tag.m_128347_(TAG_RETURN_Y, (double) randomPos.m_123342_());
                tag.m_128347_(TAG_RETURN_Z, (double) randomPos.m_123343_() + 0.5D);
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
        tag.m_128347_(TAG_VORTEX_X, center.f_82479_);
        tag.m_128347_(TAG_VORTEX_Y, center.f_82480_);
        tag.m_128347_(TAG_VORTEX_Z, center.f_82481_);
        // The activation time is the level's game time in ticks. The durability bar later divides
        // the elapsed difference by 20 to get seconds against ConfiguredTime.
        tag.m_128379_(TAG_IS_ACTIVE, true);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());
        tag.m_128379_("IsLoganVortex", true);
        storePortalBasis(tag, placement);
        if (level instanceof ServerLevel && player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            // The beam starts half a block ahead of the eye along the look vector and ends at the
            // portal center. It is sent to the player and to everyone tracking them.
            Vec3 playerPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5D));
            Vec3 vortexPos = placement.center();
            ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer), new LoganVortexBeamPacket(playerPos, vortexPos));
        }
        if (level instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) level;
            BlockPos soundPos = BlockPos.m_274446_(placement.center());
            serverLevel.m_5594_(null, soundPos, (SoundEvent) ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 3.0F, 1.0F);
            // The preview portal appears right away. Its id is kept so tickScheduledSpawns can
            // resize it and spawnVortex can hand it to attachVisuals.
            UUID previewPortalId = (UUID) VortexImmersivePortalHelper.spawnPreviewPortal(serverLevel, placement, VortexPortalTargets.LOGAN).orElse(null);
            long spawnTime = serverLevel.m_46467_() + PORTAL_DELAY_TICKS;
            // The real vortex is due PORTAL_DELAY_TICKS (20) ticks after now, as measured on this
            // level's clock.
            scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, serverLevel, placement, player, stack, previewPortalId));
        }
        player.m_5661_(Component.m_237113_("§aVortex opening..."), true);
    }

    // Ticks scheduled vortex spawns for a given level.
    public static void tickScheduledSpawns(ServerLevel level) {
        // The given level only supplies the clock. Each entry is spawned in, and its preview
        // updated in, the level stored in the entry. Removal goes through the iterator so the
        // shared map is edited during the walk without a second lookup.
        long currentTime = level.m_46467_();
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            long ticksLeft = spawn.spawnTime - currentTime;
            if (ticksLeft <= 0L) {
                spawnVortex(spawn.level, spawn);
                iterator.remove();
            } else if (spawn.previewPortalId != null) {
                updatePreviewPortal(spawn.level, spawn, ticksLeft);
            }
        }
    }

    // Spawns the vortex entity and attaches its visuals.
    private static void spawnVortex(ServerLevel level, ScheduledVortexSpawn spawn) {
        Vec3 center = spawn.placement.center();
        ItemStack stack = spawn.stack;
        // The target is read from the stack held by the scheduled entry at spawn time, not from
        // the player's current item.
        int targetX = stack.m_41784_().m_128451_(TAG_CONFIGURED_X);
        int targetZ = stack.m_41784_().m_128451_(TAG_CONFIGURED_Z);

        // The entity is raised one block above the placement center and is tied to the opener's
        // UUID, the stack and the configured target X and Z.
        LoganVortexEntity vortex = new LoganVortexEntity(level,
                center.f_82479_,
                center.f_82480_ + 1.0D,
                center.f_82481_,
                spawn.player.m_20148_(),
                stack, targetX, targetZ,
                PRECISION_RANGE);
        level.m_7967_(vortex);
        VortexImmersivePortalHelper.attachVisuals(level, vortex, spawn.placement, spawn.previewPortalId);
    }

    // Updates the preview portal size before vortex spawns.
    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // If the preview portal is gone, nothing is resized, but the entry stays queued and still
        // spawns on time.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }
        // With 20 ticks of delay, ticks-left values from 20 down to 16 keep the preview hidden at
        // its smallest size, 0.05. Growth begins at 15 ticks left.
        long growthTicks = 15L;
        if (ticksLeft > growthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, 0.05D);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }
        // ticksSinceStart counts up from 0 at 15 ticks left. It reaches PORTAL_GROWTH_TOTAL_TICKS
        // at 5 ticks left, so the preview is at full size before the vortex spawns.
        int ticksSinceStart = (int) (growthTicks - ticksLeft);
        // Progress is clamped to the range 0 to 1. For example, at 10 ticks left ticksSinceStart
        // is 5, which gives progress 5 / 10 = 0.5; at 5 ticks left or fewer it stays at 1. Size
        // then runs from 0.05 up to 3.0 as progress goes from 0 to 1.
        double progress = Mth.m_14008_((double) ticksSinceStart / PORTAL_GROWTH_TOTAL_TICKS, 0.0D, 1.0D);
        double size = Mth.m_14139_(progress, 0.05D, 3.0D);
        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, size);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    // NBT getters/setters. :3
    public static long getConfiguredX(ItemStack stack) {
        // Reads the coordinate as a long, while setConfiguredX and setConfiguredZ store ints under
        // the same keys.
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

    public static void setConfiguredTime(ItemStack stack, long seconds) {
        // The requested seconds go through TimerUpgradeData.clampConfiguredSeconds with this stack
        // before being stored, so the saved value may differ from the argument.
        long clamped = TimerUpgradeData.clampConfiguredSeconds(stack, seconds);
        stack.m_41784_().m_128356_(TAG_CONFIGURED_TIME, clamped);
    }

    public static long getActivationTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_ACTIVATION_TIME);
    }

    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_ACTIVE);
    }

    // Resets the timer to inactive state.
    public static void resetTimer(ItemStack stack) {
        // Clears only the active flag, activation time and return dimension. Return coordinates,
        // vortex coordinates and the configuration stay in the tag and are overwritten on the next
        // opening.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_IS_ACTIVE, false);
        tag.m_128473_(TAG_ACTIVATION_TIME);
        tag.m_128473_(TAG_RETURN_DIM);
    }

    // Computes the placement for the vortex portal. :3
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        // The first choice is a 7-block ray against block colliders that ignores fluids. A block
        // hit anchors the portal on the hit face. Otherwise the portal floats 5 blocks ahead,
        // either upright or facing along the look vector depending on pitch.
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));
        ClipContext context = new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult result = level.m_45547_(context);
        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.m_82425_();
            Direction face = result.m_82434_();
            // The face normal is flipped when it opposes the look direction. The normal therefore
            // always points away from the player, matching the orientation the free-shot branches
            // use.
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();
            if (normal.m_82526_(lookVec) < 0.0D) {
                normal = normal.m_82490_(-1.0D);
            }
            // The center is the middle of the block next to the hit face, so the portal sits in
            // open space rather than inside the block that was hit.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            // After axisH is found, axisW is the cross product of the normal and axisH. axisH is
            // then recomputed from axisW and the normal so that all three vectors are mutually
            // perpendicular unit vectors.
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();
            // The final true flag marks a block-anchored placement; both free-shot returns pass
            // false.
            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }
        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float pitch = player.m_146909_();
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;
        if (snapToVertical) {
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0.0D, lookVec.f_82481_);
            // Guard for a look vector with no horizontal part. The yaw is turned into a flat
            // direction instead; for example, yaw 0 gives (0, 0, 1).
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
            }
            Vec3 normal = horizontal.m_82541_();
            // The upright portal uses world up as its height axis. If the normal were parallel to
            // it, the cross product would vanish and WORLD_FORWARD would be used as the width
            // axis.
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(normal).m_82541_();
            // Height is fixed at FREE_SHOT_VERTICAL_Y (2.2) above the player's own Y instead of
            // the ray's Y, so small pitch changes within the snap window do not raise or lower the
            // portal.
            Vec3 adjustedCenter = new Vec3(center.f_82479_, player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y, center.f_82481_);
            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }
        Vec3 normal = lookVec.m_82541_();
        // Outside the snap window the portal faces straight along the look vector, and its up
        // direction comes from the player vector returned by m_20289_, run through resolveAxisH.
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0F));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();
        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    // Resolves the vertical axis for the portal placement.
    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        // Removes the part of preferredUp that lies along the normal, leaving a vector in the
        // portal plane. For example, normal (0, 0, 1) and up (0, 1, 0) have dot product 0, so the
        // candidate is (0, 1, 0) unchanged.
        Vec3 candidate = preferredUp.m_82546_(normal.m_82490_(preferredUp.m_82526_(normal)));
        if (candidate.m_82556_() < AXIS_EPSILON) {
            // When the preferred up is nearly parallel to the normal, the same projection is
            // retried with world up, or with world forward if the normal is mostly vertical. For
            // example, a floor normal (0, 1, 0) has |y| = 1, so WORLD_FORWARD is used, which
            // yields (0, 0, 1).
            Vec3 fallback = Math.abs(normal.f_82480_) < 0.9D ? WORLD_UP : WORLD_FORWARD;
            candidate = fallback.m_82546_(normal.m_82490_(fallback.m_82526_(normal)));
        }
        // Last-resort cross products with the forward and X axes make sure a usable,
        // non-degenerate axis always comes out.
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(WORLD_FORWARD);
        }
        if (candidate.m_82556_() < AXIS_EPSILON) {
            candidate = normal.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        Vec3 axisH = candidate.m_82541_();
        // The height axis is flipped to point upward unless the normal is almost vertical (|y| of
        // 0.999 or more). On a near-vertical normal no upward choice exists, so the sign from the
        // fallback is kept.
        if (axisH.m_82526_(WORLD_UP) < 0.0D && Math.abs(normal.f_82480_) < 0.999D) {
            axisH = axisH.m_82490_(-1.0D);
        }
        return axisH;
    }

    // Durability bar should show when overheated or active. :3
    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128471_(TAG_IS_OVERHEATED) || tag.m_128471_(TAG_IS_ACTIVE);
    }

    // Durability bar width (0-13). :3
    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Full width (13) when inactive, unconfigured or without a client level. For example, with
        // a 100-second setting activated 600 ticks ago, 30 seconds have elapsed and 70 remain, and
        // 70 / 100 × 13 = 9.1 rounds to 9.
        if (!tag.m_128471_(TAG_IS_ACTIVE)) return 13;
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        if (configuredTime <= 0) return 13;
        Level level = getClientLevel();
        if (level == null) return 13;
        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        // Integer division by 20 turns ticks into whole seconds, so the bar moves once per second
        // rather than every tick.
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        if (remainingSeconds <= 0) return 0;
        float percentage = (float) remainingSeconds / (float) configuredTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13.0F)));
    }

    // Durability bar color. :3
    @Override
    public int m_142159_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Overheat always shows red, ahead of any time check. While active, more than half the
        // time left is green, more than a quarter is yellow, and the rest red. For example, 40
        // seconds remaining of 100 gives 0.4, which is yellow.
        if (tag.m_128471_(TAG_IS_OVERHEATED)) return 0xFF0000;
        if (!tag.m_128471_(TAG_IS_ACTIVE)) return 0x00FF00;
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        if (configuredTime <= 0) return 0x00FF00;
        Level level = getClientLevel();
        if (level == null) return 0x00FF00;
        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        // Unlike the width method there is no early return for zero or negative remaining time; a
        // negative percentage falls through to red.
        float percentage = (float) remainingSeconds / (float) configuredTime;
        if (percentage > 0.5F) return 0x00FF00;
        if (percentage > 0.25F) return 0xFFFF00;
        return 0xFF0000;
    }

    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }

    // Formats a time in seconds to a human-readable string.
    private String formatTime(long totalSeconds) {
        // Hours and minutes are shown only when nonzero, each field padded to two digits. For
        // example, 3725 seconds gives "01h 02m 05s" and 65 seconds gives "01m 05s".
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
