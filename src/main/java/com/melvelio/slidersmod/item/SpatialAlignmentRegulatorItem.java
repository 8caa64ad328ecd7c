package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Vortex rotator upgrade: lets the portal roll be turned (VORTEX_ROTATOR).
 */
public class SpatialAlignmentRegulatorItem extends Item {
    public SpatialAlignmentRegulatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.slidersmod.spatial_alignment_regulator.tooltip"));
        // The effect has no numeric value, so only the stored rarity name is shown.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("UpgradeRarity")) {
            tooltip.add(Component.m_237113_("Rarity: " + stack.m_41783_().m_128461_("UpgradeRarity")));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }
}
