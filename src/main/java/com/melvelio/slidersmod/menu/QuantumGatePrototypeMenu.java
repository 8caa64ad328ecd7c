/*
 * Builds the quantum gate prototype menu: one pearl slot at menu index 0, then 27 inventory slots
 * (1-27) and 9 hotbar slots (28-36). The pearl slot is backed by PearlContainer, which reads and
 * writes the block entity's pearl stack. On the server an eight-entry ContainerData is computed
 * live from the block entity, with stored and maximum energy each split into two 16-bit halves. On
 * the client an empty SimpleContainerData(8) is filled by sync, and the getters rebuild the values
 * from it. canTrigger joins this synced state with the pearl stack read from the block entity to
 * decide whether the gate may fire.
 */
package com.melvelio.slidersmod.menu;

import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;
import com.melvelio.slidersmod.init.ModMenuTypes;

import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

public class QuantumGatePrototypeMenu extends AbstractContainerMenu {
    /**
     * The pearl slot is added first, so 0 is both its index in PearlContainer and its menu index;
     * m_7648_ uses it as the menu index.
     */
    public static final int SLOT_ENDER_PEARL = 0; // index local al inventario del bloque (contenedor)

    private final QuantumGatePrototypeBlockEntity blockEntity;
    private final Inventory playerInventory;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    public QuantumGatePrototypeMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The block entity comes from the position read from the buffer, and the player is passed
        // as the fourth argument.
        this(containerId, playerInventory, playerInventory.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), playerInventory.f_35978_);
    }

    public QuantumGatePrototypeMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity, Player player) {
        super(ModMenuTypes.QUANTUM_GATE_PROTOTYPE_MENU.get(), containerId);

        // Any other block entity type ends construction with an exception.
        if (!(blockEntity instanceof QuantumGatePrototypeBlockEntity qgpBlockEntity)) {
            throw new IllegalStateException("Wrong block entity");
        }

        this.blockEntity = qgpBlockEntity;
        this.playerInventory = playerInventory;
        // Built once from the level and position, then reused by m_6875_.
        this.access = ContainerLevelAccess.m_39289_(playerInventory.f_35978_.m_9236_(), qgpBlockEntity.m_58899_());

        // Chooses the data source: live values on the server, a plain store filled by sync on the
        // client.
        boolean isServerSide = !playerInventory.f_35978_.m_9236_().m_5776_();

        if (isServerSide) {
            this.data = new ContainerData() {
                @Override
                public int m_6413_(int index) {
                    return switch (index) {
                        // Energy travels as two 16-bit halves: 100000 (0x186A0) gives 34464 at
                        // index 0 and 1 at index 1, which getEnergyStored joins back into 100000.
                        case 0 -> qgpBlockEntity.getEnergyStored() & 0xFFFF;
                        case 1 -> (qgpBlockEntity.getEnergyStored() >> 16) & 0xFFFF;
                        case 2 -> qgpBlockEntity.getMaxEnergyStored() & 0xFFFF;
                        case 3 -> (qgpBlockEntity.getMaxEnergyStored() >> 16) & 0xFFFF;

                        case 4 -> qgpBlockEntity.getTriggerCooldownTicks();

                        case 5 -> qgpBlockEntity.getCooldownSecondsRemaining();
                        case 6 -> qgpBlockEntity.getExplorationSecondsRemaining();
                        // The flag is sent as 1 or 0, and isOverheated compares against 1.
                        case 7 -> qgpBlockEntity.isOverheated() ? 1 : 0;
                        default -> 0;
                    };
                }
                // Writes are ignored, so every read reflects the block entity's current state.
                @Override public void m_8050_(int index, int value) {}
                // Eight entries, matching the SimpleContainerData(8) created on the client.
                @Override public int m_6499_() { return 8; }
            };
        } else {
            this.data = new SimpleContainerData(8);
        }

        this.m_38884_(this.data);

        // BE SURE THAT THIS SLOT 0 ARE SAME INDEX
        this.m_38897_(new Slot(new PearlContainer(), 0, 32, 31) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Only Items.f_42584_ can be placed here.
                return stack.m_150930_(Items.f_42584_);
            }

            @Override
            public int m_6641_() {
                return 64;
            }

            @Override
            public void m_6654_() {
                // Since the stack lives in the block entity, each change to the slot also marks
                // the block entity changed.
                super.m_6654_();
                blockEntity.m_6596_();
            }
        });

        // --- INVENTORY ---
        int invX = 33;
        int invY = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Uses the same inventory index layout as the other menus, but shifted to start at
                // x 33 instead of 8; the pearl slot added ahead of them makes these menu indices
                // 1-27.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, invX + col * 18, invY + row * 18));
            }
        }

        // --- HOTBAR ---
        int hotbarY = 142;
        for (int col = 0; col < 9; col++) {
            // Hotbar slots become menu indices 28-36.
            this.m_38897_(new Slot(playerInventory, col, invX + col * 18, hotbarY));
        }
    }

    /**
     * A one-slot Container view over the block entity's pearl stack: the slot argument is ignored,
     * and every read or write goes through getEnderPearlStack or setEnderPearlStack.
     */
    private class PearlContainer implements Container {

        @Override
        public int m_6643_() {
            return 1;
        }

        @Override
        public boolean m_7983_() {
            return blockEntity.getEnderPearlStack().m_41619_();
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return blockEntity.getEnderPearlStack();
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            ItemStack stack = blockEntity.getEnderPearlStack();
            if (stack.m_41619_()) return ItemStack.f_41583_;

            // Takes up to amount items: the copy is cut to min(amount, count) and the original is
            // shrunk by the same number. With 5 held and 64 asked, 5 are returned and 0 remain.
            // The shrunk stack is then written back and the block entity marked changed.
            ItemStack split = stack.m_41777_();
            split.m_41764_(Math.min(amount, stack.m_41613_()));
            stack.m_41774_(split.m_41613_());
            blockEntity.setEnderPearlStack(stack);
            m_6596_();
            return split;
        }

        @Override
        public ItemStack m_8016_(int slot) {
            // Hands over the held stack whole and leaves the block entity with the empty stack.
            ItemStack stack = blockEntity.getEnderPearlStack();
            blockEntity.setEnderPearlStack(ItemStack.f_41583_);
            return stack;
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            blockEntity.setEnderPearlStack(stack);
        }

        @Override
        public void m_6596_() {
            blockEntity.m_6596_();
        }

        @Override
        public boolean m_6542_(Player player) {
            // Always true here; the distance and block checks happen in the menu's m_6875_.
            return true; // validado por el menú al abrir
        }

        @Override
        public void m_6211_() {
            blockEntity.setEnderPearlStack(ItemStack.f_41583_);
        }
    }

    public QuantumGatePrototypeBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public int getEnergyStored() {
        // The low half is masked, the high half shifted up 16 and the two joined: 34464 and 1 give
        // 100000.
        int low = data.m_6413_(0) & 0xFFFF;
        int high = data.m_6413_(1);
        return (high << 16) | low;
    }

    public int getMaxEnergyStored() {
        int low = data.m_6413_(2) & 0xFFFF;
        int high = data.m_6413_(3);
        return (high << 16) | low;
    }

    public int getScaledEnergy() {
        int max = getMaxEnergyStored();
        // A zero maximum returns 0; otherwise energy is scaled to a 52-unit bar.
        if (max == 0) return 0;
        return (getEnergyStored() * 52) / max;
    }

    public int getTriggerCooldownTicks() {
        return data.m_6413_(4);
    }

    public int getCooldownSecondsRemaining() {
        return data.m_6413_(5);
    }

    public int getExplorationSecondsRemaining() {
        return data.m_6413_(6);
    }

    public boolean isOverheated() {
        return data.m_6413_(7) == 1;
    }

    public boolean isCharging() {
        // Any remaining cooldown tick counts as charging.
        return getTriggerCooldownTicks() > 0;
    }

    public String getStateText() {
        return blockEntity.getStateText();
    }

    public int getVortexDistance() {
        return blockEntity.getVortexDistance();
    }

    /**
     * The gate may fire only when it is not overheated, not charging, holds at least 15000 energy
     * and has at least 3 of Items.f_42584_ in the pearl stack. Energy, heat and cooldown come from
     * synced data, while the pearl stack is read from the block entity directly.
     */
    public boolean canTrigger() {
        if (isOverheated() || isCharging()) {
            return false;
        }

        if (getEnergyStored() < 15000) {
            return false;
        }

        ItemStack pearlStack = getEnderPearlStack();
        return pearlStack.m_41720_() == Items.f_42584_
                && pearlStack.m_41613_() >= 3;
    }

    public ItemStack getEnderPearlStack() {
        return blockEntity.getEnderPearlStack();
    }

    public void setVortexDistance(int distance) {
        blockEntity.setVortexDistance(distance);
    }

    public void setEnderPearlStack(ItemStack stack) {
        blockEntity.setEnderPearlStack(stack);
    }

    private static String formatSeconds(int seconds) {
        // Negative seconds clamp to 0; 125 becomes "02:05", formatted with Locale.ROOT.
        int value = Math.max(0, seconds);
        int minutes = value / 60;
        int secs = value % 60;
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }

    /**
     * The pearl slot (0) returns empty, so its items never leave through this path. From player
     * slots, matching stacks go to the pearl slot, and other stacks move from inventory (1-27) to
     * hotbar (28-36) or back. Returns a copy of the original stack, or empty when the move failed
     * or left the count unchanged.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();

            // Ranges follow the slot order: pearl 0, inventory 1-27 (end 28), hotbar 28-36 (end
            // 37).
            int pearlSlotEndExclusive = 1;
            int invStart = pearlSlotEndExclusive;
            int invEndExclusive = invStart + 27;
            int hotbarStart = invEndExclusive;
            int hotbarEndExclusive = hotbarStart + 9;

            if (index < pearlSlotEndExclusive) {
                // No se permite extraer directamente del slot de perla.
                return ItemStack.f_41583_;
            } else {
                // Shift-click desde inventario del jugador hacia el slot de perla
                if (stack.m_150930_(Items.f_42584_)) {
                    if (!this.m_38903_(stack, SLOT_ENDER_PEARL, SLOT_ENDER_PEARL + 1, false)) {
                        return ItemStack.f_41583_;
                    }
                } else // Instead inter-move inventory <-> hotbar
                if (index < invEndExclusive) {
                    if (!this.m_38903_(stack, hotbarStart, hotbarEndExclusive, false)) {
                        return ItemStack.f_41583_;
                    }
                } else {
                    if (!this.m_38903_(stack, invStart, invEndExclusive, false)) {
                        return ItemStack.f_41583_;
                    }
                }
            }

            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            // If no item left the slot, empty is returned so the result shows that nothing moved.
            if (stack.m_41613_() == result.m_41613_()) {
                return ItemStack.f_41583_;
            }

            // m_142406_ runs on the slot, with the remaining stack, only after items actually
            // moved.
            slot.m_142406_(player, stack);
        }

        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Uses the access built in the constructor together with the block at the block entity's
        // position.
        return m_38889_(access, player, blockEntity.m_58900_().m_60734_());
    }
}
