/*
 * Implements a timer item whose swing is handled on the server. The swing either opens a vortex in
 * front of the player or, while the timer runs away from its saved return point, hands over to a
 * forced-vortex manager. Opening a vortex computes a placement and stores the return point, portal
 * basis and activation time in the stack's tag. It then sends a beam packet, plays a sound, spawns
 * a growing preview portal and queues a delayed spawn in a static map that tickScheduledSpawns
 * must drain. The same tag keys drive the durability bar, its colour, the tooltip and the
 * automatic end of a cooldown overheat.
 */
package com.melvelio.slidersmod.item;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.ClientScreenOpener;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.VortexBeamPacket;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;
import com.melvelio.slidersmod.portal.VortexPortalTargets;
import com.melvelio.slidersmod.util.ClientSideAccess;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Original Timer Item
 * Swinging it opens a vortex in front of the player and stores the return point.
 * While active, the timer counts down from the configured duration.
 */
public class OriginalTimerItem extends TimerItemBase {
    
    /**
     * Keys read and written in the stack's tag. The return and vortex coordinates get the same
     * values when a vortex opens, but resetTimer clears only the return ones. The cooldown keys
     * "IsCooldownOverheat" and "CooldownEndTime" are used as literals rather than constants.
     */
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
    
    // Vortex spawns waiting for their delay to pass
    private static final Map<UUID, ScheduledVortexSpawn> scheduledSpawns = new ConcurrentHashMap<>();
    /**
     * At 20 ticks per second, 20 ticks is one second. The preview growth below is counted in
     * ticks before this spawn moment.
     */
    private static final int PORTAL_DELAY_TICKS = 20; // 1 second delay before the vortex spawns
    /**
     * Number of ticks over which the preview portal grows from its smallest to its full size;
     * growth begins 15 ticks before the spawn moment.
     */
    private static final int PORTAL_GROWTH_TOTAL_TICKS = 10;
    /**
     * Longest reach of the look ray; a block hit within 7 blocks places the vortex against that
     * block.
     */
    private static final double MAX_RAY_DISTANCE = 7.0D;
    /**
     * When the ray hits nothing, the vortex center is placed this far from the eyes along the look
     * direction.
     */
    private static final double DEFAULT_VORTEX_DISTANCE = 5.0D;
    /**
     * Threshold below which a vector is treated as too short to normalise, which switches to a
     * fallback axis.
     */
    private static final double AXIS_EPSILON = 1.0E-4D;

    /**
     * One queued spawn holds the game time to spawn at, the level and placement, the player who
     * opened it, a stack handed to the new entity and the preview portal to reuse, which may be
     * null.
     */
    private static class ScheduledVortexSpawn {
        final long spawnTime;
        final Level level;
        final VortexPortalPlacement placement;
        final Player player;
        final ItemStack stack;
        final UUID previewPortalId;
        
        ScheduledVortexSpawn(long spawnTime, Level level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable UUID previewPortalId) {
            this.spawnTime = spawnTime;
            this.level = level;
            this.placement = placement;
            this.player = player;
            this.stack = stack.m_41777_();
            this.previewPortalId = previewPortalId;
        }
    }

    /**
     * Fallback directions for building the portal basis when the preferred up vector is parallel
     * to the normal.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final Vec3 WORLD_FORWARD = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * Pitch window in degrees, -15 to 20, inside which a free shot is snapped to an upright portal
     * facing horizontally; outside it the portal faces the exact look direction.
     */
    @Nullable
    private static final float VERTICAL_ALIGN_PITCH_MIN = -15.0F;
    private static final float VERTICAL_ALIGN_PITCH_MAX = 20.0F;
    /**
     * Height above the player's feet for the center of a snapped free-shot portal, replacing the
     * height the look ray would give.
     */
    private static final double FREE_SHOT_VERTICAL_Y = 2.2D;

    public OriginalTimerItem(Item.Properties properties) {
        super(properties);
    }
    
    @Override
    public boolean onBlockStartBreak(ItemStack itemstack, net.minecraft.core.BlockPos pos, Player player) {
        // Returning true cancels block breaking with this item
        return true;
    }
    
