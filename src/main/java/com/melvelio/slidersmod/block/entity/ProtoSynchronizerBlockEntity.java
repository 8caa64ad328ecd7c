/*
 * Runs a three-slot machine that, on the server, spends stored energy over 600 ticks to write a
 * chosen seed string onto an unencoded Quantum Relocator and put the encoded copy in the output
 * slot. The static tick method drives it: each server tick it asks canProcess whether the timer
 * item, relocator, output space, seed and energy all line up, then draws 16 FE and advances
 * progress until finishProcessing builds the output. One ItemStackHandler backs the Forge item
 * capability, the Container methods and the menu, so all three see the same stacks, and its change
 * hook can reset progress. Progress, energy and the processing flag reach the menu through a
 * three-index ContainerData, and on the client the flag starts or stops a block sound.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.QuantumRelocatorItem;
import com.melvelio.slidersmod.menu.ProtoSynchronizerMenu;
import com.melvelio.slidersmod.system.DimensionSeedRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Proto-Synchronizer Block Entity
 *
 * Encodes dimensional seeds into Quantum Relocators.
 * Features:
 * - 3 inventory slots (Exodus Timer, Quantum Relocator input, Encoded output)
 * - FE energy storage (100,000 FE capacity)
 * - 30-second processing time (600 ticks)
 */
public class ProtoSynchronizerBlockEntity extends BlockEntity implements MenuProvider, Container {

    // Inventory slot constants
    public static final int SLOT_EXODUS_TIMER = 0;
    /**
     * Slot indices are shared by the handler, the Container methods and the menu, so renumbering
     * them changes which item each slot accepts in isItemValid.
     */
    public static final int SLOT_RELOCATOR_INPUT = 1;
    public static final int SLOT_RELOCATOR_OUTPUT = 2;
    private static final int SLOT_COUNT = 3;

    // Energy configuration: 100K capacity with 1K/t input
    private static final int ENERGY_CAPACITY = 100000;
    private static final int ENERGY_PER_OPERATION = 10000;

    // Processing configuration
    public static final int PROCESS_TIME = 600; // 30 seconds
    /**
     * At 16 FE per tick, a full 600-tick run draws 9,600 FE, so a full 100,000 FE buffer covers
     * ten complete runs.
     */
    private static final int ENERGY_PER_TICK = 16; // 10,000 FE / 600 ticks = 16.67 FE/tick

