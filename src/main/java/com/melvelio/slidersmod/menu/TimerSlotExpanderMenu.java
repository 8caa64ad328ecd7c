/*
 * Builds the container screen for a slot-expander block entity, which also serves as the Container
 * behind three machine slots. Player inventory and hotbar are added first, then the machine slots,
 * plus three synced integers. This order makes menu indices 0-26 the inventory, 27-35 the hotbar,
 * and 36, 37 and 38 the machine, upgrade and output slots. m_7648_ uses these indices to route
 * items between the player range and the machine slots. Energy and progress come from the data
 * holder, while their maxima are read from the block entity itself.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.TimerSlotExpanderBlockEntity;
import com.melvelio.slidersmod.init.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TimerSlotExpanderMenu extends AbstractContainerMenu {

    public static final int PROGRESS_MAX = 200;

    private static final int HOTBAR_SLOT_COUNT = 9;
    private static final int INV_SLOT_COUNT = 27;
    private static final int PLAYER_SLOT_COUNT = HOTBAR_SLOT_COUNT + INV_SLOT_COUNT;

    /**
     * Menu indices of the three block-entity slots, which follow the 36 player slots.
     */
    private static final int MACHINE_SLOT_INDEX = 36;
    private static final int UPGRADE_SLOT_INDEX = 37;
    private static final int OUTPUT_SLOT_INDEX = 38;

    private final TimerSlotExpanderBlockEntity blockEntity;
    private final Level level;
    /**
     * Holds three values: 0 progress, 1 energy, 2 a flag that isProcessing compares with 1.
     */
    private final ContainerData data;

    public TimerSlotExpanderMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        // Resolves the block entity from extraData in the player's level and supplies a blank
        // three-value data holder.
        this(containerId, inventory,
                inventory.f_35978_.m_9236_().m_7702_(extraData.m_130135_()),
                new SimpleContainerData(3));
    }

    public TimerSlotExpanderMenu(int containerId, Inventory inventory, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.TIMER_SLOT_EXPANDER_MENU.get(), containerId);

        if (entity instanceof TimerSlotExpanderBlockEntity expander) {
            this.blockEntity = expander;
            // The level comes from the player and is later combined with the block entity's
            // position in m_6875_.
            this.level = inventory.f_35978_.m_9236_();
            this.data = data;

            m_38869_(expander, 3);

            // Player slots must be added before the machine slots, or the constants 36-38 would
            // point at different slots.
            addPlayerInventory(inventory);
            addPlayerHotbar(inventory);

            // Container slots 0 and 1 take their stack check from the block entity's item handler,
            // so this menu and the handler accept the same items.
            this.m_38897_(new Slot(expander, 0, 44, 34) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return expander.getItemHandler().isItemValid(0, stack);
                }
            });

            this.m_38897_(new Slot(expander, 1, 80, 34) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return expander.getItemHandler().isItemValid(1, stack);
                }
            });

            // Slot 2 rejects every stack offered through this check.
            this.m_38897_(new Slot(expander, 2, 134, 34) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return false;
                }
            });

            m_38884_(data);
        } else {
            throw new IllegalStateException("TimerSlotExpanderMenu created without correct block entity");
        }
    }

    private void addPlayerInventory(Inventory inv) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 fill menu indices 0-26.
                this.m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory inv) {
        for (int i = 0; i < 9; i++) {
            this.m_38897_(new Slot(inv, i, 8 + i * 18, 142));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            itemStack = slotStack.m_41777_();

            // Any index below 36 is a player slot.
            if (index < PLAYER_SLOT_COUNT) {
                // Player items may go to slots 36-37 only; the end bound is exclusive.
                if (!this.m_38903_(slotStack, MACHINE_SLOT_INDEX, OUTPUT_SLOT_INDEX, false))
                    return ItemStack.f_41583_;
            } else {
                // Machine slots 36-38 move back into any of the player slots 0-35.
                if (!this.m_38903_(slotStack, 0, PLAYER_SLOT_COUNT, false))
                    return ItemStack.f_41583_;
            }

            // Only emptiness is checked here, so the copy is returned whenever a merge call
            // succeeded.
            if (slotStack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }

        return itemStack;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Builds a fresh access on every call from the stored level and the block entity's
        // position.
        return m_38889_(ContainerLevelAccess.m_39289_(this.level, this.blockEntity.m_58899_()),
                player, this.blockEntity.m_58900_().m_60734_());
    }

    public boolean isProcessing() {
        // Only the exact value 1 counts; every other value reads as not processing.
        return data.m_6413_(2) == 1;
    }

    public int getScaledProgress() {
        // Returns data index 0 as it stands, with no scaling applied in this method.
        return data.m_6413_(0);
    }

    /**
     * The max values come from the block entity rather than the synced data, so on the side built
     * from extraData they reflect whatever the looked-up entity holds.
     */
    public int getMaxProgress() {
        return blockEntity.getMaxProgress();
    }

    public int getEnergy() {
        return data.m_6413_(1);
    }

    public int getMaxEnergy() {
        return blockEntity.getEnergyStorage().getMaxEnergyStored();
    }
}
