/*
 * Builds the research table screen: an input slot and an output slot over the block entity's
 * ItemStackHandler, followed by the player's main inventory and hotbar. The server constructor
 * takes the table's own ContainerData. The buffer constructor resolves the table from a synced
 * position and pairs it with an empty seven-entry holder that sync fills. Getters read progress,
 * energy and scan values from that data through safeGet, and they substitute 1 for non-positive
 * maxima so callers can divide by them. m_7648_ routes shift-clicks between the table slots and
 * the player inventory.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.ResearchTableBlockEntity;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModMenuTypes;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class ResearchTableMenu extends AbstractContainerMenu {

    /**
     * Indices both in the item handler and in the menu, since the two table slots are added first;
     * BE_SLOTS is their count.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int BE_SLOTS = 2;

    private static final int INPUT_X = 43;
    private static final int INPUT_Y = 34;
    private static final int OUTPUT_X = 117;
    private static final int OUTPUT_Y = 34;

    private static final int INV_X = 8;
    private static final int INV_Y = 84;
    private static final int HOTBAR_Y = 142;
    private static final int SLOT_SPACING = 18;

    private final ResearchTableBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    public ResearchTableMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        // On the client, seven empty data slots are filled by sync, as many as the block entity's
        // data has.
        this(id, playerInv, getBlockEntity(playerInv, buf), new SimpleContainerData(7));
    }

    public ResearchTableMenu(int id, Inventory playerInventory,
                             ResearchTableBlockEntity blockEntity, ContainerData data) {
        super((MenuType) ModMenuTypes.RESEARCH_TABLE_MENU.get(), id);
        this.blockEntity = blockEntity;
        // Throws NullPointerException if the block entity has no level yet.
        this.access = ContainerLevelAccess.m_39289_(
            Objects.requireNonNull(blockEntity.m_58904_()),
            blockEntity.m_58899_()
        );
        this.data = data;

        m_38884_(this.data);
        addSlots(playerInventory, blockEntity.getItemHandler());
    }

    /**
     * Fails fast: null inventory or buffer throws NullPointerException, and any block entity other
     * than a research table at the read position throws IllegalStateException.
     */
    private static ResearchTableBlockEntity getBlockEntity(Inventory inventory,
                                                           FriendlyByteBuf buffer) {
        Objects.requireNonNull(inventory, "player inventory cannot be null");
        Objects.requireNonNull(buffer,    "buffer cannot be null");
        BlockPos pos = buffer.m_130135_();
        BlockEntity be = inventory.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof ResearchTableBlockEntity table) return table;
        throw new IllegalStateException(
            "BlockEntity at " + pos + " is not a ResearchTableBlockEntity"
        );
    }

    private void addSlots(Inventory playerInventory, ItemStackHandler handler) {
        m_38897_(new SlotItemHandler(handler, SLOT_INPUT, INPUT_X, INPUT_Y) {
            // The input slot takes only the enhancement chip; other items are refused by this
            // check.
            @Override public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_((Item) ModItems.SLIDE_ENHANCEMENT_CHIP.get());
            }
        });

        m_38897_(new SlotItemHandler(handler, SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            // Rejecting every insert leaves the output slot usable only for taking items out.
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });

        // Main rows map container indices 9..35 to menu slots 2..28, and the hotbar maps 0..8 to
        // 29..37; for example, row 2, column 4 is container index 31 at (80, 120).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = INV_X + col * SLOT_SPACING;
                int y = INV_Y + row * SLOT_SPACING;
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, x, y));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, INV_X + col * SLOT_SPACING, HOTBAR_Y));
        }
    }

    public int getProgress() {
        return safeGet(0);
    }

    public int getMaxProgress() {
        // A raw maximum of 0, or a negative one, becomes 1, so progress / max never divides by
        // zero.
        int v = safeGet(1);
        return v <= 0 ? 1 : v;
    }

    public int getEnergyStored() {
        return safeGet(2);
    }

    public int getMaxEnergyStored() {
        int v = safeGet(3);
        return v <= 0 ? 1 : v;
    }
    public int getScanValue() {
        return safeGet(4);
    }

    public int getScanMax() {
        int v = safeGet(5);
        return v <= 0 ? 1 : v;
    }
    /**
     * Any exception from the data, such as an index past the holder's size, yields 0 instead of
     * propagating.
     */
    private int safeGet(int idx) {
        try {
            return data.m_6413_(idx);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getStateOrdinal() {
        // Reads the same index 4 as getScanValue, so both methods return the same number.
        return safeGet(4);
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(access, player, blockEntity.m_58900_().m_60734_());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return itemstack;

        ItemStack stack = slot.m_7993_();
        itemstack = stack.m_41777_();

        // Menu layout: table 0..1, main inventory 2..28, hotbar 29..37.
        int beStart = 0;
        int beEndExclusive = beStart + BE_SLOTS;
        int invStart = beEndExclusive;
        int invEndExclusive = invStart + 27;
        int hotbarStart = invEndExclusive;
        int hotbarEndExclusive = hotbarStart + 9;

        if (index < beEndExclusive) {
            // The last argument fills the player slots from the hotbar end backwards.
            if (!m_38903_(stack, invStart, hotbarEndExclusive, true))
                return ItemStack.f_41583_;
        } else if (index < invEndExclusive) {
            // A main-inventory stack tries the input slot first; if that fails, it goes to the
            // hotbar, and the hotbar tries the main inventory in turn, so the output slot is never
            // a target.
            if (!m_38903_(stack, 0, 1, false)        // into input only - output is extract-only
                && !m_38903_(stack, hotbarStart, hotbarEndExclusive, false))
                return ItemStack.f_41583_;
        } else if (index < hotbarEndExclusive) {
            if (!m_38903_(stack, 0, 1, false)
                && !m_38903_(stack, invStart, invEndExclusive, false))
                return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else                  slot.m_6654_();

        // An unchanged count means nothing moved, so empty is returned instead of the copy.
        if (stack.m_41613_() == itemstack.m_41613_())
            return ItemStack.f_41583_;

        slot.m_142406_(player, stack);
        return itemstack;
    }
}
