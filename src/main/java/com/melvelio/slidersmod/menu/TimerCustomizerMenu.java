/*
 * Builds the timer customizer screen: one timer slot over the block entity's item handler that
 * accepts only CustomTimerItem stacks, then the player's main inventory and hotbar. Both
 * constructors use the block entity's own data access, which is tracked after all slots are added.
 * The getters expose model, texture, tint, tracking flags and appearance from that data. The
 * buffer constructor resolves the block entity from a synced position and throws on a missing
 * level or a wrong type.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.TimerCustomizerBlockEntity;
import com.melvelio.slidersmod.init.ModMenuTypes;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.util.TimerAppearance;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.SlotItemHandler;

public class TimerCustomizerMenu extends AbstractContainerMenu {
    private final TimerCustomizerBlockEntity blockEntity;
    private final ContainerData data;
    private final BlockPos blockPos;

    public TimerCustomizerMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        this(containerId, inventory, readBlockEntity(inventory, extraData));
    }

    /**
     * Throws IllegalStateException if the player's level is null or the block entity at the read
     * position is not a customizer.
     */
    private static TimerCustomizerBlockEntity readBlockEntity(Inventory inventory, FriendlyByteBuf buf) {
        Level level = inventory.f_35978_.m_9236_();
        if (level == null) {
            throw new IllegalStateException("World is null for TimerCustomizerMenu");
        }

        BlockPos pos = buf.m_130135_();
        if (level.m_7702_(pos) instanceof TimerCustomizerBlockEntity customizer) {
            return customizer;
        }

        throw new IllegalStateException("TimerCustomizerMenu requires a TimerCustomizerBlockEntity at " + pos);
    }

    public TimerCustomizerMenu(int containerId, Inventory inventory, TimerCustomizerBlockEntity blockEntity) {
        super((MenuType) ModMenuTypes.TIMER_CUSTOMIZER_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // No separate client holder is created; whichever constructor ran, data comes from
        // getDataAccess on the block entity that was passed in.
        this.data = blockEntity.getDataAccess();
        this.blockPos = blockEntity.m_58899_();

        // Add the timer slot
        m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), 0, 33, 34) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof CustomTimerItem;
            }
        });

        // Player inventory
        addPlayerInventory(inventory);
        addPlayerHotbar(inventory);

        // Track data
        this.m_38884_(data);
    }

    /**
     * Container indices 9..35 become menu slots 1..27, starting at x = 48; for example, row 0,
     * column 3 is index 12 at (102, 84).
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 48 + col * 18, 84 + row * 18));
            }
        }
    }

    /**
     * Container indices 0..8 become menu slots 28..36 along y = 142.
     */
    private void addPlayerHotbar(Inventory inventory) {
        for (int col = 0; col < 9; ++col) {
            m_38897_(new Slot(inventory, col, 48 + col * 18, 142));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Validity is left entirely to the block entity's m_6542_.
        return blockEntity.m_6542_(player);
    }

    /**
     * The timer slot empties into menu slots 1..36, filling from the end; other slots try only the
     * timer slot. A failed move returns empty; otherwise the pre-move copy is returned.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack stack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            stack = slotStack.m_41777_();

            if (index == 0) {
                // Moving from timer slot to player inventory
                if (!this.m_38903_(slotStack, 1, 37, true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // Moving from player inventory to timer slot
                if (!this.m_38903_(slotStack, 0, 1, false)) {
                    return ItemStack.f_41583_;
                }
            }

            if (slotStack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }

        return stack;
    }

    /**
     * Indices 0 to 5 of the block entity's data hold model, texture, tint, tracking mode, tracker
     * availability and appearance, in that order.
     */
    public int getModelIndex() {
        return data.m_6413_(0);
    }

    public int getTextureIndex() {
        return data.m_6413_(1);
    }

    public int getTintValue() {
        return data.m_6413_(2);
    }

    public boolean isTrackingMode() {
        // Any positive value counts as true, so 0 or a negative value reads as false.
        return data.m_6413_(3) > 0;
    }

    public boolean isTrackerAvailable() {
        return data.m_6413_(4) > 0;
    }

    public TimerAppearance getTimerAppearance() {
        // The raw index is turned into a TimerAppearance by its fromIndex method.
        return TimerAppearance.fromIndex(data.m_6413_(5));
    }

    public TimerCustomizerBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
