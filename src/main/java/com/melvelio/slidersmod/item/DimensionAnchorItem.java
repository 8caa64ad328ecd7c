package com.melvelio.slidersmod.item;

/**
 * Exodus timers only: adds a stored seed slot (DIMENSION_ANCHOR).
 */
public class DimensionAnchorItem extends RarityUpgradeItem {
    public DimensionAnchorItem(Properties properties) {
        super(properties, "item.slidersmod.dimension_anchor.tooltip");
    }
}
