package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Upgrade that raises the dimension tier; the rarity picks the tier (DIMENSIONAL_BUFFER_TIER1..5).
 */
public class DimensionalBufferItem extends Item {
    public DimensionalBufferItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.slidersmod.dimensional_buffer.tooltip"));
        // UpgradeValue is written when the item is rolled (Research Table) or taken back out of a
        // timer (Timer Workbench); without it the workbench rolls the value on install.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("UpgradeValue")) {
            double val = stack.m_41783_().m_128459_("UpgradeValue");
            tooltip.add(Component.m_237113_(String.format("Dimensional buffer %.1f", val)));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }
}
