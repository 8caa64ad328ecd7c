package com.melvelio.slidersmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An item whose tooltip opens with one translated line, then what appendDetails adds, then the
 * superclass lines.
 */
public class TooltipItem extends Item {
    private final String tooltipKey;

    public TooltipItem(Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(tooltipKey));
        appendDetails(stack, tooltip);
        super.m_7373_(stack, level, tooltip, flag);
    }

    /** Lines that go between the translated line and the superclass lines; none by default. */
    protected void appendDetails(ItemStack stack, List<Component> tooltip) {
    }
}
