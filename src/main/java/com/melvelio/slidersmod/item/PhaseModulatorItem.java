package com.melvelio.slidersmod.item;

/**
 * Reusable modulator of the Analyzer Station: clears overheat and cooldown.
 */
public class PhaseModulatorItem extends TooltipItem {
    public PhaseModulatorItem(Properties properties) {
        super(properties, "item.slidersmod.phase_modulator.tooltip");
    }
}
