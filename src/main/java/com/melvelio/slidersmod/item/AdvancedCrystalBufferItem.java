/*
 * Item whose tooltip adds a fixed description line and, when the stack carries an UpgradeValue
 * entry, a second line showing that value as a timer multiplier.
 */
package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class AdvancedCrystalBufferItem extends Item {
    public AdvancedCrystalBufferItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack itemStack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.m_237115_("item.slidersmod.advanced_crystal_buffer.tooltip"));
        if (itemStack.m_41782_() && itemStack.m_41783_().m_128441_("UpgradeValue")) {
            double val = itemStack.m_41783_().m_128459_("UpgradeValue");
            // One decimal place is shown, so a stored 2 reads Timer damaged time x2.0 and 1.75
            // reads x1.8.
            tooltipComponents.add(Component.m_237113_(String.format("Timer damaged time x%.1f", val)));
        }
        super.m_7373_(itemStack, level, tooltipComponents, isAdvanced);
    }
}
