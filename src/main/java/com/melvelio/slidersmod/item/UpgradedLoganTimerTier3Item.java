/*
 * Turns a held timer into a vortex opener that aims a portal where the player looks and keeps all
 * of its state in the stack's NBT tag. Right-clicking opens a configuration screen on the client.
 * onSwing checks overheat, configuration and the active flag, then refuses, hands off to
 * ForceVortexManager, or calls openNormalVortex. Opening records the return and vortex data, sends
 * a beam packet, plays a sound, spawns a preview portal and queues a spawn in a static map that
 * only advances when tickScheduledSpawns is called with a server level. The inventory tick ends an
 * overheat cooldown, and the durability-bar overrides show the countdown and status colour.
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

/**
 * Logan Timer Tier 3
 */
public class UpgradedLoganTimerTier3Item extends TimerItemBase {

    /**
     * NBT keys for the stack's tag. The configured values are written by the setters below, the
     * return, vortex, active and activation keys by openNormalVortex and resetTimer, and the
     * overheat key by setOverheated.
     */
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
     * Passed to each spawned LoganVortexEntity as its last constructor argument.
     */
    private static final int PRECISION_RANGE = 500; // 500 blocks precision
    /**
     * Ticks between a swing and the vortex entity being added. tickScheduledSpawns measures the
     * preview growth against it.
     */
    private static final int PORTAL_DELAY_TICKS = 20; // 1 second delay
    /**
     * Ticks taken to grow the preview from 0.05 to 3.0, counted inside the 15-tick window used in
     * updatePreviewPortal.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * Length of the aiming ray. Beyond it the portal is placed in open air DEFAULT_VORTEX_DISTANCE
     * blocks ahead instead.
     */
    private static final double MAX_RAY_DISTANCE = 7.0;
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0;
    /**
     * Squared-length threshold below which a projected axis counts as degenerate and a fallback
     * axis is used.
     */
    private static final double AXIS_EPSILON = 1.0E-4D;
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * Pitch band, in degrees, for open-air shots that snap to an upright portal. In Minecraft
     * negative pitch is looking up, so this covers slightly up through moderately down.
     */
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    /**
     * Height above the player's feet used for the centre of a snapped upright portal.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;

    // Track scheduled vortex spawns
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();

    public UpgradedLoganTimerTier3Item(Item.Properties properties) {
        super(properties);
    }

    /**
     * Clearing removes the key rather than storing false. getBoolean on a missing key gives false,
     * so both forms read as not overheated.
     */
    public static void setOverheated(ItemStack stack, boolean overheated) {
        CompoundTag tag = stack.getOrCreateTag();
        if (overheated) {
            tag.putBoolean(TAG_IS_OVERHEATED, true);
        } else {
            tag.remove(TAG_IS_OVERHEATED);
        }
    }

    /**
     * getOrCreateTag attaches an empty tag to a stack that had none, so this read can change the
     * stack.
     */
    public static boolean isOverheated(ItemStack stack) {
        return stack.getOrCreateTag().getBoolean(TAG_IS_OVERHEATED);
    }

    /**
     * Used by repair items. It clears only the overheat flag, not the cooldown keys that the
     * inventory tick watches.
     */
    public static void repairOverheat(ItemStack stack) {
        setOverheated(stack, false);
    }

