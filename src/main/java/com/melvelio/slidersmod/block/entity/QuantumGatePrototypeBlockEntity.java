/*
 * Runs a powered gate block. Once it holds 15,000 FE and three ender pearls, it charges through a
 * warmup and applies a coin-flip result rolled at trigger time. On success it sends a beam packet
 * and then spawns a proto vortex entity in front of the block, tagged with a fixed target
 * dimension. The static tick method is the single driver: it counts down the warmup and the
 * pending-vortex delay, and compares absolute end stamps for overheat, exploration and particles
 * against the level's m_46467_ value. Requests arrive through triggerVortex and the distance and
 * pearl setters, and each calls sync so the saved tag, which is also the client update tag, gets
 * refreshed. A success resolved by tick ends in a long overheat lockout, while a failed roll only
 * loses the spent resources.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.menu.QuantumGatePrototypeMenu;
import com.melvelio.slidersmod.network.ExodusVortexBeamPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;
import com.melvelio.slidersmod.portal.VortexPortalPlacement;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QuantumGatePrototypeBlockEntity extends BlockEntity implements MenuProvider {

    // ---------------------------------------------------------------------
    // Configuration
    // ---------------------------------------------------------------------
    private static final int ENERGY_CAPACITY = 25000;
    /**
     * One trigger takes 15,000 of the 25,000 capacity, so a full buffer covers a single trigger
     * with 10,000 left over and never two.
     */
    private static final int ENERGY_PER_TRIGGER = 15000;
    /**
     * Caps both the per-tick neighbour pull and each receiveEnergy call, so filling from empty to
     * one trigger's worth takes at least 15000 / 500 = 30 ticks.
     */
    private static final int ENERGY_PULL_PER_TICK = 500;

    /**
     * Applied only through setOverheated after a successful trigger; 60 * 20 * 10 = 12,000 ticks.
     */
    private static final int OVERHEAT_DURATION_TICKS = 60 * 20 * 10; // 10 minutes
    /**
     * Also sets how long operational particles run while charging, and the value
     * getTriggerProgress counts up toward.
     */
    private static final int TRIGGER_WARMUP_TICKS = 100;            // 5 seconds
    private static final int EXPLORATION_DURATION_TICKS = 60 * 20 * 5; // 5 minutes
    /**
     * Used only as the length of the operational particle window after a success.
     */
    private static final int VORTEX_DURATION_TICKS = 600;           // 30 seconds
    /**
     * Ticks between sending the beam packet and spawning the vortex entity at the beam's target.
     */
    private static final int BEAM_SPAWN_DELAY_TICKS = 12;

    /**
     * Bounds used by the clamps in setVortexDistance and handleDistanceUpdate.
     */
    private static final int MIN_DISTANCE = 3;
    private static final int MAX_DISTANCE = 10;

    /**
     * Compared with a float from the level's random source in triggerVortex, and values below it
     * count as success.
     */
    private static final float SUCCESS_PROBABILITY = 0.5f;

    /**
     * Keys shared by save and load, so renaming one means existing saved data no longer reads into
     * that field.
     */
    private static final String ENERGY_TAG = "Energy";
    private static final String COOLDOWN_END_TIME_TAG = "CooldownEndTime";
    private static final String EXPLORATION_END_TIME_TAG = "ExplorationEndTime";
    private static final String VORTEX_DISTANCE_TAG = "VortexDistance";
    private static final String IS_OVERHEATED_TAG = "IsOverheated";
    /**
     * Written into the vortex's timer item tag by createVortex, not into this block's own saved
     * data.
     */
    private static final String QUANTUM_GATE_FLAG = "IsQuantumGatePrototype";
    private static final String QUANTUM_GATE_TARGET_DIM_TAG = "QuantumGateTargetDimension";

    /**
     * Added to the triggering player's Y, not the block's, to place the vortex centre.
     */
    private static final double VORTEX_VERTICAL_OFFSET = 2.2;
    /**
     * Radius around the vortex target, not the block, inside which players receive the beam
     * packet.
     */
    private static final double BEAM_RANGE = 128.0;
    /**
     * Height above the block's base where the beam starts.
     */
    private static final double BEAM_START_Y_OFFSET = 0.6;

    // Target dimension for Quantum Gate vortexes
    private static final ResourceLocation QUANTUM_GATE_TARGET_DIMENSION =
            new ResourceLocation("slidersmod", "alternate_overworld");

    // ---------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------
    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(ENERGY_CAPACITY, ENERGY_PULL_PER_TICK);
    /**
     * Wraps the same energyStorage instance, and is rebuilt in reviveCaps after invalidation,
     * which is why the field is not final.
     */
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> energyStorage);

    /**
     * Absolute m_46467_ stamp at which the overheat ends, where 0 means none is pending.
     */
    private long cooldownEndTime = 0L;
    /**
     * Absolute stamp at which the exploration countdown ends, where 0 means none.
     */
    private long explorationEndTime = 0L;
    private int vortexDistance = 5;          // Distance in blocks (3-10)
    private boolean isOverheated = false;
    /**
     * A nonzero value blocks new triggers, and its reaching zero inside tick is what resolves the
     * outcome.
     */
    private int triggerCooldown = 0;         // Ticks remaining for trigger cooldown
    /**
     * Rolled when the trigger starts, not when it resolves.
     */
    private boolean lastTriggerSuccess = false; // Last trigger result
    private UUID triggeringPlayerUUID = null; // Player who initiated the trigger
    /**
     * Set to the warmup end on trigger and pushed out by VORTEX_DURATION_TICKS after a success.
     */
    private long particleEffectEndTime = 0L;  // Emit particles until this time
    /**
     * Scheduled by scheduleVortexSpawn, consumed by completeScheduledVortex and cleared as a group
     * by resetPendingVortex; the fields below mean something only while this is true.
     */
    private boolean hasPendingVortex = false;
    private int pendingVortexDelayTicks = 0;
    private UUID pendingVortexPlayerUUID = null;
    /**
     * Target centre captured when scheduling, so the vortex appears where the beam was aimed even
     * if the player moves during the delay.
     */
    private double pendingVortexX;
    private double pendingVortexY;
    private double pendingVortexZ;

    // Fuel slot (3x Ender Pearls)
    private ItemStack enderPearlStack = ItemStack.f_41583_;

    /**
     * All state starts at field defaults: no energy, distance 5, an empty pearl slot and nothing
     * pending.
     */
    public QuantumGatePrototypeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.QUANTUM_GATE_PROTOTYPE.get(), pos, state);
    }

    /**
     * Calls m_6596_, then only on the server calls m_7260_ with the current state as both old and
     * new; every state change in this class goes through here.
     */
    private void sync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Called before each new trigger so a pending vortex left from an earlier cycle cannot fire,
     * and again after a vortex completes or a load finds none pending.
     */
    private void resetPendingVortex() {
        hasPendingVortex = false;
        pendingVortexDelayTicks = 0;
        pendingVortexPlayerUUID = null;
        pendingVortexX = 0;
        pendingVortexY = 0;
        pendingVortexZ = 0;
    }

    // ---------------------------------------------------------------------
    // Convenience accessors
    // ---------------------------------------------------------------------
    public int getEnergyStored() {
        return energyStorage.getEnergyStored();
    }

    public int getMaxEnergyStored() {
        return energyStorage.getMaxEnergyStored();
    }

    public int getScaledEnergy() {
        int maxEnergy = getMaxEnergyStored();
        if (maxEnergy == 0) return 0;
        // Scales to a 0–52 range with integer maths: 15,000 of 25,000 gives 15000 * 52 / 25000 =
        // 31.
        return getEnergyStored() * 52 / maxEnergy;
    }

    public boolean isOverheated() {
        if (!isOverheated) {
            return false;
        }

        // Has a side effect: once the overheat stamp has passed it clears the flag and syncs, so
        // any caller, including getters, can end the cooldown; with no level the stored flag is
        // returned as is.
        if (f_58857_ != null) {
            long currentTime = f_58857_.m_46467_();
            if (cooldownEndTime > 0 && currentTime >= cooldownEndTime) {
                cooldownEndTime = 0;
                isOverheated = false;
                sync();
            }
        }

        return isOverheated;
    }

    public int getCooldownSecondsRemaining() {
        if (f_58857_ == null || cooldownEndTime <= 0L) {
            return 0;
        }

        long remainingTicks = cooldownEndTime - f_58857_.m_46467_();
        // Integer division floors, so 39 remaining ticks show as 1 second and 19 show as 0, and a
        // stamp already passed clamps to 0.
        return (int) Math.max(0, remainingTicks / 20);
    }

    public int getTriggerCooldownTicks() {
        return triggerCooldown;
    }

    public boolean hasActiveExploration() {
        if (f_58857_ == null) {
            return false;
        }
        // Strict comparison, so at the exact end stamp exploration already counts as over,
        // matching the >= check in tick.
        return explorationEndTime > f_58857_.m_46467_();
    }

    public int getExplorationSecondsRemaining() {
        if (f_58857_ == null || explorationEndTime <= 0L) {
            return 0;
        }

        long remainingTicks = explorationEndTime - f_58857_.m_46467_();
        return (int) Math.max(0, remainingTicks / 20);
    }

    private void startExplorationCountdown(ServerLevel serverLevel) {
        int durationMinutes = SlidersModConfig.PROTO_VORTEX_DURATION_MINUTES.get();
        // Converts configured minutes at 1,200 ticks each, so 5 minutes adds 6,000 ticks to the
        // current stamp.
        int durationTicks = durationMinutes * 60 * 20;

        explorationEndTime = serverLevel.m_46467_() + durationTicks;
        sync();
    }

    private static String formatSeconds(int seconds) {
        // Negative input shows as 00:00, and minutes never roll into hours, so 3,725 seconds gives
        // "62:05".
        int value = Math.max(0, seconds);
        int minutes = value / 60;
        int secs = value % 60;
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }

    public long getCooldownEndTime() {
        return cooldownEndTime;
    }

    public int getCooldownTicksRemaining() {
        if (f_58857_ == null) {
            return 0;
        }
        // When cooldownEndTime is 0 the difference is negative and clamps to 0, so it needs no
        // separate check.
        long remaining = cooldownEndTime - f_58857_.m_46467_();
        return (int) Math.max(0, remaining);
    }

    private void setOverheated() {
        // Runs only on the server; the client learns of the overheat through the synced tag.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        isOverheated = true;
        // Example: at stamp 1,000 the gate stays overheated until stamp 13,000.
        cooldownEndTime = f_58857_.m_46467_() + OVERHEAT_DURATION_TICKS;
        sync();
    }

    public void setVortexDistance(int distance) {
        // Out-of-range values are clamped, not rejected, so 12 becomes 10 and 1 becomes 3; sync
        // runs only when the clamped value differs from the current one.
        int clamped = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, distance));
        if (vortexDistance != clamped) {
            vortexDistance = clamped;
            sync();
        }
    }

    public int getVortexDistance() {
        return vortexDistance;
    }

    public static int getMinDistance() {
        return MIN_DISTANCE;
    }

    public static int getMaxDistance() {
        return MAX_DISTANCE;
    }

    /**
     * Updates the vortex distance; on the server the change is also synced.
     */
    public void handleDistanceUpdate(int distance) {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            setVortexDistance(distance);
            return;
        }

        // On the client only the local field changes, clamped the same way, with no marking or
        // sync.
        vortexDistance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, distance));
    }

    public ItemStack getEnderPearlStack() {
        return enderPearlStack;
    }

    public void setEnderPearlStack(ItemStack stack) {
        enderPearlStack = stack.m_41777_();
        // The count is capped at 64 whatever the item is; the item type is only checked later, by
        // hasThreeEnderPearls.
        enderPearlStack.m_41764_(Math.min(stack.m_41613_(), 64));
        sync();
    }

    private boolean hasThreeEnderPearls() {
        // Needs the exact item Items.f_42584_ and a count of at least three.
        return enderPearlStack.m_41720_() == Items.f_42584_ && enderPearlStack.m_41613_() >= 3;
    }

    private void consumeThreeEnderPearls() {
        // Does nothing unless three are present; a stack the shrink leaves empty is swapped for
        // the empty constant so save skips writing it.
        if (hasThreeEnderPearls()) {
            enderPearlStack.m_41774_(3);
            if (enderPearlStack.m_41619_()) {
                enderPearlStack = ItemStack.f_41583_;
            }
            sync();
        }
    }

    public boolean canTrigger() {
        // Runs the same ordered checks as triggerVortex, so any caller sees the verdict the server
        // would reach.
        return getTriggerFailureMessage() == null;
    }

    @Nullable
    private Component getTriggerFailureMessage() {
        // Checks run in priority order and the first failure wins: overheat, then an active
        // warmup, then energy, then pearls; an overheated gate with no pearls reports only its
        // overheat time. The isOverheated call may also clear an expired overheat here.
        if (isOverheated()) {
            return Component.m_237113_("Quantum Gate overheated (" + formatSeconds(getCooldownSecondsRemaining()) + ")")
                    .m_130940_(ChatFormatting.RED);
        }
        if (isTriggerActive()) {
            return Component.m_237113_("Quantum Gate is already charging")
                    .m_130940_(ChatFormatting.RED);
        }
        if (energyStorage.getEnergyStored() < ENERGY_PER_TRIGGER) {
            return Component.m_237113_("Requires 15,000 FE")
                    .m_130940_(ChatFormatting.RED);
        }
        if (!hasThreeEnderPearls()) {
            return Component.m_237113_("Insert 3 Ender Pearls")
                    .m_130940_(ChatFormatting.RED);
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // Trigger handling
    // ---------------------------------------------------------------------
    public void triggerVortex(ServerPlayer player) {
        // Calls on the client are ignored, and a failure message goes only to a non-null player.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        Component failure = getTriggerFailureMessage();
        if (failure != null) {
            if (player != null) {
                player.m_5661_(failure, true);
            }
            return;
        }

        ServerLevel serverLevel = (ServerLevel) f_58857_;

        triggeringPlayerUUID = player.m_20148_();

        // Resources are spent before the outcome is applied, so a failed roll still costs 15,000
        // FE and three pearls; the energy check above ensures the full amount is there.
        energyStorage.extractEnergy(ENERGY_PER_TRIGGER, false);
        consumeThreeEnderPearls();
        // Operational particles cover the warmup, and resetPendingVortex drops any vortex still
        // pending from before.
        particleEffectEndTime = f_58857_.m_46467_() + TRIGGER_WARMUP_TICKS;
        resetPendingVortex();

        serverLevel.m_5594_(
                null,
                f_58858_,
                ModSounds.PROTO_LOADING.get(),
                SoundSource.BLOCKS,
                1.0f,
                1.0f);

        // Starting this countdown is what makes isTriggerActive true and blocks a second trigger
        // during warmup.
        triggerCooldown = TRIGGER_WARMUP_TICKS;
        // The result is fixed here and only applied when the countdown reaches zero in tick.
        lastTriggerSuccess = serverLevel.f_46441_.m_188501_() < SUCCESS_PROBABILITY;

        sync();
    }

    public String getStateText() {
        // Status precedence is overheat, then charging, then exploration, otherwise Idle.
        if (isOverheated()) {
            return "Overheated (" + formatSeconds(getCooldownSecondsRemaining()) + ")";
        }

        if (triggerCooldown > 0) {
            // Rounds up, so the display never reads 0s while charging: 100 ticks shows 5s, 21
            // shows 2s and 1 shows 1s.
            int seconds = (int) Math.ceil(triggerCooldown / 20.0);
            return "Charging (" + seconds + "s)";
        }

        int explorationSeconds = getExplorationSecondsRemaining();
        if (explorationSeconds > 0) {
            return "Exploration: " + formatSeconds(explorationSeconds);
        }

        return "Idle";
    }

    public boolean isTriggerActive() {
        return triggerCooldown > 0;
    }

    public int getTriggerProgress() {
        // Returns elapsed warmup ticks: 0 right after a trigger with 100 left, 99 with one tick
        // left, and 0 when idle.
        if (triggerCooldown <= 0) {
            return 0;
        }
        // Show how much time has passed (progressing from 0 to 100 over TRIGGER_WARMUP_TICKS ticks)
        return TRIGGER_WARMUP_TICKS - triggerCooldown;
    }

    /**
     * Per-tick server driver whose order matters: energy pull, overheat expiry, exploration
     * expiry, particles, the pending-vortex countdown, and last the warmup countdown. A vortex
     * scheduled on the tick a warmup resolves is therefore first decremented on the next tick and
     * spawns 12 ticks later.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, QuantumGatePrototypeBlockEntity entity) {
        if (level.f_46443_) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        entity.pullEnergyFromNeighbors(serverLevel);
        // Called only for its side effect of clearing an expired overheat.
        entity.isOverheated(); // Handles cooldown completion & sync

        if (entity.explorationEndTime > 0 && serverLevel.m_46467_() >= entity.explorationEndTime) {
            entity.explorationEndTime = 0;
            entity.sync();
        }

        // Particles are emitted only on even stamps, halving the rate.
        if (entity.shouldEmitOperationalParticles(serverLevel) &&
                serverLevel.m_46467_() % 2L == 0) {
            entity.spawnOperationalParticles(serverLevel);
        }

        // Decrements then compares, so a delay of 12 fires on the 12th tick after scheduling; the
        // > 0 guard keeps a zero delay from going negative.
        if (entity.hasPendingVortex && entity.pendingVortexDelayTicks > 0) {
            entity.pendingVortexDelayTicks--;
            if (entity.pendingVortexDelayTicks == 0) {
                entity.completeScheduledVortex(serverLevel, pos);
            }
        }

        // Also clears a passed stamp when the flag was already false, a case isOverheated returns
        // early on, so a stale stamp is cleared either way.
        if (entity.cooldownEndTime > 0 && serverLevel.m_46467_() >= entity.cooldownEndTime) {
            entity.cooldownEndTime = 0;
            entity.isOverheated = false;
            entity.sync();
        }

        if (entity.triggerCooldown > 0) {
            // Example: a trigger sets 100, and this reaches 0 on the 100th tick after, which is
            // the tick that applies the outcome.
            entity.triggerCooldown--;

            if (entity.triggerCooldown == 0) {
                // The player is looked up by UUID in the server's player list. If they have left,
                // a success still extends particles and overheats the gate, but nothing spawns and
                // no message is sent.
                ServerPlayer player = null;
                if (entity.triggeringPlayerUUID != null) {
                    player = serverLevel.m_7654_().m_6846_().m_11259_(entity.triggeringPlayerUUID);
                }

                if (entity.lastTriggerSuccess) {
                    serverLevel.m_5594_(
                            null,
                            pos,
                            ModSounds.EGYPTIAN_OPEN.get(),
                            SoundSource.BLOCKS,
                            1.0f,
                            1.0f);
                    serverLevel.m_5594_(
                            null,
                            pos,
                            ModSounds.PROTO_SOUND.get(),
                            SoundSource.BLOCKS,
                            0.6f,
                            1.0f);

                    entity.handleSuccessfulTrigger(serverLevel, pos, state, player);
                    if (player != null) {
                        player.m_5661_(Component.m_237113_("Vortex open! 30 seconds remaining.").m_130940_(ChatFormatting.GREEN), true);
                    }
                    // The overheat starts at resolution, so the 12,000-tick lockout overlaps the
                    // vortex delay and the exploration time.
                    entity.setOverheated();
                } else {
                    // Failure only plays a sound and sends a message, with no overheat, so the
                    // gate can be tried again once recharged and refuelled.
                    serverLevel.m_5594_(
                            null,
                            pos,
                            ModSounds.TIMER_BURNOUT.get(),
                            SoundSource.BLOCKS,
                            1.0f,
                            1.0f);
                    if (player != null) {
                        player.m_5661_(Component.m_237113_("Vortex failed to open!").m_130940_(ChatFormatting.RED), true);
                    }
                }

                // Cleared on both outcomes before sync, so the saved tag no longer names a player.
                entity.triggeringPlayerUUID = null;
                entity.sync();
            }
        }
    }

    private void handleSuccessfulTrigger(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        // Extends particles for the vortex duration even when no player is available to receive a
        // vortex.
        particleEffectEndTime = level.m_46467_() + VORTEX_DURATION_TICKS;
        if (player == null) {
            return;
        }
        Vec3 target = calculateVortexTarget(pos, state, player);
        scheduleVortexSpawn(level, pos, target, player);
    }

    private Vec3 calculateVortexTarget(BlockPos pos, BlockState state, ServerPlayer player) {
        // The target sits distance blocks from the block centre along the facing read from
        // f_54117_, at the player's height. Example: block at (10, 64, 20) with distance 5, where
        // the facing's m_122429_ and m_122431_ are 0 and -1, gives (10.5, player Y + 2.2, 15.5).
        Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
        double distance = getVortexDistance();

        double offsetX = facing.m_122429_() * distance;
        double offsetZ = facing.m_122431_() * distance;

        double vortexX = pos.m_123341_() + 0.5 + offsetX;
        // player must not be null here; handleSuccessfulTrigger only calls this with a player.
        double vortexY = player.m_20186_() + VORTEX_VERTICAL_OFFSET;
        double vortexZ = pos.m_123343_() + 0.5 + offsetZ;

        return new Vec3(vortexX, vortexY, vortexZ);
    }

    /**
     * Builds the portal basis from the facing. The normal comes from its horizontal components,
     * axisW from the m_82537_ of the normal and the vertical, and axisH is recomputed from axisW
     * and the normal. Each step swaps in a fixed vector when its m_82556_ is below 0.0001, so a
     * near-zero vector is never passed to m_82541_.
     */
    private static VortexPortalPlacement buildProtoVortexPlacement(BlockState state, Vec3 center) {
        Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
        Vec3 normal = new Vec3(facing.m_122429_(), 0, facing.m_122431_());
        if (normal.m_82556_() < 0.0001) {
            normal = new Vec3(0, 0, 1);
        } else {
            normal = normal.m_82541_();
        }

        Vec3 axisH = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 axisW = normal.m_82537_(axisH);
        if (axisW.m_82556_() < 0.0001) {
            axisW = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            axisW = axisW.m_82541_();
        }
        axisH = axisW.m_82537_(normal).m_82541_();

        return new VortexPortalPlacement(center, axisW, axisH, normal, true);
    }

    private void scheduleVortexSpawn(ServerLevel level, BlockPos pos, Vec3 target, ServerPlayer player) {
        // Stores the player as a UUID plus plain coordinates, so a pending vortex is saved and
        // survives a reload during the delay; the beam is sent at once.
        hasPendingVortex = true;
        pendingVortexDelayTicks = BEAM_SPAWN_DELAY_TICKS;
        pendingVortexPlayerUUID = player != null ? player.m_20148_() : null;
        pendingVortexX = target.f_82479_;
        pendingVortexY = target.f_82480_;
        pendingVortexZ = target.f_82481_;

        sendBeamEffect(level, pos, target);
    }

    private void sendBeamEffect(ServerLevel level, BlockPos pos, Vec3 target) {
        // The beam runs from just above the block centre to the vortex target, and
        // PacketDistributor.NEAR picks recipients within BEAM_RANGE of the target in this level's
        // dimension.
        Vec3 start = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + BEAM_START_Y_OFFSET, pos.m_123343_() + 0.5);
        PacketDistributor.TargetPoint targetPoint = new PacketDistributor.TargetPoint(
                target.f_82479_,
                target.f_82480_,
                target.f_82481_,
                BEAM_RANGE,
                level.m_46472_());
        ModNetworking.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> targetPoint),
                new ExodusVortexBeamPacket(start, target));
    }

    private void completeScheduledVortex(ServerLevel level, BlockPos pos) {
        if (!hasPendingVortex) {
            return;
        }

        ServerPlayer player = null;
        // The player is resolved again at spawn time; if they left during the delay, no vortex or
        // exploration countdown starts, but the pending state is still cleared.
        if (pendingVortexPlayerUUID != null) {
            player = level.m_7654_().m_6846_().m_11259_(pendingVortexPlayerUUID);
        }

        if (player != null) {
            createVortex(level, pos, level.m_8055_(pos), this, player, pendingVortexX, pendingVortexY, pendingVortexZ);
            // The exploration countdown starts only once a vortex has been created.
            startExplorationCountdown(level);
        }

        resetPendingVortex();
    }

    private static void createVortex(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            QuantumGatePrototypeBlockEntity entity,
            ServerPlayer player,
            double vortexX,
            double vortexY,
            double vortexZ) {
        if (player == null) {
            return;
        }

        // The timer item carried by the vortex gets a configured time of 300 and is marked active
        // from now. It records the vortex centre and the current dimension as the return point,
        // plus the proto and gate flags and the fixed target dimension.
        ItemStack timerStack = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        OriginalTimerItem.setConfiguredTime(timerStack, 300L);

        CompoundTag tag = timerStack.m_41784_();
        tag.m_128379_("IsActive", true);
        tag.m_128356_("ActivationTime", level.m_46467_());
        tag.m_128359_("ReturnDimension", level.m_46472_().m_135782_().toString());

        Vec3 portalCenter = new Vec3(vortexX, vortexY, vortexZ);
        tag.m_128347_("ReturnX", portalCenter.f_82479_);
        tag.m_128347_("ReturnY", portalCenter.f_82480_);
        tag.m_128347_("ReturnZ", portalCenter.f_82481_);
        tag.m_128379_("IsLoganVortex", false);
        tag.m_128379_("IsProtoVortex", true);
        tag.m_128379_(QUANTUM_GATE_FLAG, true);
        tag.m_128359_(QUANTUM_GATE_TARGET_DIM_TAG, QUANTUM_GATE_TARGET_DIMENSION.toString());

        VortexPortalPlacement placement = buildProtoVortexPlacement(state, portalCenter);
        // The three basis vectors go into the tag as nested X/Y/Z compounds, the same vectors
        // later passed to attachVisuals.
        storePortalBasis(tag, placement);

        // The vortex is owned by the player's UUID and flagged proto, and its visual is reserved
        // before m_7967_ adds it; visuals are then attached using the same placement.
        VortexEntity vortex = new VortexEntity(level, vortexX, vortexY, vortexZ, player.m_20148_(), timerStack);
        vortex.setProtoVortex(true);
        vortex.reserveImmersivePortalVisual();
        level.m_7967_(vortex);
        VortexImmersivePortalHelper.attachVisuals(level, vortex, placement, null);

        spawnVortexParticles(level, vortexX, vortexY, vortexZ);
    }

    private static void storePortalBasis(CompoundTag tag, VortexPortalPlacement placement) {
        writeVec(tag, "VortexAxisW", placement.axisW());
        writeVec(tag, "VortexAxisH", placement.axisH());
        writeVec(tag, "VortexAxisNormal", placement.normal());
    }

    private static void writeVec(CompoundTag tag, String key, Vec3 vec) {
        // Each component is stored under its own key in a child compound placed at key.
        CompoundTag vecTag = new CompoundTag();
        vecTag.m_128347_("X", vec.f_82479_);
        vecTag.m_128347_("Y", vec.f_82480_);
        vecTag.m_128347_("Z", vec.f_82481_);
        tag.m_128365_(key, vecTag);
    }

    private static void spawnVortexParticles(ServerLevel level, double x, double y, double z) {
        // Ten particles, each offset up to ±1 block on every axis from the centre, each with count
        // 1 and zero spread.
        for (int i = 0; i < 10; i++) {
            double px = x + (level.f_46441_.m_188500_() - 0.5) * 2.0;
            double py = y + (level.f_46441_.m_188500_() - 0.5) * 2.0;
            double pz = z + (level.f_46441_.m_188500_() - 0.5) * 2.0;
            level.m_8767_(
                    ParticleTypes.f_123762_,
                    px,
                    py,
                    pz,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.1);
        }
    }

    private void spawnOperationalParticles(ServerLevel level) {
        // Centre of the block's top face.
        double cx = f_58858_.m_123341_() + 0.5;
        double cy = f_58858_.m_123342_() + 1.0;
        double cz = f_58858_.m_123343_() + 0.5;

        // Six particles within ±0.3 horizontally and 0 to 0.5 above the top, then three more on
        // the vertical axis 0.2 to 0.6 above.
        for (int i = 0; i < 6; i++) {
            double ox = (level.f_46441_.m_188500_() - 0.5) * 0.6;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 0.6;
            level.m_8767_(
                    ParticleTypes.f_123762_,
                    cx + ox,
                    cy + level.f_46441_.m_188500_() * 0.5,
                    cz + oz,
                    1,
                    0.02,
                    0.05,
                    0.02,
                    0.01);
        }

        for (int i = 0; i < 3; i++) {
            level.m_8767_(
                    ParticleTypes.f_123755_,
                    cx,
                    cy + 0.2 + level.f_46441_.m_188500_() * 0.4,
                    cz,
                    1,
                    0.0,
                    0.08,
                    0.0,
                    0.025);
        }
    }

    private boolean shouldEmitOperationalParticles(ServerLevel level) {
        // True only before the stamp, and a stamp of 0 means no particles.
        return particleEffectEndTime > 0 && level.m_46467_() < particleEffectEndTime;
    }

    // ---------------------------------------------------------------------
    // Serialization
    // ---------------------------------------------------------------------
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Energy stored
        energyStorage.setEnergy(tag.m_128451_(ENERGY_TAG));
        cooldownEndTime = tag.m_128454_(COOLDOWN_END_TIME_TAG);
        vortexDistance = tag.m_128451_(VORTEX_DISTANCE_TAG);
        isOverheated = tag.m_128471_(IS_OVERHEATED_TAG);
        explorationEndTime = tag.m_128454_(EXPLORATION_END_TIME_TAG);
        particleEffectEndTime = tag.m_128454_("ParticleEffectEndTime");
        triggerCooldown = tag.m_128451_("TriggerCooldown");
        lastTriggerSuccess = tag.m_128471_("LastTriggerSuccess");
        triggeringPlayerUUID = tag.m_128403_("TriggeringPlayer") ? tag.m_128342_("TriggeringPlayer") : null;
        hasPendingVortex = tag.m_128471_("HasPendingVortex");
        // Pending fields are read only when the flag is set, and reset otherwise, so pending
        // values from earlier state never outlive a load.
        if (hasPendingVortex) {
            pendingVortexDelayTicks = tag.m_128451_("PendingVortexDelay");
            pendingVortexPlayerUUID = tag.m_128403_("PendingVortexPlayer") ? tag.m_128342_("PendingVortexPlayer") : null;
            pendingVortexX = tag.m_128459_("PendingVortexX");
            pendingVortexY = tag.m_128459_("PendingVortexY");
            pendingVortexZ = tag.m_128459_("PendingVortexZ");
        } else {
            resetPendingVortex();
        }

        // An absent pearl key means an empty slot, matching save, which writes the key only for a
        // non-empty stack.
        if (tag.m_128441_("EnderPearlStack")) {
            enderPearlStack = ItemStack.m_41712_(tag.m_128469_("EnderPearlStack"));
        } else {
            enderPearlStack = ItemStack.f_41583_;
        }
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // triggerCooldown, lastTriggerSuccess and triggeringPlayerUUID are saved so a warmup survives a reload.
        tag.m_128405_(ENERGY_TAG, energyStorage.getEnergyStored());
        tag.m_128405_("TriggerCooldown", triggerCooldown);
        tag.m_128379_("LastTriggerSuccess", lastTriggerSuccess);
        // Optional UUIDs are written only when present, and the loader checks for the key before
        // reading.
        if (triggeringPlayerUUID != null) {
            tag.m_128362_("TriggeringPlayer", triggeringPlayerUUID);
        }
        tag.m_128356_(COOLDOWN_END_TIME_TAG, cooldownEndTime);
        tag.m_128405_(VORTEX_DISTANCE_TAG, vortexDistance);
        tag.m_128379_(IS_OVERHEATED_TAG, isOverheated);
        tag.m_128356_(EXPLORATION_END_TIME_TAG, explorationEndTime);
        tag.m_128356_("ParticleEffectEndTime", particleEffectEndTime);
        tag.m_128379_("HasPendingVortex", hasPendingVortex);
        if (hasPendingVortex) {
            tag.m_128405_("PendingVortexDelay", pendingVortexDelayTicks);
            if (pendingVortexPlayerUUID != null) {
                tag.m_128362_("PendingVortexPlayer", pendingVortexPlayerUUID);
            }
            tag.m_128347_("PendingVortexX", pendingVortexX);
            tag.m_128347_("PendingVortexY", pendingVortexY);
            tag.m_128347_("PendingVortexZ", pendingVortexZ);
        }

        if (!enderPearlStack.m_41619_()) {
            CompoundTag slotTag = new CompoundTag();
            enderPearlStack.m_41739_(slotTag);
            tag.m_128365_("EnderPearlStack", slotTag);
        }
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Built from this entity, and m_58483_ returns this same packet.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full save tag, so clients get every field, including the end
        // stamps the getters compare against the level's m_46467_.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    // ---------------------------------------------------------------------
    // Menu provider
    // ---------------------------------------------------------------------
    @Override
    public Component m_5446_() {
        return Component.m_237113_("Quantum Gate Prototype");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inventory, @NotNull Player player) {
        return new QuantumGatePrototypeMenu(containerId, inventory, this, player);
    }

    // ---------------------------------------------------------------------
    // Capabilities
    // ---------------------------------------------------------------------
    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Energy is offered on every side, including a null side.
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // Invalidating notifies holders of the old LazyOptional, and since an invalidated one
        // cannot be reused, reviveCaps builds a new one.
        super.invalidateCaps();
        energyCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        energyCapability = LazyOptional.of(() -> energyStorage);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        if (energyCapability != null) {
            energyCapability.invalidate();
        }
    }

    // ---------------------------------------------------------------------
    // Energy helpers

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    /**
     * Pull energy from adjacent IEnergyStorage providers.
     */
    private void pullEnergyFromNeighbors(ServerLevel serverLevel) {
        // Requests the lesser of free space and 500, so at 24,800 stored only 200 is requested.
        int remaining = energyStorage.getMaxEnergyStored() - energyStorage.getEnergyStored();
        if (remaining <= 0) {
            return;
        }

        remaining = Math.min(remaining, ENERGY_PULL_PER_TICK);

        // Neighbours are polled in Direction.values() order, each asked for the current remainder:
        // with 500 wanted, if the first gives 300 the next is asked for 200, and the loop stops at
        // zero.
        for (Direction dir : Direction.values()) {
            if (remaining <= 0) {
                break;
            }

            BlockPos adjPos = f_58858_.m_121945_(dir);
            BlockEntity be = serverLevel.m_7702_(adjPos);
            if (be == null) {
                continue;
            }

            // The neighbour's capability is requested with dir.m_122424_() as the side.
            IEnergyStorage src = be.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).orElse(null);
            if (src == null) {
                continue;
            }

            // Since remaining never exceeds free space or the 500 receive cap, receiveEnergy
            // accepts all that was extracted.
            int extracted = src.extractEnergy(remaining, false);
            if (extracted > 0) {
                energyStorage.receiveEnergy(extracted, false);
                remaining -= extracted;
            }
        }
    }

    // ---------------------------------------------------------------------
    // Custom energy storage implementation
    // ---------------------------------------------------------------------
    private class CustomEnergyStorage implements IEnergyStorage {
        /**
         * Kept within 0 to capacity by receiveEnergy and extractEnergy; setEnergy assigns
         * directly.
         */
        private int energy = 0;
        private final int capacity;
        private final int maxReceive;

        public CustomEnergyStorage(int capacity, int maxReceive) {
            this.capacity = capacity;
            this.maxReceive = maxReceive;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Takes the smallest of free space, the 500 cap and the request: at 24,800 stored,
            // receiveEnergy(1000) takes min(200, 500, 1000) = 200. A simulated call returns the
            // amount without changing energy.
            int energyReceived = Math.min(capacity - energy, Math.min(this.maxReceive, maxReceive));
            if (!simulate) {
                energy += energyReceived;
                QuantumGatePrototypeBlockEntity.this.m_6596_();
                QuantumGatePrototypeBlockEntity.this.m_6596_();
            }
            return energyReceived;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Has no per-call limit, so triggerVortex draws 15,000 in one call; it returns less
            // than asked only when energy is short.
            int energyExtracted = Math.min(energy, maxExtract);
            if (!simulate) {
                energy -= energyExtracted;
                QuantumGatePrototypeBlockEntity.this.m_6596_();
                QuantumGatePrototypeBlockEntity.this.m_6596_();
            }
            return energyExtracted;
        }

        @Override
        public int getEnergyStored() {
            return energy;
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity;
        }

        @Override
        public boolean canExtract() {
            // Reports false to callers, while the gate's own trigger draws through extractEnergy
            // directly.
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }

        /**
         * Called by load to store the value as read, without marking or syncing.
         */
        public void setEnergy(int energy) {
            this.energy = energy;
        }
    }
}
