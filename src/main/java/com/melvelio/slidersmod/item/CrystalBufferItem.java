package com.melvelio.slidersmod.item;

/**
 * Basic crystal buffer: applies only to damaged timers. The Analyzer Station also uses it up as a
 * single-use modulator.
 */
public class CrystalBufferItem extends ValueUpgradeItem {
    public CrystalBufferItem(Properties properties) {
        super(properties, "item.slidersmod.crystal_buffer.tooltip", "Timer damaged time x%.1f");
    }
}