    // Inventory handler
    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        // Fires for any slot change, including the handler's own setStackInSlot and extractItem
        // calls made inside finishProcessing.
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            onInventoryChanged(slot);
        }

        // Only governs insertion through the handler, so the output slot rejects every item here,
        // while finishProcessing fills it with setStackInSlot, which does not consult this check.
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return switch (slot) {
                case SLOT_EXODUS_TIMER -> stack.m_41720_() instanceof ExodusTimerItem;
                case SLOT_RELOCATOR_INPUT -> stack.m_41720_() instanceof QuantumRelocatorItem &&
                    !QuantumRelocatorItem.hasEncodedSeed(stack);
                case SLOT_RELOCATOR_OUTPUT -> false; // Output only
                default -> false;
            };
        }
    };
    /**
     * Stays empty until onLoad, so a capability query made before then gets an empty optional
     * instead of the handler.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    // Energy handling
    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(ENERGY_CAPACITY, 1000);
    private LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.empty();

    // Processing state
    private int progress = 0;
    /**
     * Starts empty, which canProcess rejects, so the machine stays idle until setTargetSeed
     * supplies a value.
     */
    private String targetSeed = "";
    private boolean isProcessing = false;

    // Container data for GUI synchronization
    protected final ContainerData data = new ContainerData() {
        // Index 0 is progress, 1 is stored energy, 2 is the processing flag as 1 or 0; the menu
        // reads these by index, so the order must match on both sides.
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> energyStorage.getEnergyStored();
                case 2 -> isProcessing ? 1 : 0;
                default -> 0;
            };
        }

        // Writing index 1 goes through setEnergy, which caps the value at the 100,000 FE capacity.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> energyStorage.setEnergy(value);
                case 2 -> isProcessing = value != 0;
            }
        }

        // Must equal the number of indices handled above.
        @Override
        public int m_6499_() {
            return 3;
        }
    };

    public ProtoSynchronizerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PROTO_SYNCHRONIZER.get(), pos, state);
    }

    /**
     * Both optionals wrap the live fields, so every holder of a capability sees later changes to
     * the same stacks and energy.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
        lazyEnergyHandler = LazyOptional.of(() -> energyStorage);
    }

    /**
     * Invalidating tells holders of the cached optionals that the handlers are gone, so they stop
     * using them.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyEnergyHandler.invalidate();
    }

    /**
     * The side argument is ignored for items and energy, so every face exposes the same inventory
     * and the same energy store.
     */
    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return lazyItemHandler.cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergyHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Tick logic: the client handles the processing sound, the server the processing.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ProtoSynchronizerBlockEntity entity) {
        // In the f_46443_ branch only the sound follows isProcessing; the method returns before
        // any server logic, so the client never changes progress or energy.
        if (level.f_46443_) {
            // Client-side: Handle processing sound
            if (entity.isProcessing && !BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.startBlockSound(pos, ModSounds.PROTO_SYNCHRONIZER_ACTIVE.get());
            } else if (!entity.isProcessing && BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.stopBlockSound(pos);
            }
            return;
        }

        // Server-side processing logic
        boolean dirty = false;

        // Check if we can process
        if (entity.canProcess()) {
            // Sets the flag only on the first tick of a run, so the start message is logged once
            // per run, not every tick.
            if (!entity.isProcessing) {
                entity.startProcessing();
                dirty = true;
            }

            // Process energy consumption
            if (entity.energyStorage.extractEnergy(ENERGY_PER_TICK, false) == ENERGY_PER_TICK) {
                // Progress rises only when the full 16 FE was taken; with 600 needed, a run takes
                // at least 600 powered ticks.
                entity.progress++;
                dirty = true;

                // Check if processing is complete
                if (entity.progress >= PROCESS_TIME) {
                    // Fires on the tick progress reaches 600; finishProcessing resets progress to
                    // 0 and clears the flag.
                    entity.finishProcessing();
                }
            } else {
                // Not enough energy, pause processing
                if (entity.isProcessing) {
                    entity.isProcessing = false;
                    dirty = true;
                }
            }
        } else if (entity.progress > 0 && entity.energyStorage.getEnergyStored() < ENERGY_PER_TICK) {
            // Not enough energy, pause processing and keep progress
            if (entity.isProcessing) {
                // Reached whenever canProcess fails while progress is positive and fewer than 16
                // FE remain, whatever check failed, so progress is kept and resumes once power
                // returns.
                entity.isProcessing = false;
                dirty = true;
            }
        } else {
            // Can't process, reset if needed
            if (entity.isProcessing || entity.progress > 0) {
                // Any other failed check, such as a removed timer or a full output, drops progress
                // back to 0.
                entity.resetProcessing();
                dirty = true;
            }
        }

        // Both calls happen only on ticks where a branch above set dirty, so idle ticks skip them.
        if (dirty) {
            entity.m_6596_();
            level.m_7260_(pos, state, state, 3);
        }
    }

    /**
     * Check if all requirements are met to start processing.
     */
    private boolean canProcess() {
        // Checks run cheapest first and stop at the first failure, so the registry lookup and
        // energy test run only when the items and seed already pass.
        ItemStack exodusTimer = itemHandler.getStackInSlot(SLOT_EXODUS_TIMER);
        ItemStack relocatorInput = itemHandler.getStackInSlot(SLOT_RELOCATOR_INPUT);
        ItemStack relocatorOutput = itemHandler.getStackInSlot(SLOT_RELOCATOR_OUTPUT);

        // Check Exodus Timer present
        if (exodusTimer.m_41619_() || !(exodusTimer.m_41720_() instanceof ExodusTimerItem)) {
            return false;
        }

        // Check Quantum Relocator present
        if (relocatorInput.m_41619_() || !(relocatorInput.m_41720_() instanceof QuantumRelocatorItem)) {
            return false;
        }

        // Check relocator doesn't already have a seed
        if (QuantumRelocatorItem.hasEncodedSeed(relocatorInput)) {
            return false;
        }

        // Check output slot isn't full
        if (!relocatorOutput.m_41619_() && relocatorOutput.m_41613_() >= relocatorOutput.m_41741_()) {
            // A partly filled output stack still counts as free space; only a stack at its maximum
            // size blocks processing.
            return false;
        }

        // Check target seed is valid
        if (targetSeed.isEmpty() || !DimensionSeedRegistry.isValidSeedFormat(targetSeed)) {
            return false;
        }

        // Check Exodus Timer has the seed
        if (!ExodusTimerItem.hasStoredSeed(exodusTimer, targetSeed)) {
            return false;
        }

        // Check seed still exists in registry (server-side only)
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Made only when a level exists and f_46443_ is false, so a seed removed from the
            // registry stops a run in progress on the next tick.
            DimensionSeedRegistry registry = DimensionSeedRegistry.get(f_58857_.m_7654_());
            if (!registry.isValidSeed(targetSeed)) {
                return false;
            }
        }

        // Check we have enough energy
        if (energyStorage.getEnergyStored() < ENERGY_PER_TICK) {
            // Needs one tick's worth of energy, not a whole run, so processing can start with as
            // little as 16 FE.
            return false;
        }

        return true;
    }

    /**
     * Start processing - called when requirements are met.
     */
    private void startProcessing() {
        isProcessing = true;
        SlidersMod.LOGGER.info("Proto-Synchronizer started processing seed: {}", targetSeed);
    }

    /**
     * Reset processing state.
     */
    private void resetProcessing() {
        progress = 0;
        isProcessing = false;
    }

    /**
     * Finish processing - encode the seed into the relocator.
     */
    private void finishProcessing() {
        // Reads the input before anything is removed, so the output copies its item type.
        ItemStack relocatorInput = itemHandler.getStackInSlot(SLOT_RELOCATOR_INPUT);
        // A new single-item stack of the same item is built, so the output never carries the
        // input's count or its existing tag data.
        ItemStack encodedRelocator = new ItemStack(relocatorInput.m_41720_());

        // Encode the seed
        QuantumRelocatorItem.encodeSeed(encodedRelocator, targetSeed);

        // Move to output slot
        itemHandler.setStackInSlot(SLOT_RELOCATOR_OUTPUT, encodedRelocator);

        // Remove from input
        itemHandler.extractItem(SLOT_RELOCATOR_INPUT, 1, false);

        // Reset processing
        resetProcessing();

        // By this point the output slot holds the encoded stack, one input item has been removed,
        // and progress is back to 0.
        SlidersMod.LOGGER.info("Proto-Synchronizer finished encoding seed: {}", targetSeed);
    }

    /**
     * Set the target seed for synchronization.
     */
    public void setTargetSeed(String seed) {
        // No validation or progress reset happens here; canProcess checks the new value on the
        // next tick and the run continues only if it passes.
        this.targetSeed = seed;
        m_6596_();
    }

    /**
     * Get the current target seed.
     */
    public String getTargetSeed() {
        return targetSeed;
    }

    /**
     * Get current progress (0 to PROCESS_TIME).
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Get maximum progress.
     */
    public int getMaxProgress() {
        return PROCESS_TIME;
    }

    /**
     * Get current energy stored.
     */
    public int getEnergyStored() {
        return energyStorage.getEnergyStored();
    }

    /**
     * Get maximum energy capacity.
     */
    public int getMaxEnergy() {
        return energyStorage.getMaxEnergyStored();
    }

    /**
     * Get the item handler.
     */
    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    /**
     * Handle inventory changes.
     */
    private void onInventoryChanged(int slot) {
        // Reset processing if inputs change
        if (slot == SLOT_EXODUS_TIMER || slot == SLOT_RELOCATOR_INPUT) {
            // Runs after every change to the timer or input slot, so removing either item, or a
            // change while fewer than 16 FE are stored, clears progress immediately; changes to
            // the output slot never reset.
            if (!canProcess()) {
                resetProcessing();
            }
        }
    }

    // NBT Serialization

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Saves the five values under the keys inventory, energy, progress, targetSeed and
        // isProcessing, which the loading method reads back.
        super.m_183515_(tag);
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("energy", energyStorage.serializeNBT());
        tag.m_128405_("progress", progress);
        tag.m_128359_("targetSeed", targetSeed);
        tag.m_128379_("isProcessing", isProcessing);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        // Passes the raw tag; deserializeNBT changes energy only when the tag is a CompoundTag,
        // otherwise it keeps its current value.
        energyStorage.deserializeNBT(tag.m_128423_("energy"));
        progress = tag.m_128451_("progress");
        targetSeed = tag.m_128461_("targetSeed");
        isProcessing = tag.m_128471_("isProcessing");
    }

    // Client sync

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // m_58483_ below returns this packet, built from this block entity.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Routes received data through the same loading method used for saved data, so client
        // fields match the server's saved keys.
        m_142466_(tag);
    }

    // MenuProvider

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Proto-Synchronizer");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // The menu receives this entity as its Container and the shared ContainerData, so its
        // slots work on the same itemHandler stacks.
        return new ProtoSynchronizerMenu(containerId, playerInventory, this, this.data);
    }

    // Container interface implementation

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // Returns false at the first of the three slots whose stack fails m_41619_, and true only
        // if all three pass.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!itemHandler.getStackInSlot(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemHandler.getStackInSlot(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return itemHandler.extractItem(slot, amount, false);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Takes the current stack and puts ItemStack.f_41583_ in the slot, which also fires the
        // handler's change hook for that slot.
        ItemStack stack = itemHandler.getStackInSlot(slot);
        itemHandler.setStackInSlot(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Goes straight to setStackInSlot, so, as with finishProcessing, the slot rules in
        // isItemValid are not applied here.
        itemHandler.setStackInSlot(slot, stack);
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return itemHandler.isItemValid(slot, stack);
    }

    @Override
    public boolean m_6542_(Player player) {
        return Container.m_272074_(this, player);
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            itemHandler.setStackInSlot(i, ItemStack.f_41583_);
        }
    }

    /**
     * Drop contents when block is broken.
     */
    public void drops() {
        // With no level, nothing is spawned.
        if (this.f_58857_ == null) return;

        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!stack.m_41619_()) {
                // Each non-empty slot is spawned at the block's integer coordinates through
                // Containers.m_18992_.
                Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_(),
                    f_58858_.m_123343_(), stack);
            }
        }
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    /**
     * Simple counter-based FE storage.
     */
    private class CustomEnergyStorage implements IEnergyStorage {
        /**
         * Starts at 0 and is changed by receiveEnergy, extractEnergy, setEnergy and loading.
         */
        private int energy;
        private final int capacity;
        private final int maxReceive;

        public CustomEnergyStorage(int capacity, int maxReceive) {
            this.capacity = capacity;
            this.maxReceive = maxReceive;
            this.energy = 0;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // The amount is the smallest of free space, the 1,000 FE per-call limit and the offer;
            // for example, at 99,500 FE an offer of 5,000 accepts 500.
            int energyReceived = Math.min(capacity - energy, Math.min(this.maxReceive, maxReceive));
            if (!simulate) {
                energy += energyReceived;
                m_6596_();
            }
            return energyReceived;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Returns up to what is stored, so asking for 16 with 10 stored yields 10; tick treats
            // anything under 16 as failure.
            int energyExtracted = Math.min(energy, maxExtract);
            if (!simulate) {
                energy -= energyExtracted;
                m_6596_();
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
            return energy > 0;
        }

        @Override
        public boolean canReceive() {
            return energy < capacity;
        }

        public void setEnergy(int energy) {
            // Caps the value at capacity but sets no lower bound.
            this.energy = Math.min(energy, capacity);
        }

        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("energy", energy);
            return tag;
        }

        public void deserializeNBT(Tag nbt) {
            // A missing energy key reads as 0, so older saves without it load with an empty store.
            if (nbt instanceof CompoundTag tag) {
                energy = tag.m_128451_("energy");
            }
        }
    }
}
