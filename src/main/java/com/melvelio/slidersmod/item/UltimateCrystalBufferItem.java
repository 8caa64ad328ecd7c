/*
 * Adds tooltip lines for this item: a fixed translated line first, then a multiplier line when the
 * stack carries an UpgradeValue.
 */
package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class UltimateCrystalBufferItem extends Item {
    public UltimateCrystalBufferItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.slidersmod.ultimate_crystal_buffer.tooltip"));
        
        // m_41782_ is tested first, so m_41783_ is not dereferenced on a stack without a tag.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("UpgradeValue")) {
            double val = stack.m_41783_().m_128459_("UpgradeValue");
            // Formatted to one decimal place: an UpgradeValue of 2.0 shows "Timer damaged time
            // x2.0".
            tooltip.add(Component.m_237113_(String.format("Timer damaged time x%.1f", val)));
        }
        
        super.m_7373_(stack, level, tooltip, flag);
    }
}
