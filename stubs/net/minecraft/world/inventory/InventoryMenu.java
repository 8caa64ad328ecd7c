// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// The player's own menu: slots 0-26 main inventory, 27-35 hotbar, 36-39 armor, 40 offhand.
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // The game's menu begins with five crafting slots and puts armor before the main
        // inventory; this stub lacks them, so indices differ.
        super(null, 0);
        this.owner = owner;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        for (int i = 0; i < 4; i++) {
            this.m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        this.m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved = index < 27 ? this.m_38903_(stack, 27, 36, false) : this.m_38903_(stack, 0, 27, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return before;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The game's menu always returns true here.
        return player == this.owner;
    }
}
