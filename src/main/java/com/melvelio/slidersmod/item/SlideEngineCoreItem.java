package com.melvelio.slidersmod.item;

/**
 * Component given back by the Timer Recycler.
 */
public class SlideEngineCoreItem extends TooltipItem {
    public SlideEngineCoreItem(Properties properties) {
        super(properties, "item.slidersmod.slide_engine_core.tooltip");
    }
}
