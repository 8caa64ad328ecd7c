package com.melvelio.slidersmod.item;

/**
 * Upgrade that raises the dimension tier; the rarity picks the tier (DIMENSIONAL_BUFFER_TIER1..5).
 */
public class DimensionalBufferItem extends ValueUpgradeItem {
    public DimensionalBufferItem(Properties properties) {
        super(properties, "item.slidersmod.dimensional_buffer.tooltip", "Dimensional buffer %.1f");
    }
}
