package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * An upgrade whose effect has no numeric value, so its tooltip shows only the stored rarity name.
 */
public class RarityUpgradeItem extends TooltipItem {
    public RarityUpgradeItem(Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }

    @Override
    protected void appendDetails(ItemStack stack, List<Component> tooltip) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_("UpgradeRarity")) {
            tooltip.add(Component.m_237113_("Rarity: " + stack.m_41783_().m_128461_("UpgradeRarity")));
        }
    }
}
