/*
 * A block entity that stores a recall target, copied from a marker item or set directly from an
 * entity, buffers up to 200,000 energy pulled from neighbouring blocks, and, once a recall is
 * started, runs a 10-second server countdown before opening two linked vortex entities: one in
 * front of the station and one near the marked entity, which may be in another dimension. Each
 * server tick runs marker linking, then the energy pull, then the countdown and vortex timers, and
 * sends a block update whenever the countdown, charge or station-vortex counters changed. The
 * client side only starts and stops a looping sound from the synced counters. A non-player target
 * that is found is moved to the station at execution, while players and dropped items are moved
 * when they enter a small box around the return vortex during its 200-tick life. Mark data,
 * energy, distance and last recall time go to and from NBT, and the countdown and charge counters
 * are added to the sync tag.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.item.QuantumMarkerItem;
import com.melvelio.slidersmod.menu.QuantumRecallStationMenu;
import com.melvelio.slidersmod.network.ExodusVortexBeamPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QuantumRecallStationBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Capacity equals the recall cost, so initiateRecall only proceeds on a completely full
     * buffer. At the 500-per-tick pull rate, an empty station needs at least 400 ticks (20
     * seconds) of neighbour supply to fill.
     */
    private static final int CAPACITY = 200_000;
    private static final int COST_RECALL = 200_000;
    /**
     * Upper bound on what pullEnergyFromNeighbors takes across all six sides combined in one tick.
     * It matches the storage's own per-call receive limit of 500.
     */
    private static final int ENERGY_PULL_PER_TICK = 500;
    /**
     * Bounds for vortexDistance. Both setVortexDistance and the NBT reader clamp into 3..10, so a
     * request of 12 becomes 10 and a request of 1 becomes 3.
     */
    private static final int MIN_DISTANCE = 3;
    private static final int MAX_DISTANCE = 10;
    private static final String VORTEX_DISTANCE_TAG = "VortexDistance";

    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(CAPACITY, 500);
    /**
     * Handed out for the energy capability; it is invalidated in invalidateCaps and replaced in
     * reviveCaps.
     */
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> energyStorage);

    /**
     * Marker item held by the station. lastMarkerStack is a private copy taken when a change is
     * seen, so checkAndLinkMarker can detect a swapped or edited stack by comparing the two each
     * tick.
     */
    private ItemStack markerStack = ItemStack.EMPTY;
    private ItemStack lastMarkerStack = ItemStack.EMPTY;

    /**
     * A mark exists only when both the UUID and the dimension string are non-null. Coordinates,
     * name and type are kept for display and saving, while the recall looks the entity up by UUID
     * in the stored dimension.
     */
    private java.util.UUID markedEntityUUID = null;
    private String markedEntityDimension = null;
    private double markedEntityX = 0.0;
    private double markedEntityY = 0.0;
    private double markedEntityZ = 0.0;
    private String markedEntityName = "Unknown";
    private String markedEntityType = "Unknown";
    private long markedEntityGameTime = 0;
    /**
     * 30 × 20 × 60 = 36,000 ticks, so a mark expires once 30 minutes of game time have passed
     * since markedEntityGameTime.
     */
    private static final long MAX_MARK_AGE_TICKS = 30 * 20 * 60;

    /**
     * Starts at minus one full cooldown, so on a level whose game time is 0 the elapsed time is
     * exactly 36,000 and the first recall passes the cooldown check.
     */
    private long lastRecallTime = -36000L;
    // 30 minutes at 20 TPS
    private static final long COOLDOWN_TICKS = 30 * 20 * 60;
    /**
     * Ticks left before executeRecall runs; 0 means idle. It is also sent to clients in the sync
     * tag, where it drives the charging sound.
     */
    private int recallCountdown = 0;
    // 10 seconds at 20 TPS
    private static final int RECALL_DELAY_TICKS = 10 * 20;

    // Station energy charge visuals
    private static final int STATION_CHARGE_TICKS = 9 * 20; // 9 seconds total
    private static final int STATION_LASER_TICKS = 20; // 1 second before end: do the beam visual
    private static final int VORTEX_VISUAL_TICKS = 10 * 20; // visuals last ~10 seconds

    /**
     * Counts down alongside recallCountdown from 200, and the laser fires when it reaches 20.
     * stationVortexTicks and returnVortexTicks each count 200 ticks from execution and close their
     * vortex when they reach 0.
     */
    private int stationChargeTicks = 0;
    private int stationVortexTicks = 0;
    private int returnVortexTicks = 0;
    /**
     * Horizontal offset of the station vortex from the block centre, measured along the reversed
     * FACING direction.
     */
    private int vortexDistance = 5; // default distance in blocks
    /**
     * Vortex entities from the latest execution are tracked by UUID and looked up again whenever
     * they are needed. The return one is resolved in lastReturnVortexDimension, which can differ
     * from the station's level.
     */
    private java.util.UUID lastStationVortexId = null;
    private java.util.UUID lastReturnVortexId = null;
    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> lastReturnVortexDimension = null;
    /**
     * Normal of the return portal, pointing away from the station. tickReturnTeleport uses it to
     * accept only players on that side.
     */
    private net.minecraft.world.phys.Vec3 lastReturnNormal = null;
    /**
     * Centre and normal of the station portal, set by spawnStationVortex. computeArrivalPosition
     * and computeExitImpulse fall back to fixed values while these are null.
     */
    private net.minecraft.world.phys.Vec3 lastStationCenter = null;
    private net.minecraft.world.phys.Vec3 lastStationNormal = null;

    public QuantumRecallStationBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.QUANTUM_RECALL_STATION.get(), pos, blockState);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, QuantumRecallStationBlockEntity blockEntity) {
        // On the client, a looping sound keyed by the block position runs while both synced
        // counters are positive and stops as soon as either reaches 0. The isSoundPlaying checks
        // keep it from being started twice or stopped when already idle.
        if (level.isClientSide) {
            // Charging sound: play while charging
            boolean shouldPlaySound = blockEntity.recallCountdown > 0 && blockEntity.stationChargeTicks > 0;
            if (shouldPlaySound && !BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.startBlockSound(pos, ModSounds.QUANTUM_RECALL_STATION_ACTIVE.get());
            } else if (!shouldPlaySound && BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.stopBlockSound(pos);
            }
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            // Counter values before this tick's work; they are compared afterwards to decide
            // whether clients need a fresh update.
            int prevCountdown = blockEntity.recallCountdown;
            int prevChargeTicks = blockEntity.stationChargeTicks;
            int prevVortexTicks = blockEntity.stationVortexTicks;
            
            // The marker is read first, so a newly inserted marker's target is in place before the
            // countdown logic checks for a mark.
            blockEntity.checkAndLinkMarker(serverLevel);
            blockEntity.pullEnergyFromNeighbors(serverLevel);
            blockEntity.tickCountdown(serverLevel);
            
            // Sync to client when charging or vortex status changes
            if (prevCountdown != blockEntity.recallCountdown ||
                prevChargeTicks != blockEntity.stationChargeTicks ||
                prevVortexTicks != blockEntity.stationVortexTicks) {
                blockEntity.setChanged();
                // Flag 3 notifies neighbours and sends the block to clients, which is how the new
                // counters reach them.
                level.sendBlockUpdated(pos, state, state, 3);
            }
        }
    }

    private void tickCountdown(ServerLevel level) {
        // Expiry is checked before the countdown. A mark that ages out mid-countdown is cleared
        // here, and executeRecall then returns at its hasMarkedEntity check without spending
        // energy or setting the cooldown.
        if (hasMarkedEntity() && isMarkExpired(level)) {
            clearMarkedEntity();
        }

        if (recallCountdown > 0) {
            recallCountdown--;
            // Announces whole seconds: counting down from 200, the values 180, 160, …, 20 send
            // messages for 9 down to 1 seconds. The value 0 is excluded, so no message comes with
            // the recall itself. Only an online player with the marked UUID receives it.
            if (recallCountdown % 20 == 0 && recallCountdown > 0) {
                int secondsRemaining = recallCountdown / 20;
                if (markedEntityUUID != null) {
                    ServerPlayer markedPlayer = level.getServer().getPlayerList().getPlayer(markedEntityUUID);
                    if (markedPlayer != null) {
                        markedPlayer.displayClientMessage(
                                Component.literal("§6[Quantum Recall] You will be recalled in " +
                                        secondsRemaining + " seconds!"),
                                false
                        );
                    }
                }
            }

            // Station charging window: count down and near end, trigger a laser visual
            if (stationChargeTicks > 0) {
                stationChargeTicks--;
                // Both counters start at 200 and fall together, so this point is reached when
                // recallCountdown is also 20.
                if (stationChargeTicks == STATION_LASER_TICKS) {
                    // 1 second remaining -> play vortex-open sound and fire the laser beam visual
                    level.playSound(null, this.getBlockPos(), ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                    fireLaser(level);
                }
            }

            // Reached on the tick the counter falls from 1 to 0, so executeRecall runs once per
            // started countdown.
            if (recallCountdown <= 0) {
                executeRecall(level);
                recallCountdown = 0;
            }
        }
        
        // Tick station vortex effect
        if (stationVortexTicks > 0) {
            stationVortexTicks--;
            // The vortex is closed with a sound only if the entity can still be found. The id is
            // cleared either way, so a later tick never tries to close it again.
            if (stationVortexTicks == 0 && lastStationVortexId != null) {
                Entity e = level.getEntity(lastStationVortexId);
                if (e instanceof VortexEntity v) {
                    v.closeWithAnimation();
                    level.playSound(null, v.blockPosition(), ModSounds.VORTEX_CLOSE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                }
                lastStationVortexId = null;
            }
        }
        
        // Tick return vortex effect (around marked location)
        if (returnVortexTicks > 0) {
            // On the execution tick this block runs right after executeRecall has set 200, so the
            // first teleport check sees 199 ticks remaining.
            returnVortexTicks--;
            // attempt immediate teleport check each tick
            tickReturnTeleport(level);
            // closeReturnVortex clears the return id, dimension and normal, which also stops
            // tickReturnTeleport from acting on later ticks.
            if (returnVortexTicks == 0) {
                // Close the return vortex and clear state
                closeReturnVortex(level);
            }
        }
    }

    /**
     * Sets the mark directly from a live entity and records its dimension as a resource-location
     * string. The age clock is set only when the entity is in a ServerLevel; otherwise the
     * previous markedEntityGameTime is kept.
     */
    public void markEntity(LivingEntity entity) {
        this.markedEntityUUID = entity.getUUID();
        this.markedEntityDimension = entity.level().dimension().location().toString();
        this.markedEntityX = entity.getX();
        this.markedEntityY = entity.getY();
        this.markedEntityZ = entity.getZ();
        this.markedEntityName = entity.getDisplayName().getString();
        this.markedEntityType = entity.getType().getDescription().getString();
        if (entity.level() instanceof ServerLevel serverLevel) {
            this.markedEntityGameTime = serverLevel.getGameTime();
        }
        setChanged();
        sendUpdate();
    }

    /**
     * Resets every mark field to its idle value and syncs. A countdown already running is not
     * cancelled, but executeRecall will then find no mark and do nothing.
     */
    public void clearMarkedEntity() {
        this.markedEntityUUID = null;
        this.markedEntityDimension = null;
        this.markedEntityName = "Unknown";
        this.markedEntityType = "Unknown";
        this.markedEntityX = 0.0;
        this.markedEntityY = 0.0;
        this.markedEntityZ = 0.0;
        this.markedEntityGameTime = 0;
        setChanged();
        sendUpdate();
    }

    /**
     * Stores the clamped value and syncs only when it actually changes, so repeated requests for
     * the same distance cause no block updates.
     */
    public void setVortexDistance(int distance) {
        int clamped = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, distance));
        if (this.vortexDistance != clamped) {
            this.vortexDistance = clamped;
            setChanged();
            sendUpdate();
        }
    }

    public int getVortexDistance() { return vortexDistance; }

    public static int getMinDistance() { return MIN_DISTANCE; }
    public static int getMaxDistance() { return MAX_DISTANCE; }

    /**
     * Both parts are required: a UUID without a dimension counts as no mark.
     */
    public boolean hasMarkedEntity() {
        return markedEntityUUID != null && markedEntityDimension != null;
    }

    /**
     * Treats a missing mark as expired. Age is the game-time difference, so a mark taken at tick
     * 1,000 expires once game time passes 37,000.
     */
    public boolean isMarkExpired(ServerLevel level) {
        if (!hasMarkedEntity()) return true;
        long age = level.getGameTime() - markedEntityGameTime;
        return age > MAX_MARK_AGE_TICKS;
    }

    /**
     * Uses the same age computation, floored at 0. For a mark taken at tick 1,000 and a game time
     * of 10,000, it returns 27,000 ticks.
     */
    public long getRemainingMarkTicks(ServerLevel level) {
        if (!hasMarkedEntity()) return 0;
        long age = level.getGameTime() - markedEntityGameTime;
        return Math.max(0, MAX_MARK_AGE_TICKS - age);
    }

    /**
     * The guards run in order: a mark is present; the mark is not expired (it is cleared if it
     * is); the buffer holds the full 200,000; and 36,000 ticks have passed since the last
     * execution. Energy is only checked here; executeRecall takes it later.
     */
    public void initiateRecall(ServerLevel level) {
        if (!hasMarkedEntity()) return;
        if (isMarkExpired(level)) { clearMarkedEntity(); return; }
        if (energyStorage.getEnergyStored() < COST_RECALL) { return; }
        long timeSinceLastRecall = level.getGameTime() - lastRecallTime;
        if (timeSinceLastRecall < COOLDOWN_TICKS) { return; }
        // Nothing here checks for a countdown already in progress, so a repeated call restarts the
        // 200-tick window.
        recallCountdown = RECALL_DELAY_TICKS; // begin execution after the charging window
        // Start station charge window and reset effect timers
        stationChargeTicks = RECALL_DELAY_TICKS;
        // Clears timers and ids left by an earlier recall. As a result, the laser's lookup of
        // lastStationVortexId at 20 ticks finds nothing and uses its facing-based end point.
        stationVortexTicks = 0;
        returnVortexTicks = 0;
        lastStationVortexId = null;
        lastReturnVortexId = null;
        lastReturnVortexDimension = null;
        lastStationCenter = null;
        lastStationNormal = null;
        // Only an online player with the marked UUID is told; other marked entities get no
        // message.
        ServerPlayer markedPlayer = level.getServer().getPlayerList().getPlayer(markedEntityUUID);
        if (markedPlayer != null) {
            markedPlayer.displayClientMessage(
                    Component.literal("§6[Quantum Recall] A recall sequence has been initiated! You will be teleported in 10 seconds!"),
                    false
            );
        }
        // Start station charging sound
        if (ModSounds.QUANTUM_LOADING.isPresent()) {
            // Uses the quantum loading sound when that registry entry is present, otherwise the
            // proto loading sound.
            level.playSound(null, this.getBlockPos(), ModSounds.QUANTUM_LOADING.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        } else {
            level.playSound(null, this.getBlockPos(), ModSounds.PROTO_LOADING.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        // We will fire a laser visual at ~1 second before the teleport tick
        setChanged();
    }

    /**
     * Energy and the cooldown timestamp are committed before the target is resolved. If the
     * dimension or entity cannot be found afterwards, the cost and the cooldown still apply.
     */
    private void executeRecall(ServerLevel level) {
        if (!hasMarkedEntity()) return;
        if (isMarkExpired(level)) { clearMarkedEntity(); return; }
        energyStorage.extractEnergy(COST_RECALL, false);
        lastRecallTime = level.getGameTime();

        MinecraftServer server = level.getServer();
        if (server == null) return;
        ResourceLocation dimId = ResourceLocation.tryParse(markedEntityDimension);
        // An unparsable dimension string falls back to the station's own level. A parsable one
        // that names a level the server does not have stops the recall here.
        ServerLevel targetLevel = dimId != null ? server.getLevel(net.minecraft.resources.ResourceKey.create(Registries.DIMENSION, dimId)) : level;
        if (targetLevel == null) return;
        Entity entity = targetLevel.getEntity(markedEntityUUID);
        if (entity == null) {
            // If getEntity returns null, every entity in the target level is scanned for a
            // matching UUID as a second attempt.
            for (Entity e : targetLevel.getAllEntities()) {
                if (markedEntityUUID.equals(e.getUUID())) { entity = e; break; }
            }
        }
        if (entity == null) return;
        // Arrival is handled at the station
        Vec3 sourcePos = entity.position();

        // Visuals + sounds
        // Open return vortex in the MARKED dimension, opening at the ENTITY location, same duration (200 ticks)
        returnVortexTicks = VORTEX_VISUAL_TICKS; // 10 seconds (measured in ticks, 20 TPS)
        stationVortexTicks = VORTEX_VISUAL_TICKS; // station remains active for same duration
        level.playSound(null, this.getBlockPos(), ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 1.0f, 0.8f);
        // Spawn station vortex FIRST so the return vortex can link to it
        spawnStationVortex(level);
        spawnReturnVortex(targetLevel, sourcePos);

        // Players travel by walking into the return vortex; other entities are moved directly
        if (!(entity instanceof ServerPlayer)) {
            Entity teleported = entity;
            Vec3 dest = computeArrivalPosition(); // defined as near the station portal
            // A cross-dimension move is attempted only if the entity allows it. If changeDimension
            // returns null, the original entity is teleported instead.
            if (entity.level() != this.level && entity.canChangeDimensions() && this.level instanceof ServerLevel stationLevel) {
                Entity newEnt = entity.changeDimension(stationLevel);
                if (newEnt != null) teleported = newEnt;
            }
            teleported.teleportTo(dest.x, dest.y, dest.z);
            applyExitImpulse(teleported);
            if (this.level instanceof ServerLevel stationLevel2) {
                stationLevel2.playSound(null, teleported.blockPosition(), ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            }
        }
        setChanged();
        sendUpdate();
    }

    private void spawnRecallVortexAtMarkedLocation(ServerLevel recallStation, ServerLevel markedLevel) {
    }

    /**
     * The beam starts 1.2 blocks above the block's centre and ends at the station vortex's
     * mid-height when that entity exists. Example of the fallback with FACING north and distance
     * 5: the reversed facing is south, so the end is start + (0, 1, 5), i.e. block centre + (0,
     * 2.2, 5), the same point where spawnStationVortex places the vortex.
     */
    private void fireLaser(ServerLevel level) {
        Vec3 start = new Vec3(this.getBlockPos().getX() + 0.5, this.getBlockPos().getY() + 1.2, this.getBlockPos().getZ() + 0.5);
        Vec3 end = start;
        if (lastStationVortexId != null) {
            Entity e = level.getEntity(lastStationVortexId);
            if (e != null) end = e.position().add(0, e.getBbHeight() * 0.5, 0);
        }
        // The reference comparison works because end is the same object as start unless the lookup
        // replaced it.
        if (end == start) {
            // fallback forward short distance
            Direction facing = this.getBlockState().getOptionalValue(BlockStateProperties.FACING).orElse(Direction.NORTH).getOpposite();
            end = start.add(facing.getStepX() * vortexDistance, 1.0, facing.getStepZ() * vortexDistance);
        }
        // Broadcast to players near the beam end
        PacketDistributor.TargetPoint tp = new PacketDistributor.TargetPoint(
                end.x, end.y, end.z, 128.0, level.dimension());
        ModNetworking.CHANNEL.send(PacketDistributor.NEAR.with(() -> tp), new ExodusVortexBeamPacket(start, end));
    }

    /**
     * Places a vortex vortexDistance blocks from the block centre along the reversed FACING and
     * 2.2 blocks up, with its normal pointing the same way and its collision volumes turned off.
     * tickCountdown closes it when stationVortexTicks reaches 0.
     */
    private void spawnStationVortex(ServerLevel level) {
        // Create a temporary visual Proto vortex in front of the station where energy is transmitted
        if (level == null) return;
        BlockState state = this.getBlockState();
        // Blocks without a FACING property use north.
        Direction facing = state.hasProperty(BlockStateProperties.FACING)
                ? state.getValue(BlockStateProperties.FACING).getOpposite()
                : Direction.NORTH;
        // Use configurable portal distance
        double distance = this.vortexDistance;
        double vx = this.getBlockPos().getX() + 0.5 + facing.getStepX() * distance;
        double vz = this.getBlockPos().getZ() + 0.5 + facing.getStepZ() * distance;
        double vy = this.getBlockPos().getY() + 2.2; // center at a comfortable height
        // Compute a persistent world placement for the portal
        Vec3 center = new Vec3(vx, vy, vz);
        Vec3 normal = new Vec3(facing.getStepX(), 0, facing.getStepZ()).normalize();
        Vec3 axisH = new Vec3(0, 1, 0);
        // Builds the portal frame. For a south normal (0,0,1), the width axis is normal × up =
        // (-1,0,0) and the height axis is width × normal = (0,1,0). The (1,0,0) fallback covers a
        // zero normal, which arises for a vertical FACING because only the X and Z steps are used.
        Vec3 axisW = normal.cross(axisH);
        if (axisW.lengthSqr() < 1.0e-4) {
            axisW = new Vec3(1, 0, 0);
        }
        axisH = axisW.cross(normal).normalize();
    VortexPortalPlacement placement = new VortexPortalPlacement(center, axisW, axisH, normal, true);

        ItemStack dummy = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        dummy.getOrCreateTag().putBoolean("IsProtoVortex", true);
    VortexEntity vortex = new VortexEntity(level, vx, vy, vz, true, false, false, false, false, true);
        vortex.setTimerStack(dummy);
    vortex.setCollisionVolumesEnabled(false, false);
        vortex.setLifetimeTicks(0);
        vortex.markAsAlreadyUsed();
        level.addFreshEntity(vortex);
    VortexImmersivePortalHelper.attachVisuals(level, vortex, placement, null);
        lastStationVortexId = vortex.getUUID();
    lastStationCenter = placement.center();
    lastStationNormal = placement.normal();
        // Arrival/opening cues
        level.playSound(null, this.getBlockPos(), ModSounds.VORTEX_OPEN.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    /**
     * The arrival point is 0.8 blocks along the station portal normal and 0.2 up from its centre.
     * For example, centre (10.5, 66.2, 15.5) with normal (0,0,1) gives (10.5, 66.4, 16.3). Without
     * a station portal it is the top centre of the block.
     */
    private net.minecraft.world.phys.Vec3 computeArrivalPosition() {
        if (lastStationCenter != null && lastStationNormal != null) {
            // Place slightly ahead of portal center along +normal and a little above
            return lastStationCenter.add(lastStationNormal.scale(0.8)).add(0, 0.2, 0);
        }
        // Fallback near the station block top
        return new net.minecraft.world.phys.Vec3(this.getBlockPos().getX() + 0.5, this.getBlockPos().getY() + 1.0, this.getBlockPos().getZ() + 0.5);
    }

    /**
     * Produces a velocity along the reversed normal with a 0.2 upward lift, so normal (0,0,1)
     * gives (0, 0.2, -0.8). With no station normal, (0,0,1) is used.
     */
    private net.minecraft.world.phys.Vec3 computeExitImpulse() {
        // Push the traveler backwards through the portal by imparting velocity along -normal
        net.minecraft.world.phys.Vec3 n = (lastStationNormal != null) ? lastStationNormal.normalize() : new net.minecraft.world.phys.Vec3(0, 0, 1);
        // 0.8 blocks/tick plus a small upward lift
        return n.scale(-0.8).add(0, 0.2, 0);
    }

    private void applyExitImpulse(Entity entity) {
        net.minecraft.world.phys.Vec3 impulse = computeExitImpulse();
        // Replaces the entity's current motion rather than adding to it.
        entity.setDeltaMovement(impulse);
    }

    /**
     * Used at both ends of a traversal: once in the return level at the entry point and once in
     * the station level at the arrival point.
     */
    private void playTraverseCue(Vec3 pos, ServerLevel level) {
        // Server-side "go" sound at the given position
        BlockPos bpos = BlockPos.containing(pos);
        level.playSound(null, bpos, ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        // Slight particle pop for feedback
        level.sendParticles(ParticleTypes.POOF, pos.x, pos.y, pos.z, 12, 0.2, 0.2, 0.2, 0.01);
    }

    /**
     * facing is the horizontal unit vector from the marked position to the point 2.2 blocks above
     * the station. The portal sits 1.5 blocks back along -facing and 2.6 up, with its normal
     * pointing away from the station. Example: station point (0.5, 66.2, 0.5) and entity at (10.5,
     * 70, 0.5) give facing (-1,0,0), normal (1,0,0) and centre (12, 72.6, 0.5). An entity directly
     * above or below the station gets facing (0,0,1).
     */
    private void spawnReturnVortex(ServerLevel targetLevel, Vec3 sourcePos) {
        if (targetLevel == null) return;
        if (this.level == null) return;
        // Build vertical portal centered slightly ABOVE marked entity's head, oriented along the line from marked to station
        // 1) Compute destination center above station
        Vec3 destCenter = new Vec3(this.getBlockPos().getX() + 0.5, this.getBlockPos().getY() + 2.2, this.getBlockPos().getZ() + 0.5);
        // 2) Compute facing from marked entity to station
        Vec3 facing = new Vec3(destCenter.x - sourcePos.x, 0, destCenter.z - sourcePos.z);
        if (facing.lengthSqr() < 1.0e-4) facing = new Vec3(0, 0, 1);
        facing = facing.normalize();
    Vec3 normal = facing.scale(-1); // points away from the station
        Vec3 axisH = new Vec3(0, 1, 0);
        Vec3 axisW = normal.cross(axisH);
        if (axisW.lengthSqr() < 1.0e-4) axisW = new Vec3(1, 0, 0);
        axisH = axisW.cross(normal).normalize();
        // 3) Place above the entity's head and slightly back, away from the station
        Vec3 center = sourcePos.subtract(facing.scale(1.5)).add(0, 2.6, 0);
    VortexPortalPlacement placement = new VortexPortalPlacement(center, axisW, axisH, normal, true);
        ItemStack dummy = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        net.minecraft.nbt.CompoundTag tag = dummy.getOrCreateTag();
        // The timer stack records the station's dimension and the point above the station as the
        // return destination, plus an activation time from the target level's clock.
        tag.putString("ReturnDimension", this.level.dimension().location().toString());
        tag.putDouble("ReturnX", destCenter.x);
        tag.putDouble("ReturnY", destCenter.y);
        tag.putDouble("ReturnZ", destCenter.z);
        tag.putBoolean("IsActive", true);
        // Start counting from the target dimension/location creation and mark as already-used so it closes later
        tag.putLong("ActivationTime", targetLevel.getGameTime());
        tag.putBoolean("IsProtoVortex", true);
    VortexEntity returnVortex = new VortexEntity(targetLevel, center.x, center.y, center.z, true, false, false, false, false, true);
        returnVortex.setTimerStack(dummy);
        // Owner is the marked entity
        returnVortex.setOwnerUUID(markedEntityUUID);
        returnVortex.setLifetimeTicks(0); // closing is controlled by the station
        returnVortex.markAsAlreadyUsed();
        // Links to the station vortex only when spawnStationVortex has already run and set its id.
        if (lastStationVortexId != null) {
            returnVortex.setLinkedAestheticVortex(lastStationVortexId);
        }
        targetLevel.addFreshEntity(returnVortex);
    VortexImmersivePortalHelper.attachVisuals(targetLevel, returnVortex, placement, null);
        // Audio: incoming cue on the return portal
        targetLevel.playSound(null, returnVortex.blockPosition(), ModSounds.VORTEX_INCOMING.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        // Track linked return info
        lastReturnVortexId = returnVortex.getUUID();
        // Storing the dimension key lets later ticks find the vortex in the right level, even when
        // that level differs from the station's.
        lastReturnVortexDimension = targetLevel.dimension();
        lastReturnNormal = normal;
    }

    /**
     * Resolves the return vortex's level, falling back to the station level when the key is
     * missing or the server lacks that level. It closes the entity with a sound if found, and in
     * every path leaves all three tracking fields null.
     */
    private void closeReturnVortex(ServerLevel stationLevel) {
        if (lastReturnVortexId == null) {
            lastReturnVortexDimension = null;
            lastReturnNormal = null;
            return;
        }
        ServerLevel targetLevel = stationLevel;
        if (stationLevel.getServer() != null && lastReturnVortexDimension != null) {
            ServerLevel maybe = stationLevel.getServer().getLevel(lastReturnVortexDimension);
            if (maybe != null) targetLevel = maybe;
        }
        Entity e = targetLevel.getEntity(lastReturnVortexId);
        if (e instanceof VortexEntity v) {
            v.closeWithAnimation();
            targetLevel.playSound(null, v.blockPosition(), ModSounds.VORTEX_CLOSE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        lastReturnVortexId = null;
        lastReturnVortexDimension = null;
        lastReturnNormal = null;
    }

    private void tickReturnTeleport(ServerLevel stationLevel) {
        if (lastReturnVortexId == null || stationLevel.getServer() == null) return;
        // The first call comes with 199 ticks left (elapsed 1), so transfers begin once
        // returnVortexTicks is 190 or less.
        int elapsedTicks = VORTEX_VISUAL_TICKS - returnVortexTicks;
        if (elapsedTicks < 10) return; // small grace after the portal opens
        // Resolve the target dimension where the return portal lives
        ServerLevel targetLevel = (lastReturnVortexDimension != null)
                ? stationLevel.getServer().getLevel(lastReturnVortexDimension)
                : stationLevel;
        if (targetLevel == null) return;
        Entity portalEntity = targetLevel.getEntity(lastReturnVortexId);
        if (!(portalEntity instanceof VortexEntity vortex)) return;
        // Consider entities within a radius roughly matching the return portal size
    double radius = 0.85;
    Vec3 center = vortex.position();
    AABB box = new AABB(center.x - radius, center.y - radius, center.z - radius,
                    center.x + radius, center.y + radius, center.z + radius);
        // Players
        for (Player p : targetLevel.getEntitiesOfClass(Player.class, box)) {
            // Direction gating: only teleport players on the side the portal normal points to
            if (lastReturnNormal != null) {
                Vec3 towardPortal = p.position().subtract(center);
                // With normal (1,0,0) and a centre at x 12, a player is accepted only when their
                // position's x is above 12, the far side from the station. A dot product of 0 or
                // less is skipped.
                if (towardPortal.dot(lastReturnNormal) <= 0) {
                    continue; // not from the front; don't trigger
                }
            }
            Vec3 entryPos = p.position();
            // Compute destination near station (in station level)
            net.minecraft.world.phys.Vec3 dest = computeArrivalPosition();
            // A ServerPlayer in another level is moved with the level-aware teleport, keeping its
            // yaw and pitch. In the station level, a plain positional teleport is used.
            if (p instanceof net.minecraft.server.level.ServerPlayer sp) {
                // If we need to switch dimensions, use proper teleport API
                if (sp.level() != stationLevel) {
                    sp.teleportTo(stationLevel, dest.x, dest.y, dest.z, sp.getYRot(), sp.getXRot());
                } else {
                    sp.teleportTo(dest.x, dest.y, dest.z);
                }
            } else {
                p.teleportTo(dest.x, dest.y, dest.z);
            }
            // Apply an impulse away from the portal so they "burst out" the back
            applyExitImpulse(p);
            // Sound cue on entry (return dimension) and on exit (station)
            playTraverseCue(entryPos, targetLevel);
            playTraverseCue(dest, stationLevel);
            // Grant the marked entity back-collision immunity on the station vortex
            grantBackImmunityOnExit(stationLevel);
        }
        // Items: teleport stack to dest and stop them
        for (ItemEntity item : targetLevel.getEntitiesOfClass(ItemEntity.class, box)) {
            net.minecraft.world.phys.Vec3 dest = computeArrivalPosition();
            Vec3 entryPos = item.position();
            Entity moved = item;
            if (targetLevel != stationLevel) {
                Entity newEnt = item.changeDimension(stationLevel);
                if (newEnt != null) moved = newEnt;
            }
            moved.teleportTo(dest.x, dest.y, dest.z);
            moved.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            playTraverseCue(entryPos, targetLevel);
            playTraverseCue(dest, stationLevel);
        }
    }

    private void grantBackImmunityOnExit(ServerLevel stationLevel) {
        if (lastStationVortexId == null) return;
        Entity e = stationLevel.getEntity(lastStationVortexId);
        if (e instanceof VortexEntity v) {
            v.grantBackCollisionImmunity(markedEntityUUID, 100);
        }
    }

    public int getEnergy() { return energyStorage.getEnergyStored(); }
    public int getEnergyCapacity() { return CAPACITY; }
    public static int getRecallCost() { return COST_RECALL; }
    public ItemStack getMarkerStack() { return markerStack; }

    /**
     * Stores a copy capped at 64 items, so later changes to the caller's stack do not reach the
     * station. checkAndLinkMarker notices the new stack on the next server tick; no client sync is
     * sent here.
     */
    public void setMarkerStack(ItemStack stack) {
        this.markerStack = stack.copy();
        this.markerStack.setCount(Math.min(stack.getCount(), 64));
        setChanged();
    }

    /**
     * Works in two phases. First, when the stack differs from the snapshot in item, count or tag,
     * the snapshot is refreshed and an unlinked marker is linked to this block's position and
     * dimension. Second, a marked marker whose UUID differs from the stored one has its tag data
     * copied into the mark fields.
     */
    private void checkAndLinkMarker(ServerLevel level) {
        if (!ItemStack.matches(markerStack, lastMarkerStack)) {
            lastMarkerStack = markerStack.copy();
            if (!markerStack.isEmpty()) {
                QuantumMarkerItem markerItem = markerStack.getItem() instanceof QuantumMarkerItem
                        ? (QuantumMarkerItem) markerStack.getItem() : null;
                if (markerItem != null && !QuantumMarkerItem.isLinkedToBlock(markerStack)) {
                    QuantumMarkerItem.linkToBlock(markerStack,
                            this.getBlockPos().getX(),
                            this.getBlockPos().getY(),
                            this.getBlockPos().getZ(),
                            level.dimension().location().toString());
                    setChanged();
                }
            }
        }

        if (!markerStack.isEmpty() && QuantumMarkerItem.isMarked(markerStack)) {
            java.util.UUID markerMarkedUUID = QuantumMarkerItem.getMarkedEntityUUID(markerStack);
            if (markerMarkedUUID != null && !markerMarkedUUID.equals(this.markedEntityUUID)) {
                CompoundTag markerTag = markerStack.getTag();
                if (markerTag != null) {
                    this.markedEntityUUID = markerMarkedUUID;
                    this.markedEntityDimension = markerTag.getString("MarkedEntityDimension");
                    this.markedEntityX = markerTag.getDouble("MarkedEntityX");
                    this.markedEntityY = markerTag.getDouble("MarkedEntityY");
                    this.markedEntityZ = markerTag.getDouble("MarkedEntityZ");
                    this.markedEntityName = markerTag.getString("MarkedEntityName");
                    this.markedEntityType = markerTag.getString("MarkedEntityType");
                    // Without this key, the previous markedEntityGameTime stays, so the new mark
                    // takes on the old mark's age.
                    if (markerTag.contains("MarkedEntityGameTime")) {
                        this.markedEntityGameTime = markerTag.getLong("MarkedEntityGameTime");
                    }
                    setChanged();
                    sendUpdate();
                }
            }
        } else if (!markerStack.isEmpty() && !QuantumMarkerItem.isMarked(markerStack) && this.markedEntityUUID != null) {
            clearMarkedEntity();
        }
    }

    private void sendUpdate() {
        // Only a server level sends anything; on the client this does nothing.
        if (level instanceof ServerLevel serverLevel) {
            BlockPos pos = getBlockPos();
            serverLevel.sendBlockUpdated(pos, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket m_58483_() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Builds the sync tag: the saved data plus the countdown and charge counters, which m_183515_
     * does not write. Clients need both counters for the charging sound.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = saveWithoutMetadata();
        tag.putInt("RecallCountdown", recallCountdown);
        tag.putInt("StationChargeTicks", stationChargeTicks);
        return tag;
    }
    /**
     * Applies a received update tag by loading it the same way as saved data.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) { load(tag); }

    /**
     * Uses the same elapsed-time rule as initiateRecall: the station is on cooldown while fewer
     * than 36,000 ticks have passed since lastRecallTime.
     */
    public boolean isOnCooldown(ServerLevel level) {
        long timeSinceLastRecall = level.getGameTime() - lastRecallTime;
        return timeSinceLastRecall < COOLDOWN_TICKS;
    }

    /**
     * For example, with an execution at tick 50,000 and game time 60,000, it returns 36,000 -
     * 10,000 = 26,000 ticks; the result is floored at 0.
     */
    public long getRemainingCooldownTicks(ServerLevel level) {
        long timeSinceLastRecall = level.getGameTime() - lastRecallTime;
        return Math.max(0, COOLDOWN_TICKS - timeSinceLastRecall);
    }

    /**
     * Returns formatting-coded text on two lines: the name and type, then the dimension id.
     */
    public String getMarkedEntityInfo() {
        if (!hasMarkedEntity()) return "§7No entity marked";
        return "§6" + markedEntityName + " (§e" + markedEntityType + "§6)\n§7" + markedEntityDimension;
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new QuantumRecallStationMenu(containerId, playerInventory, this, player);
    }

    @Override
    public Component m_5446_() { return Component.literal("Quantum Recall Station"); }

    /**
     * lastMarkerStack is set to a copy of the loaded marker, so the next tick does not treat it as
     * a new insertion. Mark fields are replaced only when the UUID key is present, LastRecallTime
     * reads as 0 when absent, and the distance is clamped into 3..10.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.contains("Energy")) energyStorage.setEnergy(tag.getInt("Energy"));
        if (tag.contains("MarkerStack")) markerStack = ItemStack.of(tag.getCompound("MarkerStack"));
        lastMarkerStack = markerStack.copy();
        if (tag.hasUUID("MarkedEntityUUID")) {
            this.markedEntityUUID = tag.getUUID("MarkedEntityUUID");
            this.markedEntityDimension = tag.getString("MarkedEntityDimension");
            this.markedEntityX = tag.getDouble("MarkedEntityX");
            this.markedEntityY = tag.getDouble("MarkedEntityY");
            this.markedEntityZ = tag.getDouble("MarkedEntityZ");
            this.markedEntityName = tag.getString("MarkedEntityName");
            this.markedEntityType = tag.getString("MarkedEntityType");
            this.markedEntityGameTime = tag.getLong("MarkedEntityGameTime");
        }
        lastRecallTime = tag.getLong("LastRecallTime");
        if (tag.contains("RecallCountdown")) recallCountdown = tag.getInt("RecallCountdown");
        if (tag.contains("StationChargeTicks")) stationChargeTicks = tag.getInt("StationChargeTicks");
        if (tag.contains(VORTEX_DISTANCE_TAG)) vortexDistance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, tag.getInt(VORTEX_DISTANCE_TAG)));
    }

    /**
     * The mark fields are written only when a UUID exists, matching the reader's UUID check.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.putInt("Energy", energyStorage.getEnergyStored());
        if (!markerStack.isEmpty()) tag.put("MarkerStack", markerStack.serializeNBT());
        if (markedEntityUUID != null) {
            tag.putUUID("MarkedEntityUUID", markedEntityUUID);
            tag.putString("MarkedEntityDimension", markedEntityDimension);
            tag.putDouble("MarkedEntityX", markedEntityX);
            tag.putDouble("MarkedEntityY", markedEntityY);
            tag.putDouble("MarkedEntityZ", markedEntityZ);
            tag.putString("MarkedEntityName", markedEntityName);
            tag.putString("MarkedEntityType", markedEntityType);
            tag.putLong("MarkedEntityGameTime", markedEntityGameTime);
        }
        tag.putLong("LastRecallTime", lastRecallTime);
        tag.putInt(VORTEX_DISTANCE_TAG, vortexDistance);
    }

    public void drops() {}

    @Override
    public <T> LazyOptional<T> getCapability(@NotNull net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable Direction side) {
        // Energy is offered on every side, including a null side.
        if (cap == ForgeCapabilities.ENERGY) return energyCapability.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A new optional is needed because the one invalidated in invalidateCaps stays invalid.
        energyCapability = LazyOptional.of(() -> energyStorage);
    }

    /**
     * An inner class, so its changes can mark the owning block entity as changed. Receiving clamps
     * to the free space and to the per-call limit: with 199,800 stored and an offer of 1,000, it
     * accepts min(200, min(500, 1,000)) = 200. It reports canExtract as false, but extractEnergy
     * does not consult that, and executeRecall takes the cost through it.
     */
    private class CustomEnergyStorage implements IEnergyStorage {
        private int energy = 0;
        private final int capacity;
        private final int maxReceive;
        public CustomEnergyStorage(int capacity, int maxReceive) { this.capacity = capacity; this.maxReceive = maxReceive; }
        @Override public int receiveEnergy(int maxReceive, boolean simulate) {
            int energyReceived = Math.min(capacity - energy, Math.min(this.maxReceive, maxReceive));
            if (!simulate) {
                energy += energyReceived;
                QuantumRecallStationBlockEntity.this.setChanged();
                QuantumRecallStationBlockEntity.this.setChanged();
            }
            return energyReceived;
        }
        @Override public int extractEnergy(int maxExtract, boolean simulate) {
            int energyExtracted = Math.min(energy, maxExtract);
            if (!simulate) {
                energy -= energyExtracted;
                QuantumRecallStationBlockEntity.this.setChanged();
                QuantumRecallStationBlockEntity.this.setChanged();
            }
            return energyExtracted;
        }
        @Override public int getEnergyStored() { return energy; }
        @Override public int getMaxEnergyStored() { return capacity; }
        @Override public boolean canExtract() { return false; }
        @Override public boolean canReceive() { return true; }
        /**
         * Sets the stored amount directly, bypassing both limits; the NBT reader uses it.
         */
        public void setEnergy(int energy) { this.energy = energy; }
    }

    /**
     * Takes at most 500 per tick in total, from up to six neighbours in Direction order, asking
     * each for its energy capability on the side that faces this block. Extraction is real, not
     * simulated, and each amount is at most both the remaining free space and 500, so
     * receiveEnergy accepts all of it. Example: with 300 free, one neighbour gives 200 and the
     * next up to 100, after which the loop stops.
     */
    private void pullEnergyFromNeighbors(ServerLevel serverLevel) {
        int remaining = energyStorage.getMaxEnergyStored() - energyStorage.getEnergyStored();
        if (remaining <= 0) return;
        remaining = Math.min(remaining, ENERGY_PULL_PER_TICK);
        for (Direction dir : Direction.values()) {
            if (remaining <= 0) break;
            BlockPos adjPos = worldPosition.relative(dir);
            BlockEntity be = serverLevel.getBlockEntity(adjPos);
            if (be == null) continue;
            IEnergyStorage src = be.getCapability(ForgeCapabilities.ENERGY, dir.getOpposite()).orElse(null);
            if (src != null && src.canExtract()) {
                int extracted = src.extractEnergy(remaining, false);
                if (extracted > 0) {
                    energyStorage.receiveEnergy(extracted, false);
                    remaining -= extracted;
                }
            }
        }
    }
}
