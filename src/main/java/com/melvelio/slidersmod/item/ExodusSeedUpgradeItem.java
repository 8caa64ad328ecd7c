package com.melvelio.slidersmod.item;

/**
 * Exodus timers only: saves the seed of the dimension reached (EXODUS_SEED).
 */
public class ExodusSeedUpgradeItem extends RarityUpgradeItem {
    public ExodusSeedUpgradeItem(Properties properties) {
        super(properties, "item.slidersmod.exodus_seed_upgrade.tooltip");
    }
}
