package com.melvelio.slidersmod.item;

/**
 * Vortex rotator upgrade: lets the portal roll be turned (VORTEX_ROTATOR).
 */
public class SpatialAlignmentRegulatorItem extends RarityUpgradeItem {
    public SpatialAlignmentRegulatorItem(Properties properties) {
        super(properties, "item.slidersmod.spatial_alignment_regulator.tooltip");
    }
}
