/*
 * Runs a machine that adds one upgrade slot to a timer item. Each run consumes one upgrade item
 * and 40 energy per tick over 200 ticks. The static tick does the work on the server and starts or
 * stops a looping sound on the client, based on the processing flag. One three-slot handler holds
 * the items, and it is shared by the Forge item capability, the Container methods and the menu.
 * Progress, energy and the flag reach the menu through the data block and persist under the NBT
 * keys.
 */
package com.melvelio.slidersmod.block.entity;

import com.melvelio.slidersmod.block.entity.TimerRecyclerBlockEntity.CustomEnergyStorage;
import com.melvelio.slidersmod.client.sound.BlockSoundManager;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.menu.TimerSlotExpanderMenu;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimerSlotExpanderBlockEntity extends BlockEntity implements MenuProvider, Container {

    /**
     * These slot indices are used by isItemValid, tick and the Container methods, so SLOT_COUNT
     * must stay one above the highest index.
     */
    public static final int SLOT_TIMER = 0;
    public static final int SLOT_UPGRADE = 1;
    public static final int SLOT_OUTPUT = 2;
    private static final int SLOT_COUNT = 3;

    private static final int ENERGY_CAPACITY = 8000;
    private static final int ENERGY_PER_OPERATION = 8000;
    public static final int PROCESS_TIME = 200;
    /**
     * 8000 / 200 = 40 energy per tick, so a full run draws exactly ENERGY_CAPACITY. A buffer that
     * starts below 8000 still finishes if energy keeps arriving during the run.
     */
    private static final int ENERGY_PER_TICK = ENERGY_PER_OPERATION / PROCESS_TIME;

    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only insertions through the handler are checked here, so the output slot takes
            // nothing from outside. tick and m_6836_ still fill it through setStackInSlot, which
            // does not consult this check.
            return switch (slot) {
                case SLOT_TIMER -> TimerUpgradeSlots.isTimer(stack);
                case SLOT_UPGRADE -> stack.m_150930_(ModItems.SLOT_EXPANSER_UPGRADE.get());
                case SLOT_OUTPUT -> false;
                default -> false;
            };
        }
    };

    private LazyOptional<ItemStackHandler> itemCapability = LazyOptional.of(() -> itemHandler);
    private LazyOptional<IEnergyStorage> energyCapability;

    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(ENERGY_CAPACITY, 5000, this::m_6596_);
    private int progress = 0;
    private boolean processing = false;

    /**
     * Index 0 is progress, 1 is stored energy and 2 is the processing flag as 1 or 0. The setter
     * mirrors the getter so a menu holding this object can write values back, and m_6499_ must
     * stay at 3 to match.
     */
    private final ContainerData data = new SimpleContainerData(3) {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> energyStorage.getEnergyStored();
                case 2 -> processing ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> energyStorage.setEnergy(value);
                case 2 -> processing = value != 0;
            }
        }

        @Override
        public int m_6499_() {
            return 3;
        }
    };

    public TimerSlotExpanderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TIMER_SLOT_EXPANDER.get(), pos, state);
        this.energyCapability = LazyOptional.of(() -> energyStorage);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TimerSlotExpanderBlockEntity blockEntity) {
        if (level == null) {
            return;
        }
        // The work runs on the server, which sends the block an update when the processing flag
        // changes; the client only drives the sound.
        if (!level.f_46443_) {
            // Comparing the flag before and after the tick lets m_7260_ with flag 3 fire only when
            // the flag changes, such as once when energy runs out, rather than on every tick.
            boolean wasProcessing = blockEntity.isProcessing();
            blockEntity.tick(level);
            if (wasProcessing != blockEntity.isProcessing()) {
                level.m_7260_(pos, state, state, 3);
            }
            return;
        }

        // On the client the flag comes from the data sent by m_58483_ and m_5995_, so the sound
        // follows the last server update.
        boolean shouldPlaySound = blockEntity.isProcessing();
        if (shouldPlaySound) {
            BlockSoundManager.startBlockSound(pos, ModSounds.RESEARCH_TABLE_ACTIVE.get());
        } else {
            BlockSoundManager.stopBlockSound(pos);
        }
    }

    public void tick(Level level) {
        ItemStack timerStack = itemHandler.getStackInSlot(SLOT_TIMER);
        ItemStack upgradeStack = itemHandler.getStackInSlot(SLOT_UPGRADE);
        ItemStack outputStack = itemHandler.getStackInSlot(SLOT_OUTPUT);

        // Missing either input cancels the run and resets progress to 0. For example, removing the
        // upgrade at tick 150 loses those 150 ticks and the 6000 energy spent on them.
        if (timerStack.m_41619_() || upgradeStack.m_41619_()) {
            progress = 0;
            processing = false;
            return;
        }

        // initializeTimer runs every tick before any slot count is read, so canAddMoreSlots and
        // getSlotCount below always see a timer that has passed through it.
        TimerUpgradeSlots.initializeTimer(timerStack);

        // A timer that cannot take another slot is never processed. It is moved to output as a
        // copy, with the original shrunk to zero, once output is free, and no upgrade item is
        // used.
        if (!TimerUpgradeSlots.canAddMoreSlots(timerStack)) {
            if (outputStack.m_41619_()) {
                // Move timer to output slot when maxed
                itemHandler.setStackInSlot(SLOT_OUTPUT, timerStack.m_41777_());
                timerStack.m_41774_(timerStack.m_41613_());
            }
            progress = 0;
            return;
        }

        // Wait until the output slot is free so the finished timer has somewhere to go
        if (!outputStack.m_41619_()) {
            processing = false;
            return;
        }

        // Simulating first means a buffer holding, say, 39 energy is left untouched. The machine
        // idles instead of draining a partial amount.
        if (energyStorage.extractEnergy(ENERGY_PER_TICK, true) < ENERGY_PER_TICK) {
            processing = false;
            return;
        }

        energyStorage.extractEnergy(ENERGY_PER_TICK, false);
        progress++;
        processing = true;

        if (progress >= PROCESS_TIME) {
            // Get list of upgradeable slot types (types 0-4 with <5 slots, type 5 with <1)
            List<Integer> eligibleTypes = new ArrayList<>();
            for (int type = 0; type < 6; type++) {
                int currentSlots = TimerUpgradeSlots.getSlotCount(timerStack, type);
                // For example, with type 0 at 5 slots and type 5 at 1, types 1 to 4 remain
                // eligible and each has a one-in-four chance.
                int maxSlots = (type == 5) ? 1 : 5;
                if (currentSlots < maxSlots) {
                    eligibleTypes.add(type);
                }
            }

            // If no type is eligible, the run still consumes the upgrade and moves the timer to
            // output with no slot added.
            if (!eligibleTypes.isEmpty()) {
                // Pick a random eligible type
                Random random = new Random();
                int randomType = eligibleTypes.get(random.nextInt(eligibleTypes.size()));
                TimerUpgradeSlots.addSlotToCategory(timerStack, randomType);
            }

            if (outputStack.m_41619_()) {
                itemHandler.setStackInSlot(SLOT_OUTPUT, timerStack.m_41777_());
            }

            // Shrinking the original by its full count after copying it to output empties the
            // timer slot, and the upgrade stack loses exactly one item per completed run.
            timerStack.m_41774_(timerStack.m_41613_());
            upgradeStack.m_41774_(1);

            progress = 0;
            processing = false;
            m_6596_();
        }

        m_6596_();
    }

    public void drops() {
        itemHandler.getStackInSlot(SLOT_TIMER).m_41774_(itemHandler.getStackInSlot(SLOT_TIMER).m_41613_());
        itemHandler.getStackInSlot(SLOT_UPGRADE).m_41774_(itemHandler.getStackInSlot(SLOT_UPGRADE).m_41613_());
    }

    /**
     * These keys must match those written by m_183515_. A tag missing a key loads whatever
     * defaults the tag getters return for it.
     */
    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("Inventory"));
        energyStorage.deserializeNBT(tag.m_128423_("Energy"));
        progress = tag.m_128451_("Progress");
        processing = tag.m_128471_("Processing");
    }

    @Override
    public void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", itemHandler.serializeNBT());
        tag.m_128365_("Energy", energyStorage.serializeNBT());
        tag.m_128405_("Progress", progress);
        tag.m_128379_("Processing", processing);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public @NotNull CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCapability.cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCapability.invalidate();
        energyCapability.invalidate();
    }

    /**
     * An invalidated LazyOptional stays invalid, so fresh ones are built around the same handler
     * and storage.
     */
    @Override
    public void reviveCaps() {
        super.reviveCaps();
        itemCapability = LazyOptional.of(() -> itemHandler);
        energyCapability = LazyOptional.of(() -> energyStorage);
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new TimerSlotExpanderMenu(containerId, playerInventory, this, data);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Timer Slot Expander");
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // The timer, upgrade and output slots are all checked.
        return itemHandler.getStackInSlot(SLOT_TIMER).m_41619_() && itemHandler.getStackInSlot(SLOT_UPGRADE).m_41619_()
                && itemHandler.getStackInSlot(SLOT_OUTPUT).m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemHandler.getStackInSlot(slot);
    }

    /**
     * Container removals go through extractItem on the shared handler. m_8016_ passes the slot's
     * whole current count.
     */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return itemHandler.extractItem(slot, amount, false);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return itemHandler.extractItem(slot, itemHandler.getStackInSlot(slot).m_41613_(), false);
    }

    /**
     * setStackInSlot skips isItemValid, so this path can place any stack in any slot, including
     * output.
     */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        itemHandler.setStackInSlot(slot, stack);
    }

    @Override
    public boolean m_6542_(Player player) {
        return true;
    }

    /**
     * Only the three item slots are emptied; stored energy, progress and the processing flag keep
     * their values.
     */
    @Override
    public void m_6211_() {
        itemHandler.setStackInSlot(SLOT_TIMER, ItemStack.f_41583_);
        itemHandler.setStackInSlot(SLOT_UPGRADE, ItemStack.f_41583_);
        itemHandler.setStackInSlot(SLOT_OUTPUT, ItemStack.f_41583_);
    }

    public int getProgress() { return progress; }
    public int getMaxProgress() { return PROCESS_TIME; }
    public CustomEnergyStorage getEnergyStorage() { return energyStorage; }
    public ItemStackHandler getItemHandler() { return itemHandler; }
    public boolean isProcessing() { return processing; }
}
