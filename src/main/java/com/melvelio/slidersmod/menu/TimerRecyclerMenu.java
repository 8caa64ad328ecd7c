/*
 * Builds the container screen for a recycler block entity. It has two machine slots backed by the
 * entity's item handler, then 27 inventory slots and 9 hotbar slots, plus four synced integers
 * read as progress and energy. The FriendlyByteBuf constructor resolves the block entity from
 * extraData and supplies a fresh four-value data holder; the other constructor takes both
 * directly. Because of the order slots are added in, m_7648_ can rely on fixed indices: 0 input, 1
 * output, 2-28 inventory, 29-37 hotbar.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.TimerRecyclerBlockEntity;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class TimerRecyclerMenu extends AbstractContainerMenu {

    /**
     * These are indices in the block entity's item handler and also in this menu, because the two
     * handler slots are added before any player slot.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int BE_SLOTS = 2;

    private static final int INPUT_X = 43;
    private static final int INPUT_Y = 34;
    private static final int OUTPUT_X = 117;
    private static final int OUTPUT_Y = 34;

    /**
     * Origin of the player grid; each step adds SLOT_SPACING, so inventory rows sit at y 84, 102
     * and 120, and the hotbar sits at 142.
     */
    private static final int INV_X = 8;
    private static final int INV_Y = 84;
    private static final int HOTBAR_Y = 142;
    private static final int SLOT_SPACING = 18;

    private final TimerRecyclerBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    /**
     * Holds four values: 0 progress, 1 max progress, 2 energy, 3 max energy, as read by the
     * getters below.
     */
    private final ContainerData data;

    public TimerRecyclerMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        // Looks up the block entity in the player's level from extraData and pairs it with a blank
        // SimpleContainerData sized to the four indices the getters read.
        this(containerId, inventory, inventory.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(4));
    }

    public TimerRecyclerMenu(int containerId, Inventory inventory, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.TIMER_RECYCLER_MENU.get(), containerId);

        // Any other block entity type, including a null lookup result, ends in
        // IllegalStateException, so a menu never holds anything but a recycler.
        if (entity instanceof TimerRecyclerBlockEntity recycler) {
            this.blockEntity = recycler;
            this.access = ContainerLevelAccess.m_39289_(recycler.m_58904_(), recycler.m_58899_());
            this.data = data;
            this.m_38884_(this.data);
            this.addSlots(inventory, blockEntity.getItemHandler());
        } else {
            throw new IllegalStateException("TimerRecyclerMenu requires correct block entity");
        }
    }

    private void addSlots(Inventory playerInventory, ItemStackHandler handler) {
        // Defers to the item handler's isItemValid for SLOT_INPUT, so the menu slot and the
        // handler accept the same items.
        this.m_38897_(new SlotItemHandler(handler, SLOT_INPUT, INPUT_X, INPUT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return blockEntity.getItemHandler().isItemValid(SLOT_INPUT, stack);
            }
        });

        // Rejects every stack offered to the output slot.
        this.m_38897_(new SlotItemHandler(handler, SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = INV_X + col * SLOT_SPACING;
                int y = INV_Y + row * SLOT_SPACING;
                // Inventory indices start at 9 because 0-8 belong to the hotbar; for example row
                // 1, col 2 maps to inventory index 20 at (44, 102).
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, x, y));
            }
        }

        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 become menu indices 29-37.
            this.m_38897_(new Slot(playerInventory, col, INV_X + col * SLOT_SPACING, HOTBAR_Y));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Stays empty, and is returned empty, when the clicked slot has nothing in it.
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            // The copy is taken before any merge so that the original count can be compared
            // afterwards.
            itemstack = stack.m_41777_();

            // End-exclusive menu ranges: 0-1 machine, 2-28 inventory, 29-37 hotbar.
            final int beStart = 0;
            final int beEndExclusive = beStart + BE_SLOTS;
            final int invStart = beEndExclusive;
            final int invEndExclusive = invStart + 27;
            final int hotbarStart = invEndExclusive;
            final int hotbarEndExclusive = hotbarStart + 9;

            if (index < beEndExclusive) {
                // Machine slots empty into the whole player range 2-37; this is the only call here
                // that passes true as the last argument.
                if (!this.m_38903_(stack, invStart, hotbarEndExclusive, true)) {
                    return ItemStack.f_41583_;
                }
            } else if (index < invEndExclusive) {
                // Inventory items try the input slot first, then the hotbar, and the method
                // returns empty if both fail. For example, 64 valid items at index 5 all go to
                // slot 0 if it has room.
                if (!this.m_38903_(stack, SLOT_INPUT, SLOT_INPUT + 1, false)) {
                    if (!this.m_38903_(stack, hotbarStart, hotbarEndExclusive, false)) {
                        return ItemStack.f_41583_;
                    }
                }
            } else if (index < hotbarEndExclusive) {
                // Hotbar items try the input slot first, then the main inventory 2-28.
                if (!this.m_38903_(stack, SLOT_INPUT, SLOT_INPUT + 1, false)
                 && !this.m_38903_(stack, invStart, invEndExclusive, false)) {
                    return ItemStack.f_41583_;
                }
            }

            // A fully moved stack leaves its slot explicitly emptied, while a partial move only
            // marks the slot changed.
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            // An unchanged count means nothing moved, so empty is returned instead of the copy.
            if (stack.m_41613_() == itemstack.m_41613_()) {
                return ItemStack.f_41583_;
            }

            slot.m_142406_(player, stack);
        }

        return itemstack;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(this.access, player, this.blockEntity.m_58900_().m_60734_());
    }

    public TimerRecyclerBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    public ContainerData getData() {
        return this.data;
    }

    public int getProgress() {
        return this.data.m_6413_(0);
    }

    /**
     * Never below 1: a 0 or negative value reads as 1, so progress divided by this cannot divide
     * by zero.
     */
    public int getMaxProgress() {
        int v = this.data.m_6413_(1);
        return v <= 0 ? 1 : v;
    }

    public int getEnergyStored() {
        return this.data.m_6413_(2);
    }

    public int getMaxEnergyStored() {
        int v = this.data.m_6413_(3);
        // Clamped the same way as max progress.
        return v <= 0 ? 1 : v;
    }
}
