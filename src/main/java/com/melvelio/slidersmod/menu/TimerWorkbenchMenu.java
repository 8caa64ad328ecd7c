/*
 * Builds the workbench screen where a timer item is fitted with upgrades. It has 9 hotbar slots, a
 * timer slot and an output slot backed by the block entity as a Container, and a 6 by 5 grid of
 * upgrade slots backed by its upgrade handler. Menu indices are 0-8 hotbar, 9 timer, 10 output and
 * 11-40 upgrades. An upgrade slot is active only while a timer is present and its category has
 * unlocked that column, and it accepts only items that isUpgradeAllowed matches to that category
 * and column. m_7648_ sends hotbar items to the upgrades first and then the timer slot, and sends
 * everything else back to the hotbar.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.TimerWorkbenchBlockEntity;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModMenuTypes;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class TimerWorkbenchMenu extends AbstractContainerMenu {

    private static final int HOTBAR_SLOT_COUNT = 9;

    /**
     * Indices derive from the hotbar count: timer 9, output 10, and upgrades 11 through 40, with
     * UPGRADE_SLOT_END at 41 exclusive.
     */
    private static final int MACHINE_SLOT_INDEX = HOTBAR_SLOT_COUNT;
    private static final int OUTPUT_SLOT_INDEX = HOTBAR_SLOT_COUNT + 1;
    private static final int UPGRADE_SLOT_START = HOTBAR_SLOT_COUNT + 2;
    private static final int UPGRADE_SLOT_COUNT = 30;
    private static final int UPGRADE_SLOT_END = UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT;

    /**
     * Each category gets a row y and each column an x; for example category 2, column 3 sits at
     * (194, 63).
     */
    private static final int[] CATEGORY_Y = { 13, 38, 63, 88, 113, 138 };
    private static final int[] SLOT_X = { 125, 148, 171, 194, 217 };

    private final TimerWorkbenchBlockEntity blockEntity;
    private final ContainerData data;
    private final BlockPos blockPos;

    public TimerWorkbenchMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        this(containerId, inv,
                inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()),
                new SimpleContainerData(4));
    }

    public TimerWorkbenchMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.TIMER_WORKBENCH_MENU.get(), containerId);

        if (entity instanceof TimerWorkbenchBlockEntity be) {
            this.blockEntity = be;
            this.data = data;
            // The position is cached for the distance test in m_6875_.
            this.blockPos = be.m_58899_();

            m_38869_(be, 2);

            // Adding the hotbar first is what gives it menu indices 0-8.
            addPlayerHotbar(inv);

            this.m_38897_(new Slot(be, 0, 32, 48) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    // The timer slot accepts only stacks that TimerUpgradeSlots.isTimer approves.
                    return TimerUpgradeSlots.isTimer(stack);
                }

                @Override
                public boolean m_8010_(Player player) {
                    // The block entity gates pickup, and m_7648_ repeats the same canPickupTimer
                    // check for quick moves.
                    return blockEntity.canPickupTimer();
                }
            });

            this.m_38897_(new Slot(be, 1, 32, 73) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return false;
                }
            });

            for (int cat = 0; cat < 6; cat++) {
                for (int col = 0; col < 5; col++) {
                    // slotIndex is the upgrade-handler index; the menu index is 11 higher. For
                    // example, cat 2, col 3 gives handler 13 and menu 24.
                    int slotIndex = cat * 5 + col;
                    int x = SLOT_X[col];
                    int y = CATEGORY_Y[cat];
                    this.m_38897_(new UpgradeSlot(be, slotIndex, x, y, cat, col));
                }
            }

            m_38884_(data);
        } else {
            throw new IllegalStateException("TimerWorkbenchMenu created without correct block entity");
        }
    }

    private void addPlayerHotbar(Inventory inv) {
        for (int i = 0; i < HOTBAR_SLOT_COUNT; i++) {
            // The hotbar here starts at x 48 and sits at y 172, below the upgrade grid.
            this.m_38897_(new Slot(inv, i, 48 + i * 18, 172));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Fails once the block entity reports m_58901_, or when the player's m_20275_ value to the
        // block center (coordinates + 0.5) exceeds 64.0.
        return !blockEntity.m_58901_()
                && player.m_20275_(blockPos.m_123341_() + 0.5D, blockPos.m_123342_() + 0.5D, blockPos.m_123343_() + 0.5D) <= 64.0D;
    }

    public int getProgress() {
        return data.m_6413_(0);
    }

    public int getState() {
        return data.m_6413_(1);
    }

    public int getEnergy() {
        return data.m_6413_(2);
    }

    public int getMaxEnergy() {
        return data.m_6413_(3);
    }

    public TimerWorkbenchBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    public ItemStack getTimerStack() {
        return blockEntity.getTimerStack();
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    public int getUpgradeSlotStart() {
        return UPGRADE_SLOT_START;
    }

    /**
     * This bound is exclusive (41), matching how the range is used in m_7648_.
     */
    public int getUpgradeSlotEnd() {
        return UPGRADE_SLOT_END;
    }

    /**
     * Decides whether an item fits an upgrade-handler index, given the timer currently in the
     * timer slot; an empty stack or a missing or non-timer item always yields false.
     */
    private boolean isUpgradeAllowed(int bufferIndex, ItemStack stack) {
        if (stack.m_41619_())
            return false;

        ItemStack timer = blockEntity.getTimerStack();
        if (timer.m_41619_() || !TimerUpgradeSlots.isTimer(timer))
            return false;

        TimerUpgradeSlots.initializeTimer(timer);
        TimerUpgradeSlots.initializeTimer(timer);

        // Buffer index is laid out as 6 categories of 5 slots each
        int category = bufferIndex / 5;
        // For example, index 22 gives category 4, column 2.
        int slotInCategory = bufferIndex % 5;

        // Columns at or beyond the category's unlocked count reject everything; with 2 unlocked,
        // only columns 0 and 1 are usable.
        int unlocked = TimerUpgradeSlots.getSlotCount(timer, category);
        if (slotInCategory >= unlocked)
            return false;

        // Categories 0-3 each take one upgrade item or its creative variant in any unlocked
        // column.
        return switch (category) {
            case 0 -> stack.m_150930_(ModItems.OVERHEAT_PROBABILITY_REDUCER.get())
                    || stack.m_150930_(ModItems.CREATIVE_OVERHEAT_PROBABILITY_REDUCER.get());
            case 1 -> stack.m_150930_(ModItems.OVERHEAT_COOLDOWN_REDUCER.get())
                    || stack.m_150930_(ModItems.CREATIVE_OVERHEAT_COOLDOWN_REDUCER.get());
            case 2 -> stack.m_150930_(ModItems.TEMPORAL_STABILIZER.get())
                    || stack.m_150930_(ModItems.CREATIVE_TEMPORAL_STABILIZER.get());
            case 3 -> stack.m_150930_(ModItems.DIMENSIONAL_BUFFER.get())
                    || stack.m_150930_(ModItems.CREATIVE_DIMENSIONAL_BUFFER.get());
            // Category 4 decides per column: 0 needs an egyptian timer, 1 and 2 need an exodus
            // timer, 3 accepts any timer, and 4 needs a damaged timer plus one of three crystal
            // buffers.
            case 4 -> {
                String path = getTimerPath(timer);
                if (slotInCategory == 0)
                    yield path.contains("egyptian_timer") && stack.m_150930_(ModItems.EGYPTIAN_TRACKER_UPGRADE.get());
                if (slotInCategory == 1)
                    yield path.contains("exodus_timer") && stack.m_150930_(ModItems.EXODUS_SEED_UPGRADE.get());
                if (slotInCategory == 2)
                    yield path.contains("exodus_timer") && stack.m_150930_(ModItems.DIMENSION_ANCHOR.get());
                if (slotInCategory == 3)
                    yield stack.m_150930_(ModItems.PORTAL_STABILITY_UPGRADE.get());
                if (slotInCategory == 4)
                    yield ClassicTimerHelper.isDamagedTimer(timer)
                            && (stack.m_150930_(ModItems.CRYSTAL_BUFFER.get()) || stack.m_150930_(ModItems.ADVANCED_CRYSTAL_BUFFER.get())
                                    || stack.m_150930_(ModItems.ULTIMATE_CRYSTAL_BUFFER.get()));
                yield false;
            }
            // Category 5 uses only column 0 and refuses the regulator on exodus timers.
            case 5 -> {
                String path = getTimerPath(timer);
                boolean isExodusTimer = path.contains("exodus_timer");
                yield slotInCategory == 0 && !isExodusTimer && stack.m_150930_(ModItems.SPATIAL_ALIGNMENT_REGULATOR.get());
            }
            default -> false;
        };
    }

    private String getTimerPath(ItemStack timer) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(timer.m_41720_());
        // An item with no registry key yields an empty path instead of null.
        return key != null ? key.m_135815_() : "";
    }

    /**
     * Grid slot that keeps its category and column, so both its activity and what it accepts
     * follow the current timer's unlocked counts.
     */
    private class UpgradeSlot extends SlotItemHandler {
        private final int category;
        private final int slotInCategory;

        UpgradeSlot(TimerWorkbenchBlockEntity be, int slotIndex, int x, int y, int category, int slotInCategory) {
            super(be.getUpgradeHandler(), slotIndex, x, y);
            this.category = category;
            this.slotInCategory = slotInCategory;
        }

        @Override
        public boolean m_6659_() {
            // Re-read on every call, so removing or swapping the timer changes which slots are
            // active straight away.
            ItemStack timer = blockEntity.getTimerStack();
            if (timer.m_41619_() || !TimerUpgradeSlots.isTimer(timer))
                return false;

            TimerUpgradeSlots.initializeTimer(timer);

            int unlocked = TimerUpgradeSlots.getSlotCount(timer, category);
            return slotInCategory < unlocked;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // The slot must be active first; the handler index is rebuilt as category * 5 + column
            // for the item check.
            return m_6659_() && isUpgradeAllowed(category * 5 + slotInCategory, stack);
        }

        @Override
        public boolean m_8010_(Player player) {
            // Locked columns also refuse pickup, even if an item is still in them.
            return m_6659_() && super.m_8010_(player);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack newStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_())
            return newStack;

        ItemStack current = slot.m_7993_();
        newStack = current.m_41777_();

        if (index < HOTBAR_SLOT_COUNT) {
            // Hotbar items try the upgrade grid 11-40 first, then only slot 9, because the range 9
            // to 10 is end-exclusive; they never go to the output.
            if (!this.m_38903_(current, UPGRADE_SLOT_START, UPGRADE_SLOT_END, false)) {
                if (!this.m_38903_(current, MACHINE_SLOT_INDEX, OUTPUT_SLOT_INDEX, false)) {
                    return ItemStack.f_41583_;
                }
            }
        } else if (index >= UPGRADE_SLOT_START && index < UPGRADE_SLOT_END) {
            // Upgrades go back to the hotbar only.
            if (!this.m_38903_(current, 0, HOTBAR_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            // The remaining indices are the timer and output slots; while canPickupTimer is false,
            // the timer is not quick-moved.
            if (index == MACHINE_SLOT_INDEX && !blockEntity.canPickupTimer()) {
                return ItemStack.f_41583_;
            }
            if (!this.m_38903_(current, 0, HOTBAR_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        }

        // A slot that was fully emptied is cleared explicitly, while a partial move only marks it
        // changed; the pre-move copy is returned.
        if (current.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return newStack;
    }
}
