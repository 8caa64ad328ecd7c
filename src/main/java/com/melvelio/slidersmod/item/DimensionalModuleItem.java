package com.melvelio.slidersmod.item;

/**
 * Module that the Timer Recycler breaks down into chips.
 */
public class DimensionalModuleItem extends TooltipItem {
    public DimensionalModuleItem(Properties properties) {
        super(properties, "item.slidersmod.dimensional_module.tooltip");
    }
}
