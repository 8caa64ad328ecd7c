/*
 * Builds the container screen for a recall station: one marker slot that reads and writes the
 * block entity's marker stack directly, then 27 main-inventory slots and 9 hotbar slots. On the
 * server, an anonymous ContainerData computes energy, capacity, cooldown, mark state, mark time
 * and vortex distance live from the block entity. It splits each 32-bit energy value into two
 * 16-bit halves. On the client, a SimpleContainerData of the same size receives the synced values,
 * and the getters reassemble them. The buffer constructor finds the block entity at a synced
 * position and defers to the main constructor, which throws when that block entity has another
 * type.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.init.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class QuantumRecallStationMenu extends AbstractContainerMenu {

    /**
     * Index of the marker within MarkerContainer and also within this menu, because the marker
     * slot is added before any inventory slot.
     */
    public static final int SLOT_MARKER = 0;

    /**
     * Both sides size their data holder with this, so indices line up when synced; on the server,
     * indices 8 and 9 fall to the default branch and read 0.
     */
    public static final int CONTAINER_DATA_COUNT = 10;

    private final QuantumRecallStationBlockEntity blockEntity;
    private final Inventory playerInventory;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    /** Client-side constructor. */
    public QuantumRecallStationMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // A null or wrong-typed block entity at the buffer's position fails the instanceof check
        // in the main constructor and ends in IllegalStateException.
        this(containerId, playerInventory, playerInventory.f_35978_.m_9236_()
            .m_7702_(extraData.m_130135_()), playerInventory.f_35978_);
    }

    public QuantumRecallStationMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity, Player player) {
        super((MenuType) ModMenuTypes.QUANTUM_RECALL_STATION_MENU.get(), containerId);

        if (blockEntity instanceof QuantumRecallStationBlockEntity qrsBlockEntity) {
            this.blockEntity = qrsBlockEntity;
            this.playerInventory = playerInventory;
            this.access = ContainerLevelAccess.m_39289_(playerInventory.f_35978_.m_9236_(), qrsBlockEntity.m_58899_());

            // This flag picks the data source: live values computed from the block entity on one
            // side, a plain holder filled by sync on the other.
            boolean isServerSide = !playerInventory.f_35978_.m_9236_().m_5776_();

            if (isServerSide) {
                this.data = new ContainerData() {
                    @Override
                    public int m_6413_(int index) {
                        return switch (index) {
                            // Energy 100000 (0x186A0) is sent as index 0 = 34464 and index 1 = 1,
                            // so each half fits in 16 bits.
                            case 0 -> qrsBlockEntity.getEnergy() & 0xFFFF;
                            case 1 -> (qrsBlockEntity.getEnergy() >> 16) & 0xFFFF;
                            case 2 -> qrsBlockEntity.getEnergyCapacity() & 0xFFFF;
                            case 3 -> (qrsBlockEntity.getEnergyCapacity() >> 16) & 0xFFFF;
                            // Outside a ServerLevel, the cooldown reads 0; otherwise it is clamped
                            // to Integer.MAX_VALUE before the cast to int.
                            case 4 -> qrsBlockEntity.m_58904_() instanceof ServerLevel sl
                                ? (int) Math.min(qrsBlockEntity.getRemainingCooldownTicks(sl), Integer.MAX_VALUE)
                                : 0;
                            case 5 -> qrsBlockEntity.hasMarkedEntity() ? 1 : 0;
                            case 6 -> {
                                if (qrsBlockEntity.m_58904_() instanceof ServerLevel sl) {
                                    long remaining = qrsBlockEntity.getRemainingMarkTicks(sl);
                                    yield (int) Math.min(Integer.MAX_VALUE, remaining);
                                }
                                yield 0;
                            }
                            case 7 -> qrsBlockEntity.getVortexDistance();
                            default -> 0;
                        };
                    }

                    @Override
                    public void m_8050_(int index, int value) {
                        // Read-only: values come from the block entity.
                    }

                    @Override
                    public int m_6499_() {
                        return CONTAINER_DATA_COUNT;
                    }
                };
            } else {
                this.data = new SimpleContainerData(CONTAINER_DATA_COUNT);
            }
            m_38884_(this.data);

            // Menu slot 0 at pixel (32, 31); m_7648_ relies on the marker being the first slot.
            m_38897_(new Slot(new MarkerContainer(), SLOT_MARKER, 32, 31));

            // Main rows map container indices 9..35 to menu slots 1..27, and the hotbar maps 0..8
            // to menu slots 28..36; for example, row 1, column 2 is container index 20, drawn at
            // (69, 102).
            int invX = 33;
            int invY = 84;
            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 9; ++col) {
                    m_38897_(new Slot(playerInventory,
                        col + row * 9 + 9,
                        invX + col * 18,
                        invY + row * 18));
                }
            }

            int hotbarY = 142;
            for (int col = 0; col < 9; ++col) {
                m_38897_(new Slot(playerInventory, col, invX + col * 18, hotbarY));
            }
        } else {
            throw new IllegalStateException("Wrong block entity");
        }
    }

    /**
     * One-slot Container view over the block entity's marker stack; every index argument is
     * ignored, so all reads and writes go to that single stack.
     */
    private class MarkerContainer implements Container {
        @Override public int m_6643_() { return 1; }
        @Override public boolean m_7983_() {
            return blockEntity.getMarkerStack().m_41619_();
        }
        @Override public ItemStack m_8020_(int index) {
            return blockEntity.getMarkerStack();
        }
        /**
         * Copies the stack, sets the copy's count to min(amount, count), shrinks the original by
         * that count and stores it back; for a stack of 5, amount 3 returns 3 and leaves 2, and
         * amount 9 takes all 5.
         */
        @Override public ItemStack m_7407_(int index, int amount) {
            ItemStack stack = blockEntity.getMarkerStack();
            if (stack.m_41619_()) return ItemStack.f_41583_;
            ItemStack split = stack.m_41777_();
            split.m_41764_(Math.min(amount, stack.m_41613_()));
            stack.m_41774_(split.m_41613_());
            blockEntity.setMarkerStack(stack);
            m_6596_();
            return split;
        }
        @Override public ItemStack m_8016_(int index) {
            ItemStack stack = blockEntity.getMarkerStack();
            blockEntity.setMarkerStack(ItemStack.f_41583_);
            return stack;
        }
        @Override public void m_6836_(int index, ItemStack itemStack) {
            blockEntity.setMarkerStack(itemStack);
        }
        @Override public void m_6596_() { blockEntity.m_6596_(); }
        /**
         * Returns true with no distance check; the menu-level m_6875_ below does the position
         * check.
         */
        @Override public boolean m_6542_(Player player) { return true; }
        @Override public void m_6211_() {
            blockEntity.setMarkerStack(ItemStack.f_41583_);
        }
    }

    public QuantumRecallStationBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public int getEnergyStored() {
        // Example: a low half arriving as -31072 masks back to 34464, and with a high half of 1
        // the result is 100000.
        int low = data.m_6413_(0);
        int high = data.m_6413_(1);
        // Synced halves arrive sign-extended on the client
        return (high << 16) | (low & 0xFFFF);
    }

    public int getMaxEnergyStored() {
        int low = data.m_6413_(2);
        int high = data.m_6413_(3);
        return (high << 16) | (low & 0xFFFF);
    }

    /** Energy bar fill in pixels (0..52). */
    public int getScaledEnergy() {
        // A maximum of 0, such as before the first sync, returns 0 instead of dividing by zero;
        // energy 25000 of 100000 gives 25000 * 52 / 100000 = 13 pixels.
        int max = getMaxEnergyStored();
        if (max == 0) return 0;
        return getEnergyStored() * 52 / max;
    }

    public int getCooldownTicks() {
        return data.m_6413_(4);
    }

    public boolean hasMarkedEntity() {
        return data.m_6413_(5) == 1;
    }

    public int getMarkRemainingTicks() {
        return data.m_6413_(6);
    }

    public int getVortexDistance() {
        // A synced 0 is treated as unset and replaced by the block entity's minimum distance.
        int d = data.m_6413_(7);
        return d == 0 ? QuantumRecallStationBlockEntity.getMinDistance() : d;
    }

    public void setVortexDistance(int distance) {
        // Writes straight to this menu's block entity rather than through data; the server's index
        // 7 reflects it on the next read.
        blockEntity.setVortexDistance(distance);
    }

    /** Recall is fireable when a mark is still valid, energy suffices, and cooldown is zero. */
    public boolean canTrigger() {
        // Reads only synced values; a mark counts only if flag 5 is 1 and its remaining ticks are
        // above 0.
        int energy = getEnergyStored();
        boolean hasMark = hasMarkedEntity() && getMarkRemainingTicks() > 0;
        boolean onCooldown = getCooldownTicks() > 0;
        return energy >= QuantumRecallStationBlockEntity.getRecallCost()
            && hasMark
            && !onCooldown;
    }

    public ItemStack getMarkerStack() {
        return blockEntity.getMarkerStack();
    }


    /**
     * Shift-click routing: the marker slot empties into menu slots 1..36, in forward order, and
     * any inventory slot tries only the marker slot; the result is empty when nothing could move.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_())
            return itemstack;

        ItemStack stack = slot.m_7993_();
        itemstack = stack.m_41777_();

        // Menu layout: marker 0, main inventory 1..27, hotbar 28..36 (hotbarEndExclusive = 37).
        int markerSlotEndExclusive = 1;
        int invStart = markerSlotEndExclusive;
        int invEndExclusive = invStart + 27;
        int hotbarStart = invEndExclusive;
        int hotbarEndExclusive = hotbarStart + 9;

        if (index < markerSlotEndExclusive) {
            if (!m_38903_(stack, invStart, hotbarEndExclusive, false))
                return ItemStack.f_41583_;
        } else {
            if (!m_38903_(stack, 0, markerSlotEndExclusive, false))
                return ItemStack.f_41583_;
        }

        if (stack.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();

        // An unchanged count means nothing moved, so empty is returned instead of the copy.
        if (stack.m_41613_() == itemstack.m_41613_())
            return ItemStack.f_41583_;

        slot.m_142406_(player, stack);
        return itemstack;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Validity uses m_38889_ with the level access built from the block entity's position and
        // the block currently there.
        return m_38889_(access, player, blockEntity.m_58900_().m_60734_());
    }


    public BlockPos getBlockPos() {
        return blockEntity.m_58899_();
    }

    public Level getLevel() {
        return blockEntity.m_58904_();
    }


}
