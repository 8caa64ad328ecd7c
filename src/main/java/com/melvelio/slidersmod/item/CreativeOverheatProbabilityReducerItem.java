package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Creative overheat probability reducer: always installs as LEGENDARY, 100%.
 */
public class CreativeOverheatProbabilityReducerItem extends Item {
    public CreativeOverheatProbabilityReducerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The Timer Workbench ignores this stack's tags and installs the fixed value below.
        tooltip.add(Component.m_237115_("tooltip.slidersmod.timer_upgrade"));
        tooltip.add(Component.m_237115_("tooltip.slidersmod.creative_overheat_probability_reducer"));
        tooltip.add(Component.m_237113_("Overheat chance -100%"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