    /**
     * On the client, use only opens the configuration screen for the held stack; the server
     * changes nothing, and both sides return the held stack in the result.
     */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        if (level.f_46443_) {
            // Client side - just open the GUI
            net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
                net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> ClientScreenOpener.openTimerConfig(stack)
            );
        }
        
        return net.minecraft.world.InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Ends a timed cooldown overheat once the level's game time reaches CooldownEndTime; an
     * overheat without IsCooldownOverheat is left in place. Runs only on the server, so until it
     * clears the keys the client tooltip can show the cooldown as expiring.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slotId, boolean isSelected) {
        if (level.f_46443_) {
            return; // Client-side
        }
        
        CompoundTag tag = stack.m_41784_();
        
        // Check if cooldown overheat has expired
        if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
            long cooldownEndTime = tag.m_128454_("CooldownEndTime");
            long currentTime = level.m_46467_();
            
            if (currentTime >= cooldownEndTime) {
                // Cooldown expired, automatically repair
                setOverheated(stack, false);
                tag.m_128473_("CooldownEndTime");
                tag.m_128473_("IsCooldownOverheat");
                
                // Notify player that cooldown is complete
                if (entity instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    // Only a ServerPlayer gets the action-bar message; for any other entity the
                    // keys are still cleared and the expiry is still logged.
                    serverPlayer.m_5661_(
                        Component.m_237115_("message.slidersmod.timer.cooldown_complete")
                            .m_130940_(net.minecraft.ChatFormatting.GREEN),
                        true // Action bar
                    );
                }
                
                SlidersMod.LOGGER
                    .info("Timer cooldown expired for player {}", entity.m_7755_().getString());
            }
        }
    }

    /**
     * Entry point for a swing. Checks run in order: overheated, then unconfigured time, then the
     * active-timer branch. A new vortex opens only if none of them returns, and the client side
     * does nothing.
     */
    public static void onSwing(Player player, ItemStack stack, Level level) {
        if (level.f_46443_) {
            return; // Client-side
        }
        
        CompoundTag tag = stack.m_41784_();
        
        // If overheated, cannot swing
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            player.m_5661_(
                Component.m_237115_("message.slidersmod.timer.overheated")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true // Action bar
            );
            return;
        }
        
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        
        // Check if time is configured
        if (configuredTime <= 0) {
            player.m_5661_(
                Component.m_237115_("message.slidersmod.timer.not_configured")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true // Action bar
            );
            return;
        }
        
        // If timer is already active
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            // Verify that the player has returned to the source dimension
            String returnDim = tag.m_128461_(TAG_RETURN_DIM);
            // While active, the player counts as at origin only when in the saved dimension and
            // within 50 blocks of the saved point, which openNormalVortex set to the vortex
            // center; dimensions are compared as strings.
            String currentDim = level.m_46472_().m_135782_().toString();
            
            // Also verify position - player should be reasonably close to their return position
            double returnX = tag.m_128459_(TAG_RETURN_X);
            double returnY = tag.m_128459_(TAG_RETURN_Y);
            double returnZ = tag.m_128459_(TAG_RETURN_Z);
            double currentX = player.m_20185_();
            double currentY = player.m_20186_();
            double currentZ = player.m_20189_();
            
            // The squared distance is compared with 2500 to avoid a square root. For example,
            // offsets of 30 and 40 on two axes give 900 + 1600 = 2500, which is not below 2500, so
            // the player counts as away.
            double distanceSq = Math.pow(currentX - returnX, 2) + 
                                Math.pow(currentY - returnY, 2) + 
                                Math.pow(currentZ - returnZ, 2);
            boolean atOriginPosition = distanceSq < 2500; // Within 50 blocks
            
            boolean inOriginDimension = returnDim.equals(currentDim);
            boolean trulyAtOrigin = inOriginDimension && atOriginPosition;
            
            if (!trulyAtOrigin) {
                // Player is away from the origin: hand over to the forced vortex logic
                SlidersMod.LOGGER
                    .info("Player NOT at origin: dim match={}, distance={} blocks", inOriginDimension, Math.sqrt(distanceSq));

                // Away from the origin, any vortex inside the search box blocks the forced path,
                // so an arrival vortex near the player must close first.
                if (hasActiveVortexNearby(player)) {
                    player.m_5661_(
                        Component.m_237113_("§cWait for the arrival vortex to close before forcing a new one."),
                        true
                    );
                    return;
                }

                if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    // The manager is called only when the swung stack is found by reference in the
                    // player's inventory; if findTimerSlotIndex returns -1, the swing does nothing
                    // further.
                    int slotIndex = findTimerSlotIndex(serverPlayer, stack);
                    if (slotIndex >= 0) {
                        com.melvelio.slidersmod.system.ForceVortexManager.handleTimerSwingWhileActive(
                            serverPlayer,
                            stack,
                            slotIndex
                        );
                    }
                }
                return;
            }

            // At the origin, a nearby vortex or a queued spawn for this player means an opening is
            // still in progress, so a second one is refused.
            if (hasActiveVortexNearby(player) || hasPendingSpawn(scheduledSpawns.values(), spawn -> spawn.player, player)) {
                player.m_5661_(
                    Component.m_237115_("message.slidersmod.timer.already_active")
                        .m_130940_(net.minecraft.ChatFormatting.RED),
                    true
                );
                return;
            }
            
            // Player is at the origin and no vortex is nearby: reset the timer
            SlidersMod.LOGGER
                .info("Vortex closed without traversal in origin dimension, resetting timer");
            // Clearing IsActive here lets the openNormalVortex call below run as a fresh opening
            // with a new activation time.
            resetTimer(stack);
            // Timer reset, allow a new opening
        }

        openNormalVortex(player, stack, level);
    }
    
    /**
     * Finds the slot index of a timer item in the player's inventory
     * Returns -1 if not found
     */
    private static int findTimerSlotIndex(Player player, ItemStack targetStack) {
        // Check main inventory
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            // Compares stacks by reference, not by contents, so a different stack with identical
            // data is not matched. A main-inventory match returns its list index, the offhand
            // returns 40 and anything else returns -1.
            if (stack == targetStack) {
                return i;
            }
        }
        
        // Check offhand
        if (player.m_150109_().f_35976_.get(0) == targetStack) {
            return 40;  // Offhand slot
        }
        
        return -1;
    }
    
    /**
     * Looks for any VortexEntity, whoever opened it, inside a cube reaching 20 blocks from the
     * player on each axis, 40 blocks per side. On a non-server level it reports none.
     */
    private static boolean hasActiveVortexNearby(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        AABB searchBounds = new AABB(
            player.m_20185_() - 20, player.m_20186_() - 20, player.m_20189_() - 20,
            player.m_20185_() + 20, player.m_20186_() + 20, player.m_20189_() + 20
        );
        List<VortexEntity> nearbyVortexes = serverLevel.m_45976_(VortexEntity.class, searchBounds);
        return !nearbyVortexes.isEmpty();
    }

    /**
     * Order matters: the tag is marked active with the activation time before the delayed spawn
     * exists. A swing during the one-second delay therefore reaches the active branch of onSwing
     * instead of opening a second vortex.
     */
    private static void openNormalVortex(Player player, ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();

        VortexPortalPlacement placement = computeVortexPlacement(player, level);
        if (placement == null) {
            player.m_5661_(
                Component.m_237115_("message.slidersmod.timer.cannot_open")
                    .m_130940_(net.minecraft.ChatFormatting.RED),
                true
            );
            return;
        }

        Vec3 spawnPos = placement.center();

        // Save return data based on the vortex center
        tag.m_128359_(TAG_RETURN_DIM, level.m_46472_().m_135782_().toString());
        // Both the return point and the vortex point take the vortex center, not the player's
        // position, so the 50-block check in onSwing is measured from where the vortex stands.
        tag.m_128347_(TAG_RETURN_X, spawnPos.f_82479_);
        tag.m_128347_(TAG_RETURN_Y, spawnPos.f_82480_);
        tag.m_128347_(TAG_RETURN_Z, spawnPos.f_82481_);
        tag.m_128347_(TAG_VORTEX_X, spawnPos.f_82479_);
        tag.m_128347_(TAG_VORTEX_Y, spawnPos.f_82480_);
        tag.m_128347_(TAG_VORTEX_Z, spawnPos.f_82481_);
        storePortalBasis(tag, placement);

        // Activate the timer to prevent multiple vortexes
        tag.m_128379_(TAG_IS_ACTIVE, true);
        tag.m_128356_(TAG_ACTIVATION_TIME, level.m_46467_());

        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // The beam runs from half a block ahead of the eyes to one block above the vortex
            // center, the same height at which spawnVortex places the entity. It is sent to the
            // player and everyone tracking them.
            Vec3 startPos = player.m_20299_(1.0F).m_82549_(player.m_20154_().m_82490_(0.5D));
            Vec3 endPos = spawnPos.m_82520_(0.0D, 1.0D, 0.0D);
            ModNetworking.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer),
                new VortexBeamPacket(startPos, endPos)
            );
        }

        UUID previewPortalId = null;
        if (level instanceof ServerLevel previewLevel) {
            BlockPos soundPos = BlockPos.m_274446_(spawnPos);
            previewLevel.m_5594_(null, soundPos, ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 3.0F, 1.0F);

            // The preview uses the ORIGINAL target rotated by the stack's roll in degrees. If the
            // helper yields no portal, the id stays null and the later growth and spawn steps run
            // without a preview.
            int rollDegrees = CustomTimerItem.getPortalRoll(stack);
            VortexPortalTargets.ShowcaseTarget target = VortexImmersivePortalHelper
                .applyRollToTarget(VortexPortalTargets.ORIGINAL, rollDegrees);

            previewPortalId = VortexImmersivePortalHelper.spawnPreviewPortal(previewLevel, placement, target)
                .orElse(null);

            // Example: opening at game time 1000 queues the spawn for 1020. Each entry gets a
            // random key, so several pending spawns, even from one player, can coexist.
            long spawnTime = previewLevel.m_46467_() + PORTAL_DELAY_TICKS;
            scheduledSpawns.put(UUID.randomUUID(), new ScheduledVortexSpawn(spawnTime, level, placement, player, stack, previewPortalId));
        }

        player.m_5661_(
            Component.m_237113_("§aVortex opening..."),
            true
        );
    }
    
    /**
     * Processes scheduled vortex spawns.
     */
    public static void tickScheduledSpawns(ServerLevel level) {
        // ticksLeft is measured against the game time of the level passed in. Entries whose time
        // has come are spawned and then removed through the iterator, which the concurrent map
        // allows during iteration; waiting entries only update their preview.
        long currentTime = level.m_46467_();
        var iterator = scheduledSpawns.entrySet().iterator();
        
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ScheduledVortexSpawn spawn = entry.getValue();
            
            long ticksLeft = spawn.spawnTime - currentTime;
            if (ticksLeft <= 0) {
                spawnVortex(spawn.level, spawn.placement, spawn.player, spawn.stack, spawn.previewPortalId);
                iterator.remove();
                continue;
            }

            if (spawn.previewPortalId != null && spawn.level instanceof ServerLevel serverLevel) {
                updatePreviewPortal(serverLevel, spawn, ticksLeft);
            }
        }
    }
    
    /**
     * Builds a frame in which normal is the facing direction and axisW and axisH span the portal
     * plane. There are three cases: a block hit within MAX_RAY_DISTANCE, a free shot near level
     * that snaps upright, and any other free shot that faces the look direction. Only the
     * block-hit case passes true as the last flag.
     */
    private static VortexPortalPlacement computeVortexPlacement(Player player, Level level) {
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20154_().m_82541_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(MAX_RAY_DISTANCE));

        // Collision shapes stop the ray while fluids are ignored, so aiming through water still
        // reaches the block behind it.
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
            // The face normal is flipped when it points against the look. For example, looking in
            // +Z at a block's north face gives a face normal of (0, 0, -1), whose dot with the
            // look is negative, so it becomes (0, 0, 1).
            Vec3 normal = Vec3.m_82528_(face.m_122436_()).m_82541_();
            if (normal.m_82526_(lookVec) < 0) {
                normal = normal.m_82490_(-1.0D);
            }

            // The center is the middle of the block cell adjacent to the hit face on the player's
            // side, not the hit block itself.
            Vec3 center = Vec3.m_82512_(hitPos.m_121945_(face));
            Vec3 axisH = resolveAxisH(normal, WORLD_UP);
            // axisW is taken from normal × axisH, and axisH is then rebuilt from axisW × normal,
            // so the three axes end up mutually perpendicular and of unit length.
            Vec3 axisW = normal.m_82537_(axisH).m_82541_();
            axisH = axisW.m_82537_(normal).m_82541_();

            return new VortexPortalPlacement(center, axisW, axisH, normal, true);
        }

        Vec3 center = eyePos.m_82549_(lookVec.m_82490_(DEFAULT_VORTEX_DISTANCE));
        float pitch = player.m_146909_();
        boolean snapToVertical = pitch >= VERTICAL_ALIGN_PITCH_MIN && pitch <= VERTICAL_ALIGN_PITCH_MAX;

        if (snapToVertical) {
            // Dropping the vertical part of the look keeps the portal upright; if almost nothing
            // is left, the direction is rebuilt from yaw, where yaw 0 gives (0, 0, 1).
            Vec3 horizontal = new Vec3(lookVec.f_82479_, 0.0D, lookVec.f_82481_);
            if (horizontal.m_82556_() < AXIS_EPSILON) {
                double yawRad = Math.toRadians(player.m_146908_());
                horizontal = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
            }
            Vec3 normal = horizontal.m_82541_();
            Vec3 axisH = WORLD_UP;
            Vec3 axisW = normal.m_82537_(axisH);
            if (axisW.m_82556_() < AXIS_EPSILON) {
                axisW = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                axisW = axisW.m_82541_();
            }
            axisH = axisW.m_82537_(normal).m_82541_();
            
            // The center keeps the horizontal position five blocks along the look, but its height
            // is fixed at 2.2 blocks above the player's feet, so tilting the view within the
            // window does not move the portal vertically.
            Vec3 adjustedCenter = new Vec3(
                center.f_82479_,
                player.m_20182_().f_82480_ + FREE_SHOT_VERTICAL_Y,
                center.f_82481_
            );

            return new VortexPortalPlacement(adjustedCenter, axisW, axisH, normal, false);
        }

        // Steep free shots face straight along the look, and the player-derived vector is
        // preferred as up, so the portal's height axis follows the player's orientation.
        Vec3 normal = lookVec.m_82541_();
        Vec3 axisH = resolveAxisH(normal, player.m_20289_(1.0F));
        Vec3 axisW = normal.m_82537_(axisH).m_82541_();
        axisH = axisW.m_82537_(normal).m_82541_();

        return new VortexPortalPlacement(center, axisW, axisH, normal, false);
    }

    /**
     * Returns a unit vector perpendicular to normal and as close as possible to preferredUp, by
     * subtracting preferredUp's component along normal. Example: normal (0, 0, 1) with up (0, 1,
     * 0) gives (0, 1, 0) directly, while normal (0, 1, 0) leaves nothing, so WORLD_FORWARD is
     * projected instead and gives (0, 0, 1).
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
        // The result is turned to point upward unless the normal's vertical part reaches 0.999,
        // where the fallback direction is kept as it is.
        if (axisH.m_82526_(WORLD_UP) < 0.0D && Math.abs(normal.f_82480_) < 0.999D) {
            axisH = axisH.m_82490_(-1.0D);
        }
        return axisH;
    }

    /**
     * The entity sits one block above the placement center, and its light anchor uses the floored
     * center height instead. Visuals are attached before the entity is added to the level, and
     * registration follows only when the entity has a cached destination.
     */
    private static void spawnVortex(Level level, VortexPortalPlacement placement, Player player, ItemStack stack, @Nullable UUID previewPortalId) {
        Vec3 center = placement.center();
        VortexEntity vortex = new VortexEntity(
            level,
            center.f_82479_,
            center.f_82480_ + 1.0,
            center.f_82481_,
            player.m_20148_(),
            stack 
        );
        vortex.setLightAnchor(net.minecraft.core.BlockPos.m_274561_(
            center.f_82479_,
            Math.floor(center.f_82480_),
            center.f_82481_
        ));

        if (level instanceof ServerLevel serverLevel) {
            VortexImmersivePortalHelper.attachVisuals(serverLevel, vortex, placement, previewPortalId);
        }
        
        level.m_7967_(vortex);
        
        // Register the vortex with its destination
        if (level instanceof ServerLevel currentLevel && vortex.getCachedDestination() != null) {
            var destination = vortex.getCachedDestination();
            // Registered at the block containing the entity's spawn point, one block above the
            // center, together with the current game time.
            com.melvelio.slidersmod.system.VortexRegistry.registerVortex(
                net.minecraft.core.BlockPos.m_274561_(center.f_82479_, center.f_82480_ + 1.0, center.f_82481_),
                destination.dimension,
                destination.pos,
                currentLevel.m_46467_()
            );
        }
    }

    @Nullable
    private static void updatePreviewPortal(ServerLevel level, ScheduledVortexSpawn spawn, long ticksLeft) {
        // Skipped whenever the helper reports the preview id as not valid, so a preview that is
        // gone is neither resized nor shown.
        if (!VortexImmersivePortalHelper.isPortalValid(level, spawn.previewPortalId)) {
            return;
        }

        long growthTicks = 15L;
        // With the 20-tick delay, ticksLeft counts down from 20; while it is above 15, the preview
        // is held at its smallest size and hidden.
        if (ticksLeft > growthTicks) {
            VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.ORIGINAL, 0.05D);
            VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, false);
            return;
        }

        // Growth counts from 15 ticks before the spawn, and the result is clamped to 0..1. Example:
        // 10 ticks left gives 5 / 10 = 0.5, so the size is 0.05 + 0.5 * 2.95 = 1.525. From 5
        // ticks left the size is 3.0.
        int ticksSinceStart = (int) (growthTicks - ticksLeft);
        double progress = Mth.m_14008_(ticksSinceStart / (double) PORTAL_GROWTH_TOTAL_TICKS, 0.0D, 1.0D);
        double size = Mth.m_14139_(progress, 0.05D, 3.0D);

        VortexImmersivePortalHelper.updatePortalSize(level, spawn.previewPortalId, VortexPortalTargets.ORIGINAL, size);
        VortexImmersivePortalHelper.setPortalVisibility(level, spawn.previewPortalId, true);
    }
    
    /**
     * Configured duration in seconds; the callers in this class treat 0 or less as not configured.
     */
    public static long getConfiguredTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_CONFIGURED_TIME);
    }
    
    /**
     * Returns the timestamp (game time in ticks) when the timer was activated.
     */
    public static long getActivationTime(ItemStack stack) {
        return stack.m_41784_().m_128454_(TAG_ACTIVATION_TIME);
    }
    
    /**
     * The requested seconds are clamped by TimerUpgradeData for this stack before being stored, so
     * the stored value may differ from the argument.
     */
    public static void setConfiguredTime(ItemStack stack, long seconds) {
        long clamped = com.melvelio.slidersmod.util.TimerUpgradeData.clampConfiguredSeconds(stack, seconds);
        stack.m_41784_().m_128356_(TAG_CONFIGURED_TIME, clamped);
    }
    
    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_IS_ACTIVE);
    }
    
    /**
     * Clearing removes the key rather than storing false.
     */
    public static void setOverheated(ItemStack stack, boolean overheated) {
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
    
    /**
     * Removes the overheat state from the timer
     */
    public static void repairOverheat(ItemStack stack) {
        setOverheated(stack, false);
    }
    
    /**
     * Vortex position, portal basis and configured time are kept. Only activation, return data
     * and the cooldown keys are cleared; an overheat that a running cooldown set ends with them,
     * a permanent one is kept.
     */
    public static void resetTimer(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_IS_ACTIVE, false);
        tag.m_128473_(TAG_ACTIVATION_TIME);
        tag.m_128473_(TAG_RETURN_DIM);
        tag.m_128473_(TAG_RETURN_X);
        tag.m_128473_(TAG_RETURN_Y);
        tag.m_128473_(TAG_RETURN_Z);
        // Also remove cooldown overheat state if present
        if (tag.m_128471_("IsCooldownOverheat")) {
            setOverheated(stack, false);
        }
        tag.m_128473_("IsCooldownOverheat");
        tag.m_128473_("CooldownEndTime");
    }

    /**
     * The bar shows while the timer is overheated or active, and is hidden for an inactive timer
     * that is not overheated.
     */
    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Show durability bar if overheated OR if active
        return tag.m_128471_(TAG_IS_OVERHEATED) || tag.m_128471_(TAG_IS_ACTIVE);
    }
    
    /**
     * Bar width from 0 to 13 for the share of configured seconds left, using the client level's
     * game time. Example: 60 configured seconds and 900 elapsed ticks give 45 seconds elapsed and
     * 15 left, and 15 / 60 * 13 = 3.25 rounds to 3. An inactive or unconfigured timer, or a
     * missing client level, gives the full 13.
     */
    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        
        // If not active, full bar
        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 13;  // Full bar
        }
        
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        
        if (configuredTime <= 0) {
            return 13;
        }
        
        // Get current time (client-side)
        Level level = getClientLevel();
        if (level == null) {
            return 13;
        }
        
        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        // Integer division truncates, so the bar drops only after a whole second has passed; 39
        // ticks count as 1 second.
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        
        if (remainingSeconds <= 0) {
            return 0;  // Empty bar
        }
        
        // Calculate percentage
        float percentage = (float) remainingSeconds / (float) configuredTime;
        return Math.max(0, Math.min(13, Math.round(percentage * 13)));
    }
    
    /**
     * Red while overheated; green while inactive, unconfigured or without a client level. While
     * running, it is green above half the time left, yellow above a quarter, otherwise red.
     * Example: 15 of 60 seconds left is exactly 0.25, which is not above 0.25, so the bar is red,
     * and it stays red once the share reaches zero or below.
     */
    @Override
    public int m_142159_(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        
        // If overheated, red bar
        if (tag.m_128471_(TAG_IS_OVERHEATED)) {
            return 0xFF0000;  // Red
        }
        
        // If not active, green bar
        if (!tag.m_128471_(TAG_IS_ACTIVE)) {
            return 0x00FF00;  // Green
        }
        
        // If active, color changes with percentage
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        long activationTime = tag.m_128454_(TAG_ACTIVATION_TIME);
        
        if (configuredTime <= 0) {
            return 0x00FF00;  // Green
        }
        
        // Get current time (client-side)
        Level level = getClientLevel();
        if (level == null) {
            return 0x00FF00;  // Green
        }
        
        long currentTime = level.m_46467_();
        long elapsedTicks = currentTime - activationTime;
        long elapsedSeconds = elapsedTicks / 20;
        long remainingSeconds = configuredTime - elapsedSeconds;
        
        float percentage = (float) remainingSeconds / (float) configuredTime;
        
        if (percentage > 0.5f) {
            return 0x00FF00;  // Green (> 50%)
        } else if (percentage > 0.25f) {
            return 0xFFFF00;  // Yellow (25-50%)
        } else {
            return 0xFF0000;  // Red (< 25%)
        }
    }
    
    /**
     * May return null, and every caller in this class falls back to a default when it does.
     */
    @Nullable
    private Level getClientLevel() {
        return ClientSideAccess.getClientLevel();
    }
    
    /**
     * Shows the overheat block first, followed by an empty line, then the duration or "Not
     * configured", then the active marker. The overheat key is read by its literal name, which
     * equals TAG_IS_OVERHEATED.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, java.util.List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();
        
        // Show overheat warning if applicable
        if (tag.m_128471_("IsOverheated")) {
            tooltip.add(Component.m_237113_("§4§l  OVERHEATED  "));
            tooltip.add(Component.m_237113_("§cRepair with Phase Modulator"));
            
            // Check if it's a temporary cooldown
            if (tag.m_128471_("IsCooldownOverheat") && tag.m_128441_("CooldownEndTime")) {
                Level clientLevel = getClientLevel();
                if (clientLevel != null) {
                    long cooldownEndTime = tag.m_128454_("CooldownEndTime");
                    long currentTime = clientLevel.m_46467_();
                    long remainingTicks = cooldownEndTime - currentTime;
                    
                    if (remainingTicks > 0) {
                        // Convert ticks to seconds (1 second = 20 ticks)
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
            
            tooltip.add(Component.m_237113_(""));
        }
        
        // Configured time
        long configuredTime = tag.m_128454_(TAG_CONFIGURED_TIME);
        if (configuredTime > 0) {
            tooltip.add(Component.m_237113_("§7Duration: " + formatTime(configuredTime)));
        } else {
            tooltip.add(Component.m_237113_("§7Not configured"));
        }
        
        // Status
        if (tag.m_128471_(TAG_IS_ACTIVE)) {
            tooltip.add(Component.m_237113_("§c  Active"));
        }
    }
    
    /**
     * Leaves out leading zero units and pads the remaining units to two digits. Example: 3725
     * seconds are 1 hour, 2 minutes and 5 seconds, shown as "01h 02m 05s", and 90061 seconds show
     * as "1d 01h 01m 01s".
     */
    private String formatTime(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        
        if (days > 0) {
            return String.format("%dd %02dh %02dm %02ds", days, hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
