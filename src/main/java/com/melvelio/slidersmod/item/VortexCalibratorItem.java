package com.melvelio.slidersmod.item;

/**
 * Rare research reward; the Timer Workbench installs it as a slot expander.
 */
public class VortexCalibratorItem extends TooltipItem {
    public VortexCalibratorItem(Properties properties) {
        super(properties, "item.slidersmod.vortex_calibrator.tooltip");
    }
}
