package com.melvelio.slidersmod.item;

/**
 * Upgrade that raises the longest duration a timer can be set to (TEMPORAL_STABILIZER).
 */
public class TemporalStabilizerItem extends ValueUpgradeItem {
    public TemporalStabilizerItem(Properties properties) {
        super(properties, "item.slidersmod.temporal_stabilizer.tooltip", "Max duration +%.0f minutes");
    }
}
