package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * An upgrade whose tooltip shows its rolled UpgradeValue through a format string.
 */
public class ValueUpgradeItem extends TooltipItem {
    private final String valueFormat;

    public ValueUpgradeItem(Properties properties, String tooltipKey, String valueFormat) {
        super(properties, tooltipKey);
        this.valueFormat = valueFormat;
    }

    @Override
    protected void appendDetails(ItemStack stack, List<Component> tooltip) {
        // UpgradeValue is written when the item is rolled (Research Table) or taken back out of a
        // timer (Timer Workbench); without it the workbench rolls the value on install.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("UpgradeValue")) {
            double val = stack.m_41783_().m_128459_("UpgradeValue");
            tooltip.add(Component.m_237113_(String.format(valueFormat, val)));
        }
    }
}