    /**
     * Right-click handler. Only the client opens the screen. Both sides return success, so the use
     * counts as handled without changing any NBT here.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Right-click opens configuration GUI
        if (world.isClientSide) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientScreenOpener.openUpgradedLoganTier3Config(stack));
        }

        return InteractionResultHolder.success(stack);
    }

    /**
     * Runs each tick while the stack is in an inventory, on the server only. When the cooldown
     * keys written elsewhere exist and game time reaches CooldownEndTime, it clears the overheat
     * flag and both cooldown keys. Clearing them stops the message and log line from repeating
     * every later tick.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (level.isClientSide) {
            return;
        }

        CompoundTag tag = stack.getOrCreateTag();

        // Check if cooldown after overheating has expired
        if (tag.getBoolean("IsCooldownOverheat") && tag.contains("CooldownEndTime")) {
            long cooldownEndTime = tag.getLong("CooldownEndTime");
            long currentTime = level.getGameTime();

            if (currentTime >= cooldownEndTime) {
                // Cooldown finished, repair the timer
                setOverheated(stack, false);
                tag.remove("CooldownEndTime");
                tag.remove("IsCooldownOverheat");

                if (entity instanceof ServerPlayer serverPlayer) {
                    serverPlayer.displayClientMessage(Component.literal("§aTimer cooldown complete!"), true);
                }

                SlidersMod.LOGGER.info("Timer cooldown expired for player {}", entity.getName().getString());
            }
        }
    }

    /**
     * Swing entry point, run on the server only. It checks in order: overheated, unconfigured,
     * active away from origin, and active at origin. An unset duration reads as 0 and means
     * unconfigured.
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.isClientSide) {
            return;
        }

        CompoundTag tag = stack.getOrCreateTag();

        // Check if timer is overheated
        if (tag.getBoolean(TAG_IS_OVERHEATED)) {
            player.displayClientMessage(Component.literal("§cTimer overheated! Repair with Phase Modulator"), true);
            return;
        }

        // Check if configured
        long configuredX = tag.getInt(TAG_CONFIGURED_X);
        long configuredZ = tag.getInt(TAG_CONFIGURED_Z);
        long configuredTime = tag.getLong(TAG_CONFIGURED_TIME);

        if (configuredTime == 0) {
            player.displayClientMessage(Component.literal("§cTimer not configured! Right-click to set coordinates and duration."), true);
            return;
        }

        // Check if timer is active
        if (tag.getBoolean(TAG_IS_ACTIVE)) {
            // Check if player is actually at the return location (meaning they traversed a vortex)
            String returnDim = tag.getString(TAG_RETURN_DIM);
            String currentDim = level.dimension().location().toString();
            double returnX = tag.getDouble(TAG_RETURN_X);
            double returnY = tag.getDouble(TAG_RETURN_Y);
            double returnZ = tag.getDouble(TAG_RETURN_Z);

            double currentX = player.getX();
            double currentY = player.getY();
            double currentZ = player.getZ();

            // Check if player is near the return position (within 50 blocks, not just dimension)
            double distanceSq = Math.pow(currentX - returnX, 2) + Math.pow(currentY - returnY, 2) + Math.pow(currentZ - returnZ, 2);
            // Origin test. 2500 is 50 squared, so a player 40 blocks from the return point (1600)
            // counts as at origin and one 60 blocks away (3600) does not. The dimension must also
            // match.
            boolean atOriginPosition = distanceSq < 2500; // 50 blocks squared
            boolean inOriginDimension = returnDim.equals(currentDim);
            boolean trulyAtOrigin = inOriginDimension && atOriginPosition;

            // Away from origin: a vortex within 20 blocks blocks the swing. Otherwise the force
            // path runs, and only when the stack is found in the main inventory or offhand.
            if (!trulyAtOrigin) {
                // Player is active but NOT at origin position
                SlidersMod.LOGGER.info("Player NOT at origin: dim match={}, distance={} blocks",
                    inOriginDimension, Math.sqrt(distanceSq));

                // Check if there's already an active vortex nearby
                if (hasActiveVortexNearby(player)) {
                    player.displayClientMessage(Component.literal("§cWait for the arrival vortex to close before forcing a new one."), true);
                    return;
                }

                // No active vortex nearby, force open a new vortex
                if (player instanceof ServerPlayer serverPlayer) {
                    int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                    if (slotIndex >= 0) {
                        ForceVortexManager.handleTimerSwingWhileActive(serverPlayer, stack, slotIndex);
                    }
                }
                return;
            } else {
                // Player IS at origin position, truly back in origin
                // Check if vortex is still open first
                if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                    player.displayClientMessage(Component.literal("§cTimer already active! Wait for the vortex to close or traverse it."), true);
                    return;
                } else {
                    // Vortex closed without traversal, reset cycle
                    SlidersMod.LOGGER.info("Vortex closed without traversal in origin, resetting timer");
                    resetTimer(stack);
                    // Fall through to create new vortex
                }
            }
        }

        // Open a normal vortex based on coordinates
        openNormalVortex(player, stack, level);
    }

    /**
     * Find the slot index of the timer stack in player's inventory
     */
    private static int findTimerSlotIndex(Player player, ItemStack targetStack) {
        // Check the main inventory
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            // Matches by reference, not by contents, so only the exact stack instance passed in is
            // found. An identical copy elsewhere is not.
            ItemStack stack = player.getInventory().items.get(i);
            if (stack == targetStack) {
                return i;
            }
        }
        // Check if it's in the off hand
        if (player.getInventory().offhand.get(0) == targetStack) {
            // 40 is the offhand's index in the player's combined inventory numbering, after 36
            // main and 4 armour slots. Armour slots are not searched, so a stack there gives -1.
            return 40;
        }
        return -1;
    }

    /**
     * Check if there's an active vortex entity near the player
     * Used to prevent forcing new vortexes when one is already open
     */
    private static boolean hasActiveVortexNearby(Player player) {
        // Looks for any LoganVortexEntity in a 40-block cube centred on the player. On a client
        // level it always reports none.
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Search for vortex entities within 20 blocks
        AABB searchBounds = new AABB(
            player.getX() - 20, player.getY() - 20, player.getZ() - 20,
            player.getX() + 20, player.getY() + 20, player.getZ() + 20
        );

        List<LoganVortexEntity> nearbyVortexes =
            serverLevel.getEntitiesOfClass(LoganVortexEntity.class, searchBounds);

        return !nearbyVortexes.isEmpty();
    }

    /**
     * Open a normal vortex based on configured coordinates
     */
    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        // Opens a vortex at the aimed placement and stores everything needed to return, then
        // defers the entity spawn by PORTAL_DELAY_TICKS. The return dimension starts as the
        // current one and is overwritten only by a successful forced pick.
        CompoundTag tag = stack.getOrCreateTag();
        VortexPortalPlacement placement = computeVortexPlacement(player, level);

        if (placement == null) {
            player.displayClientMessage(
                    Component.translatable("message.slidersmod.timer.cannot_open").withStyle(ChatFormatting.RED),
                    true
            );
            return;
        }
        Vec3 center = placement.center();

        // Store return position
        tag.putString(TAG_RETURN_DIM, level.dimension().location().toString());

        // Check if this is a forced vortex (random return position)
        boolean isForcedVortex = tag.getBoolean("IsForcedVortex");

        // Forced vortices set a random overworld return point. nextInt(1500000) - 750000 gives X
        // and Z in -750000..749999. The found block is centred by adding 0.5 on X and Z.
        if (isForcedVortex && level instanceof ServerLevel serverLevel) {
            // Generate random coordinates within ±750,000 blocks
            Random random = new Random();
            BlockPos randomPos = DimensionManager.findSafeSpawnLocation(
                serverLevel.getServer().getLevel(Level.OVERWORLD),
                random.nextInt(1500000) - 750000,
                random.nextInt(1500000) - 750000
            );

            // If no safe location is found, the return dimension stays the current one and the
            // return point becomes the vortex centre, as for a normal vortex.
            if (randomPos != null) {
                tag.putString(TAG_RETURN_DIM, Level.OVERWORLD.location().toString());
                tag.putDouble(TAG_RETURN_X, randomPos.getX() + 0.5);
                tag.putDouble(TAG_RETURN_Y, randomPos.getY());
                tag.putDouble(TAG_RETURN_Z, randomPos.getZ() + 0.5);
            } else {
                // Fallback to the vortex center if random generation failed
                tag.putDouble(TAG_RETURN_X, center.x);
                tag.putDouble(TAG_RETURN_Y, center.y);
                tag.putDouble(TAG_RETURN_Z, center.z);
                SlidersMod.LOGGER.warn("Failed to generate random position, using player position");
            }
        } else {
            // Normal vortex - store the vortex center
            tag.putDouble(TAG_RETURN_X, center.x);
            tag.putDouble(TAG_RETURN_Y, center.y);
            tag.putDouble(TAG_RETURN_Z, center.z);
        }

        // The vortex position always records the placement centre, even when the return point was
        // randomised.
        tag.putDouble(TAG_VORTEX_X, center.x);
        tag.putDouble(TAG_VORTEX_Y, center.y);
        tag.putDouble(TAG_VORTEX_Z, center.z);
        // Marks the timer active and starts the countdown. The durability bar measures elapsed
        // time from this activation tick.
        tag.putBoolean(TAG_IS_ACTIVE, true);
        tag.putLong(TAG_ACTIVATION_TIME, level.getGameTime());
        tag.putBoolean("IsLoganVortex", true); // Mark as Logan vortex
        // Saves the portal axes from the placement into the tag alongside the position keys.
        storePortalBasis(tag, placement);

        // Create laser beam from player's hand to vortex (server-side)
        if (level instanceof ServerLevel serverLevel &&
            player instanceof ServerPlayer serverPlayer) {

            // The beam starts half a block ahead of the eyes along the look direction. It goes to
            // the player and to everyone tracking them.
            Vec3 playerPos = player.getEyePosition(1.0F).add(player.getLookAngle().scale(0.5));
            Vec3 vortexPos = placement.center();

            ModNetworking.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                new LoganVortexBeamPacket(playerPos, vortexPos)
            );
        }

        // Create preview portal and schedule spawn after 1 second
        if (level instanceof ServerLevel serverLevel) {
            // Volume 3.0 makes the opening sound heard farther away than a volume of 1.0 would.
            BlockPos soundPos = BlockPos.containing(placement.center());
            serverLevel.playSound(
                null,
                soundPos,
                ModSounds.VORTEX_OPEN.get(),
                SoundSource.BLOCKS,
                3.0F,
                1.0F
            );

            // The preview portal is optional. An absent id becomes null, and tickScheduledSpawns
            // then skips preview updates for that entry.
            UUID previewPortalId = VortexImmersivePortalHelper
                    .spawnPreviewPortal(serverLevel, placement, VortexPortalTargets.LOGAN)
                    .orElse(null);

            // Schedule the vortex spawn
            long spawnTime = serverLevel.getGameTime() + PORTAL_DELAY_TICKS;
            // The entry holds a copy of the stack, so configuration changes after this swing do
            // not affect the vortex already queued.
            scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, serverLevel, placement, player, stack, previewPortalId));
        }

        player.displayClientMessage(Component.literal("§aVortex opening..."), true);
    }

    /**
     * Process scheduled vortex spawns
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        // Compares every queued entry, whatever its level, against this level's game time. Each
        // entry still spawns in its own stored level.
        long currentTime = level.getGameTime();

        // Due entries are removed through the iterator while walking the map, so each spawns
        // exactly once.
        Iterator<Map.Entry<UUID, ScheduledVortexSpawn>> iterator = scheduledSpawns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ScheduledVortexSpawn> entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();

            long ticksLeft = spawn.spawnTime - currentTime;

            // A due entry spawns even if several ticks late. Pending entries with a preview resize
            // it. For example, with spawnTime 1020 and current time 1013, ticksLeft is 7 and the
            // preview grows.
            if (ticksLeft <= 0) {
                // Time to spawn the vortex
                spawnVortex(spawn.level, spawn);
                iterator.remove();
            } else if (spawn.previewPortalId != null) {
                // Update preview portal size and visibility
                updatePreviewPortal(spawn.level, spawn, ticksLeft);
            }
        }
    }

    /**
     * Actually spawn the vortex entity
     */
    private static void spawnVortex(ServerLevel level, ScheduledVortexSpawn spawn) {
        // Target coordinates come from the copied stack in the entry, as configured when the
        // player swung.
        Vec3 center = spawn.placement.center();
        ItemStack stack = spawn.stack;

        // Get configured coordinates from stack
        int targetX = (int) stack.getOrCreateTag().getInt(TAG_CONFIGURED_X);
        int targetZ = (int) stack.getOrCreateTag().getInt(TAG_CONFIGURED_Z);

        // Create vortex one block above the portal center
        LoganVortexEntity vortex = new LoganVortexEntity(
            level,
            center.x,
            center.y + 1.0D,
            center.z,
            spawn.player.getUUID(),
            stack,
            targetX,
            targetZ,
            PRECISION_RANGE
        );

        // The entity is added before the visuals are attached, so the preview portal id can be
        // handed over to it.
        level.addFreshEntity(vortex);
        VortexImmersivePortalHelper.attachVisuals(level, vortex, spawn.placement, spawn.previewPortalId);
    }

    /**
     * Skips entries whose preview is no longer valid. Otherwise it hides the preview until the
     * last 15 ticks, then grows it and shows it.
     */
    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        // Growth window counted back from the spawn tick. With the 20-tick delay, the first 5
        // ticks after a swing keep the preview hidden.
        long growthTicks = 15L;

        if (ticksLeft > growthTicks) {
            // Before growth window: keep portal tiny and hidden
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, 0.05D);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // Example with the 20-tick delay: at 13 ticks left, ticksSinceStart is 2, progress is 0.2
        // and size is about 0.64. From 5 ticks left progress clamps to 1 and the portal is shown
        // at 3.0.
        int ticksSinceStart = (int) (growthTicks - ticksLeft);

        // The double cast keeps the division fractional. Integer division would jump straight from
        // 0 to 1 at the tenth tick.
        double progress = Mth.clamp(ticksSinceStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0D, 1.0D);
        double size = Mth.lerp(progress, 0.05D, 3.0D);
        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.LOGAN, size);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }

    /**
     * Data class for scheduled vortex spawn
     */
    private static class ScheduledVortexSpawn {
        /**
         * Tick of the level's game time at which tickScheduledSpawns spawns the vortex.
         */
        final long spawnTime;
        final ServerLevel level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        @Nullable
        final UUID previewPortalId;

        ScheduledVortexSpawn(long spawnTime,
                             ServerLevel level,
                             VortexPortalPlacement placement,
                             Player player,
                             ItemStack stack,
                             @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            // Because of this copy, spawnVortex reads the configured target from a snapshot, not
            // the live inventory stack.
            this.stack = stack.copy();  // Copy to avoid mutation issues
            this.previewPortalId = previewPortalId;
        }
    }

    /**
     * The value is written with putInt and read with getLong, which accepts any numeric tag, so
     * the stored int comes back widened.
     */
    public static long getConfiguredX(ItemStack stack) {
        return stack.getOrCreateTag().getLong(TAG_CONFIGURED_X);
    }

    public static long getConfiguredZ(ItemStack stack) {
        return stack.getOrCreateTag().getLong(TAG_CONFIGURED_Z);
    }

    public static void setConfiguredX(ItemStack stack, int x) {
        stack.getOrCreateTag().putInt(TAG_CONFIGURED_X, x);
    }

    public static void setConfiguredZ(ItemStack stack, int z) {
        stack.getOrCreateTag().putInt(TAG_CONFIGURED_Z, z);
    }

    public static long getConfiguredTime(ItemStack stack) {
        return stack.getOrCreateTag().getLong(TAG_CONFIGURED_TIME);
    }

    /**
     * The requested seconds pass through TimerUpgradeData's clamp for this stack before being
     * stored. The stored value is what the bar and onSwing read.
     */
    public static void setConfiguredTime(ItemStack stack, long seconds) {
        long clamped = TimerUpgradeData.clampConfiguredSeconds(stack, seconds);
        stack.getOrCreateTag().putLong(TAG_CONFIGURED_TIME, clamped);
    }

    public static long getActivationTime(ItemStack stack) {
        return stack.getOrCreateTag().getLong(TAG_ACTIVATION_TIME);
    }

    public static boolean isActive(ItemStack stack) {
        return stack.getOrCreateTag().getBoolean(TAG_IS_ACTIVE);
    }

    /**
     * Clears only the active flag, activation time and return dimension. Return and vortex
     * coordinates stay in the tag until the next opening overwrites them.
     */
    public static void resetTimer(ItemStack stack) {
        CompoundTag tag = stack.getOrCreateTag();
        tag.putBoolean(TAG_IS_ACTIVE, false);
        tag.remove(TAG_ACTIVATION_TIME);
        tag.remove(TAG_RETURN_DIM);
    }

    /**
     * Calculate vortex spawn position using raytracing
     * If player looks at a block, spawn on that block
     * Otherwise, spawn DEFAULT_VORTEX_DISTANCE blocks in front
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        // The look vector is normalised so the ray reaches exactly MAX_RAY_DISTANCE blocks and the
        // open-air centre lies exactly DEFAULT_VORTEX_DISTANCE blocks away.
        Vec3 eyePos = player.getEyePosition(1.0F);
        Vec3 lookVec = player.getLookAngle().normalize();
        Vec3 endPos = eyePos.add(lookVec.scale(MAX_RAY_DISTANCE));

        // The ray stops at collision shapes and passes through fluids, so a portal can be aimed
        // through water.
        ClipContext context = new ClipContext(
            eyePos,
            endPos,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        );

        BlockHitResult result = level.clip(context);

        // On a block hit the face normal usually points back at the player and is flipped to
        // follow the look. For example, looking north (0,0,-1) at a wall gives normal (0,0,-1),
        // axisH up (0,1,0) and axisW (1,0,0).
        if (result.getType() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.getBlockPos();
            Direction face = result.getDirection();
            Vec3 normal = Vec3.atLowerCornerOf(face.getNormal()).normalize();

            if (normal.dot(lookVec) < 0.0D) {
                normal = normal.scale(-1.0D);
            }

            // Centre of the block touching the hit face, so the portal sits in the air space in
            // front of the surface, not inside the block.
            Vec3 center = Vec3.atCenterOf(hitPos.relative(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            // Crossing twice yields an orthonormal width, height and normal triple even when
            // resolveAxisH returned a near-degenerate axis.
            Vec3 axisW = normal.cross(axisH).normalize();
            axisH = axisW.cross(normal).normalize();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        // Open-air shot: the centre is DEFAULT_VORTEX_DISTANCE blocks along the look from the
        // eyes.
        Vec3 center = eyePos.add(lookVec.scale(DEFAULT_VORTEX_DISTANCE));

        float pitch = player.getXRot();
        // For example, pitch 10 lies within -15..20 and gives an upright portal. Pitch 45, looking
        // steeply down, tilts the portal to face the look direction.
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (snapToVertical) {
            // The look direction is flattened to the horizontal plane. If it collapses, the facing
            // is rebuilt from yaw as (-sin, 0, cos).
            Vec3 horizontal = new Vec3(lookVec.x, 0.0D, lookVec.z);
            if (horizontal.lengthSqr() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.getYRot());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
            }

            // For an upright portal, height is world up and width lies horizontally across the
            // look, with world forward as the fallback width.
            Vec3 normal = horizontal.normalize();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.cross(axisH);
            if (axisW.lengthSqr() < AXIS_EPSILON) {
                axisW = WORLD_FORWARD;
            } else {
                axisW = axisW.normalize();
            }

            axisH = axisW.cross(normal).normalize();

            // Only Y is replaced. X and Z stay at the point 5 blocks ahead, so the portal stands
            // 2.2 blocks above the player's feet.
            Vec3 adjustedCenter = new Vec3(center.x, player.position().y + FREE_SHOT_VERTICAL_Y, center.z);

            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        // Otherwise the portal faces straight along the look. Its height follows the player's own
        // up vector, so it tilts with the view.
        Vec3 normal = lookVec.normalize();
        Vec3 axisH = resolveAxisH(normal, player.getUpVector(1.0F));
        Vec3 axisW = normal.cross(axisH).normalize();
        axisH = axisW.cross(normal).normalize();

        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    private static Vec3 resolveAxisH(Vec3 normal, Vec3 preferredUp) {
        // Removes the component of preferredUp along the normal, leaving the part of it that lies
        // in the portal plane.
        Vec3 candidate = preferredUp.subtract(normal.scale(preferredUp.dot(normal)));
        if (candidate.lengthSqr() < AXIS_EPSILON) {
            // When preferredUp is parallel to the normal, a second axis is projected instead. For
            // normal (0,-1,0) and world up, the first candidate is zero, and since |y| is 1, world
            // forward gives axisH (0,0,1).
            Vec3 fallback = Math.abs(normal.y) < 0.9D ? WORLD_UP : WORLD_FORWARD;
            candidate = fallback.subtract(normal.scale(fallback.dot(normal)));
        }

        // Further cross-product fallbacks keep a non-zero axis for any unit normal.
        if (candidate.lengthSqr() < AXIS_EPSILON) {
            candidate = normal.cross(WORLD_FORWARD);
        }

        if (candidate.lengthSqr() < AXIS_EPSILON) {
            candidate = normal.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }

        Vec3 axisH = candidate.normalize();
        // Height is turned to point upward unless the normal is almost vertical. In that case
        // world up lies in no useful direction within the plane, so no flip is applied.
        if (axisH.dot(WORLD_UP) < 0.0D && Math.abs(normal.y) < 0.999D) {
            axisH = axisH.scale(-1.0D);
        }
        return axisH;
    }

    // ==================== DURABILITY BAR OVERRIDES ====================
    // Show timer status via durability bar instead of red damage overlay

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar shows while overheated or active. An idle, working timer shows no bar.
        CompoundTag tag = stack.getOrCreateTag();
        // Show bar if timer is active OR overheated
        return tag.getBoolean(TAG_IS_OVERHEATED) || tag.getBoolean(TAG_IS_ACTIVE);
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Bar width from 0 to 13, proportional to remaining whole seconds. For example, configured
        // 60 s and 900 ticks elapsed gives 45 s elapsed, 15 remaining, 0.25 and round(3.25) = 3.
        CompoundTag tag = stack.getOrCreateTag();

        // If not active, show full bar
        if (!tag.getBoolean(TAG_IS_ACTIVE)) {
            return 13; // Full bar
        }

        // Calculate countdown progress
        long configuredTime = tag.getLong(TAG_CONFIGURED_TIME);
        long activationTime = tag.getLong(TAG_ACTIVATION_TIME);

        if (configuredTime <= 0) {
            return 13; // Full bar if not configured
        }

        // Get current game time
        Level level = getClientLevel();
        if (level == null) {
            return 13; // Full bar if level unavailable
        }

        long currentTime = level.getGameTime();
        long elapsedTicks = currentTime - activationTime;
        // Integer division drops partial seconds, so the bar steps once per second, not once per
        // tick.
        long elapsedSeconds = elapsedTicks / 20; // 20 ticks per second

        // Bar depletes from 100% to 0% as timer counts down
        long remainingSeconds = configuredTime - elapsedSeconds;

        if (remainingSeconds <= 0) {
            return 0; // Empty bar when timer ends
        }

        // Calculate percentage (bar shows remaining time)
        float percentage = (float) remainingSeconds / configuredTime;
        // Clamped into 0..13, the range this width is drawn in.
        return Math.max(0, Math.min(13, Math.round(percentage * 13)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // Colour checks run in order, so an overheated stack is red even when inactive.
        CompoundTag tag = stack.getOrCreateTag();

        // Overheated = red
        if (tag.getBoolean(TAG_IS_OVERHEATED)) {
            return 0xFF0000; // Bright red
        }

        // Not active = green
        if (!tag.getBoolean(TAG_IS_ACTIVE)) {
            return 0x00FF00; // Bright green
        }

        // Calculate countdown progress for color
        long configuredTime = tag.getLong(TAG_CONFIGURED_TIME);
        long activationTime = tag.getLong(TAG_ACTIVATION_TIME);

        if (configuredTime <= 0) {
            return 0x00FF00; // Green if not configured
        }

        // Get current game time
        Level level = getClientLevel();
        if (level == null) {
            return 0x00FF00; // Green if level unavailable
        }

        long currentTime = level.getGameTime();
        long elapsedTicks = currentTime - activationTime;
        long elapsedSeconds = elapsedTicks / 20;

        long remainingSeconds = configuredTime - elapsedSeconds;
        // For example, 60 s configured with 30 remaining gives 0.5, which is not above 0.5 and so
        // shows yellow. Once time runs out the ratio drops to 0 or below and stays red.
        float percentage = (float) remainingSeconds / configuredTime;

        // Color gradient: Green → Yellow → Red
        if (percentage > 0.5f) {
            return 0x00FF00; // Green (50-100%)
        } else if (percentage > 0.25f) {
            return 0xFFFF00; // Yellow (25-50%)
        } else {
            return 0xFF0000; // Red (0-25%)
        }
    }

    @Nullable
    private Level getClientLevel() {
        // Returns null when no client level is available, as on a dedicated server. Both bar
        // methods then fall back to full green.
        return ClientSideAccess.getClientLevel();
    }

    /**
     * Whole days count as hours. Example: 90061 s formats as "25h 01m 01s".
     */
    private String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, secs);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, secs);
        } else {
            return String.format("%02ds", secs);
        }
    }
}
