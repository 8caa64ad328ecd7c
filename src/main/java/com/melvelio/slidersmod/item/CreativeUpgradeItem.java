package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A creative upgrade: always installs as LEGENDARY with a fixed value and always glints. Its
 * tooltip is the timer_upgrade line, its own translated name and a literal value line.
 */
public class CreativeUpgradeItem extends TooltipItem {
    private final String nameKey;
    private final String valueLine;

    public CreativeUpgradeItem(Properties properties, String nameKey, String valueLine) {
        super(properties, "tooltip.slidersmod.timer_upgrade");
        this.nameKey = nameKey;
        this.valueLine = valueLine;
    }

    @Override
    protected void appendDetails(ItemStack stack, List<Component> tooltip) {
        // The Timer Workbench ignores this stack's tags and installs the fixed value below.
        tooltip.add(Component.m_237115_(nameKey));
        tooltip.add(Component.m_237113_(valueLine));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
