/*
 * Item that puts three fixed tooltip lines ahead of whatever the base class adds, and answers true
 * to the boolean query it overrides for every stack.
 */
package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CreativeDimensionalBufferItem extends Item {
    public CreativeDimensionalBufferItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.slidersmod.timer_upgrade"));
        tooltip.add(Component.m_237115_("tooltip.slidersmod.creative_dimensional_buffer"));
        tooltip.add(Component.m_237113_("Tier 5 (All dimensions)"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Returns true regardless of the stack's contents, so no stored data can change the answer.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
