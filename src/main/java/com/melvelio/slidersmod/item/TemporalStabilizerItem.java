package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Upgrade that raises the longest duration a timer can be set to (TEMPORAL_STABILIZER).
 */
public class TemporalStabilizerItem extends Item {
    public TemporalStabilizerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.slidersmod.temporal_stabilizer.tooltip"));
        // UpgradeValue is written when the item is rolled (Research Table) or taken back out of a
        // timer (Timer Workbench); without it the workbench rolls the value on install.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("UpgradeValue")) {
            double val = stack.m_41783_().m_128459_("UpgradeValue");
            tooltip.add(Component.m_237113_(String.format("Max duration +%.0f minutes", val)));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }
}
