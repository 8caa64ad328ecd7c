/*
 * Builds the analyzer station's container menu: 36 player slots followed by three slots over the
 * block entity's item handler. A three-entry ContainerData feeds the getters: progress at index 0,
 * energy at 1 and the analyzing flag at 2. The buffer constructor reads a block position, fetches
 * the block entity at it from the player's level, and supplies a fresh SimpleContainerData(3) that
 * sync fills; the other constructor takes its data from the caller. Player inventory and hotbar
 * must be added before the block slots, because the index constants and the m_7648_ transfer
 * assume block slots start at menu index 36.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.AnalyzerStationBlockEntity;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModMenuTypes;
import com.melvelio.slidersmod.item.QuantumRelocatorItem;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;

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
import net.minecraftforge.items.SlotItemHandler;

public class AnalyzerStationMenu extends AbstractContainerMenu {

    private static final int HOTBAR_SLOT_COUNT = 9;
    private static final int INV_SLOT_COUNT = 27;
    /**
     * Menu indices 0-35 are player slots: 27 inventory slots first (0-26), then 9 hotbar slots
     * (27-35).
     */
    private static final int PLAYER_SLOT_COUNT = INV_SLOT_COUNT + HOTBAR_SLOT_COUNT; // 36

    /**
     * These are menu indices, not item handler indices: timer is 36, modulator 37 and output 38,
     * matching handler slots 0, 1 and 2 in the order they are added below.
     */
    private static final int SLOT_TIMER = PLAYER_SLOT_COUNT;
    private static final int SLOT_MODULATOR = PLAYER_SLOT_COUNT + 1;
    private static final int SLOT_OUTPUT = PLAYER_SLOT_COUNT + 2;

    private final AnalyzerStationBlockEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    public AnalyzerStationMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        // The data size of 3 must cover every index the getters read, 0 through 2.
        this(containerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(3));
    }

    public AnalyzerStationMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.ANALYZER_STATION_MENU.get(), containerId);

        // Any other block entity type at the position, or none at all, ends construction with an
        // exception instead of leaving blockEntity unset.
        if (entity instanceof AnalyzerStationBlockEntity analyzerEntity) {
            this.blockEntity = analyzerEntity;
        } else {
            throw new IllegalStateException("AnalyzerStationMenu requires correct block entity");
        }

        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        // Handler slot 0 at (44, 34) takes only stacks that TimerUpgradeSlots.isTimer accepts.
        this.m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), 0, 44, 34) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return TimerUpgradeSlots.isTimer(stack);
            }
        });

        this.m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), 1, 80, 34) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Accepts the phase modulator or any listed crystal buffer item, and a
                // QuantumRelocatorItem only once it has an encoded seed; a relocator without a
                // seed is refused.
                return stack.m_150930_(ModItems.PHASE_MODULATOR.get())
                        || stack.m_150930_(ModItems.SINGLE_USE_CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.SINGLE_USE_ADV_CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.SINGLE_USE_ULTIMATE_CRYSTAL_BUFFER.get())
                        || (stack.m_41720_() instanceof QuantumRelocatorItem
                        && QuantumRelocatorItem.hasEncodedSeed(stack))
                        || stack.m_150930_(ModItems.CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.ADVANCED_CRYSTAL_BUFFER.get())
                        || stack.m_150930_(ModItems.ULTIMATE_CRYSTAL_BUFFER.get());
            }
        });

        this.m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), 2, 134, 34) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Refusing every stack makes the output slot take-only.
                return false;
            }
        });

        // Registers the three data entries so their values reach the client copy of this menu.
        m_38884_(this.data);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices skip 0-8, which the hotbar uses; row 1, col 2 gives index 20,
                // placed at (44, 102).
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int slot = 0; slot < 9; ++slot) {
            this.m_38897_(new Slot(playerInventory, slot, 8 + slot * 18, 142));
        }
    }

    /**
     * Moves the stack in the given menu slot to the other side: player slots (0-35) try the timer
     * and modulator slots 36-37, and block slots try player slots 0-35. Returns a copy of the
     * stack as it was before the move, or an empty stack when nothing could be moved.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        result = stack.m_41777_();

        if (index < PLAYER_SLOT_COUNT) {
            // The end index is exclusive, hence SLOT_OUTPUT to cover 36-37 and skip the output slot.
            if (!m_38903_(stack, SLOT_TIMER, SLOT_OUTPUT, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!m_38903_(stack, 0, PLAYER_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        }

        // m_38903_ shrinks stack in place, so an emptied stack is replaced with the empty
        // constant; otherwise the slot is only marked changed.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only against this block entity's position and its block.
        return m_38889_(ContainerLevelAccess.m_39289_(this.level, this.blockEntity.m_58899_()),
                player, this.blockEntity.m_58900_().m_60734_());
    }

    public int getScaledEnergy() {
        int energy = data.m_6413_(1);
        int maxEnergy = this.blockEntity.getMaxEnergyStored();
        if (maxEnergy == 0) return 0;
        // Scales stored energy to a 52-unit bar: 5000 of 10000 gives 26. A maximum of 0 returns 0
        // rather than dividing by zero.
        return (energy * 52) / maxEnergy;
    }

    public boolean isAnalyzing() {
        return data.m_6413_(2) != 0;
    }

    public int getProcessTime() {
        // Fixed at 200; unlike progress, this value is not read from the synced data.
        return 200;
    }

    public int getProgress() {
        return data.m_6413_(0);
    }

    public int getEnergyStored() {
        return data.m_6413_(1);
    }

    public int getMaxEnergyStored() {
        return this.blockEntity.getMaxEnergyStored();
    }
}
