/*
 * A recycler machine with an input slot, an output slot and an energy buffer. On the server, the
 * static tick starts a run when a recyclable input and enough stored energy are present, then pays
 * energy each tick while progress counts up. When the run finishes, completeRecycling turns one
 * input item into output. On the client, tick only starts or stops a looping sound based on the
 * synced progress. Progress and energy reach the menu through a four-entry data view, are saved in
 * NBT, and reach clients through the update packet and tag.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.menu.TimerRecyclerMenu;
import com.melvelio.slidersmod.util.RecycleRecipeResolver;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimerRecyclerBlockEntity extends BlockEntity implements MenuProvider {

    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    private static final int SLOT_COUNT = 2;

    private static final int ENERGY_CAPACITY = 20000;
    private static final int ENERGY_MAX_RECEIVE = 800;
    private static final int ENERGY_COST_PER_OPERATION = 8000;  // Scaled by the config multiplier
    private static final int PROCESS_TIME = 200;  // Ticks per recycle operation

    /**
     * The output slot refuses every insertion, so outside inserters can only feed the input.
     * completeRecycling fills the output with setStackInSlot, which skips this check.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (slot == SLOT_OUTPUT) {
                return false;
            }
            return RecycleRecipeResolver.canRecycle(stack);
        }
    };
    private LazyOptional<ItemStackHandler> itemCapability = LazyOptional.of(() -> itemHandler);

    /**
     * Accepts up to 800 per call and marks the block changed each time energy is received.
     */
    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(ENERGY_CAPACITY, ENERGY_MAX_RECEIVE, this::m_6596_);
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> energyStorage);

    private int progress = 0;

    /**
     * Index 0 is progress, 1 the run length, 2 stored energy and 3 the capacity. Only indices 0
     * and 2 accept writes; the others are constants.
     */
    private final SimpleContainerData data = new SimpleContainerData(4) {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> PROCESS_TIME;
                case 2 -> energyStorage.getEnergyStored();
                case 3 -> ENERGY_CAPACITY;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            if (index == 0) {
                progress = value;
            } else if (index == 2) {
                energyStorage.setEnergy(value);
            }
        }

        @Override
        public int m_6499_() {
            return 4;
        }
    };

    public TimerRecyclerBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.TIMER_RECYCLER.get(), pos, blockState);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TimerRecyclerBlockEntity blockEntity) {
        if (level.f_46443_) {
            // The client holds only the synced progress and uses it to toggle the sound: it starts
            // when a run is active and stops when the block is idle.
            if (blockEntity.progress > 0 && !BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.startBlockSound(pos, ModSounds.TIMER_RECYCLER_ACTIVE.get());
            } else if (blockEntity.progress == 0 && BlockSoundManager.isSoundPlaying(pos)) {
                BlockSoundManager.stopBlockSound(pos);
            }
            return;
        }

        boolean dirty = false;

        ItemStack currentInput = blockEntity.itemHandler.getStackInSlot(SLOT_INPUT);
        blockEntity.itemHandler.getStackInSlot(SLOT_OUTPUT);

        // CHECK IF WE SHOULD START A NEW RECYCLE
        // Apply config multiplier to energy cost
        double energyMultiplier = (double) SlidersModConfig.TIMER_RECYCLER_ENERGY_MULTIPLIER.get();
        // The cast truncates. A multiplier of 1.5 gives a cost of 12000, or 60 per tick; 1.0 gives
        // 8000, or 40 per tick.
        int adjustedEnergyCost = (int)(ENERGY_COST_PER_OPERATION * energyMultiplier);
        
        // A run starts only when the block is idle, the input is recyclable and the buffer holds
        // the whole run's cost. That energy is not reserved; it is drawn tick by tick.
        if (blockEntity.progress == 0 && 
            !currentInput.m_41619_() && 
            RecycleRecipeResolver.canRecycle(currentInput) &&
            blockEntity.energyStorage.getEnergyStored() >= adjustedEnergyCost) {

            blockEntity.progress = 1;
        }

        // PROCESS RECYCLING
        if (blockEntity.progress > 0) {
            // Read again so that the checks below see the current slot.
            currentInput = blockEntity.itemHandler.getStackInSlot(SLOT_INPUT);

            if (!currentInput.m_41619_() && RecycleRecipeResolver.canRecycle(currentInput)) {
                // Integer division: a cost of 2650 gives 13 per tick, so 200 ticks draw 2600.
                int energyPerTick = adjustedEnergyCost / PROCESS_TIME;

                // A tick counts only when the full per-tick amount comes out.
                if (blockEntity.energyStorage.canExtract() &&
                        blockEntity.energyStorage.extractEnergy(energyPerTick, false) == energyPerTick) {

                    blockEntity.progress++;

                    // Progress goes from 1 to 201 over 200 paid ticks, then the run ends. It
                    // resets even when completeRecycling found the output blocked, so the next run
                    // starts from scratch.
                    if (blockEntity.progress > PROCESS_TIME) {
                        blockEntity.completeRecycling();
                        blockEntity.progress = 0;
                    }

                    dirty = true;
                } else if (blockEntity.progress > 1) {
                    // Without energy for this tick the run waits; progress holds until energy arrives.
                } else {
                    // A run stuck at its first step returns to idle, so the start condition with
                    // its full energy check applies again.
                    blockEntity.progress = 0;
                }
            } else {
                // A removed or unrecyclable input cancels the run and throws away its progress.
                blockEntity.progress = 0;
                dirty = true;
            }
        }

        if (dirty) {
            blockEntity.m_6596_();
            // Sends a block update to clients, which carries the update packet, so the client-side
            // progress that drives the sound stays current.
            level.m_7260_(pos, state, state, 3);
        }
    }

    private void completeRecycling() {
        ItemStack input = itemHandler.getStackInSlot(SLOT_INPUT);
        if (input.m_41619_() || !RecycleRecipeResolver.canRecycle(input)) {
            return;
        }

        // The output is rolled with the level's random source, so results can vary from run to
        // run.
        ItemStack output = RecycleRecipeResolver.generateOutput(input, f_58857_.m_213780_());

        ItemStack currentOutput = itemHandler.getStackInSlot(SLOT_OUTPUT);

        // Stacks merge only when the item matches and the total fits the stack limit. For example,
        // 60 plus 5 in a 64 stack does not fit, so the input is kept and progress resets.
        if (currentOutput.m_41619_()) {
            itemHandler.setStackInSlot(SLOT_OUTPUT, output);
        } else if (currentOutput.m_41720_() == output.m_41720_() &&
                currentOutput.m_41613_() + output.m_41613_() <= currentOutput.m_41741_()) {
            currentOutput.m_41769_(output.m_41613_());
        } else {
            progress = 0;
            return;
        }

        input.m_41774_(1);
        // Setting the shrunk stack back fires the handler's change callback.
        itemHandler.setStackInSlot(SLOT_INPUT, input);

        m_6596_();
    }

    // ==================== CAPABILITIES ====================

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCapability.cast();
        }

        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCapability.cast();
        }

        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCapability.invalidate();
        itemCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        energyCapability = LazyOptional.of(() -> energyStorage);
        itemCapability = LazyOptional.of(() -> itemHandler);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128405_("progress", progress);
        tag.m_128356_("energy", energyStorage.getEnergyStored());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        progress = tag.m_128451_("progress");
        // Energy is read back through setEnergy, which narrows it to int without clamping.
        energyStorage.setEnergy(tag.m_128454_("energy"));
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the block's full saved data, so clients receive the inventory,
        // progress and energy, which handleUpdateTag loads.
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Timer Recycler");
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        return new TimerRecyclerMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public CustomEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * For example, progress 100 scaled to 24 pixels gives 12.
     */
    public int getProgressScaled(int pixels) {
        return progress * pixels / PROCESS_TIME;
    }

    /**
     * Spawns one item entity per slot at the block's minimum corner, with a pickup delay of 10
     * ticks.
     */
    public void drops() {
        ArrayList<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            items.add(itemHandler.getStackInSlot(i));
        }
        for (ItemStack item : items) {
            ItemEntity itemEntity = new ItemEntity(f_58857_,
                    f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(), item);
            itemEntity.m_32010_(10);
            f_58857_.m_7967_(itemEntity);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    /**
     * Receive and extract limits are both maxTransfer (800 here), and the buffer starts empty.
     */
    public static class CustomEnergyStorage extends EnergyStorage {
        private final Runnable onReceive;

        public CustomEnergyStorage(int capacity, int maxTransfer, Runnable onReceive) {
            super(capacity, maxTransfer, maxTransfer, 0);
            this.onReceive = onReceive;
        }

        /**
         * No bounds check; this is used by menu data sync and by load.
         */
        public void setEnergy(long energy) {
            this.energy = (int)energy;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // For example, with 19700 stored, a capacity of 20000 and 1000 offered, it takes
            // min(300, min(800, 1000)) = 300.
            int received = Math.min(capacity - energy, Math.min(this.maxReceive, maxReceive));
            if (!simulate) {
                energy += received;
                // Runs on every non-simulated call, even when nothing was received.
                onReceive.run();
            }
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            int extracted = Math.min(energy, Math.min(this.maxExtract, maxExtract));
            if (!simulate) {
                energy -= extracted;
            }
            return extracted;
        }

        @Override
        public boolean canExtract() {
            // Depends only on whether any energy is stored, not on the extract limit.
            return this.energy > 0;
        }

        public boolean canReceive() {
            return this.energy < capacity;
        }
    }
}
