package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Reusable modulator of the Analyzer Station: clears overheat and cooldown.
 */
public class PhaseModulatorItem extends Item {
    public PhaseModulatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.slidersmod.phase_modulator.tooltip"));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
