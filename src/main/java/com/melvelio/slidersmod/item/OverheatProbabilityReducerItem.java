package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Upgrade that lowers the chance of a permanent overheat per slide (OVERHEAT_PROBABILITY_REDUCER).
 */
public class OverheatProbabilityReducerItem extends Item {
    public OverheatProbabilityReducerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.slidersmod.overheat_probability_reducer.tooltip"));
        // UpgradeValue is written when the item is rolled (Research Table) or taken back out of a
        // timer (Timer Workbench); without it the workbench rolls the value on install.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("UpgradeValue")) {
            double val = stack.m_41783_().m_128459_("UpgradeValue");
            tooltip.add(Component.m_237113_(String.format("Overheat chance -%.0f%%", val)));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }
}
