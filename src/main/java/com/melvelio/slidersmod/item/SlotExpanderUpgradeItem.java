package com.melvelio.slidersmod.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Slot expander upgrade item.
 */
public class SlotExpanderUpgradeItem extends Item {

    public SlotExpanderUpgradeItem() {
        // Stack size is set here and repeated by the override below.
        super(new Item.Properties().m_41487_(64));
    }
    
    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Fixed at 64 regardless of the stack's data.
        return 64; // Allow stacking up to 64
    }
}
