package com.melvelio.slidersmod.item;

/**
 * Egyptian timers only: lets the timer track and follow another vortex (EGYPTIAN_TRACKER).
 */
public class EgyptianTrackerUpgradeItem extends RarityUpgradeItem {
    public EgyptianTrackerUpgradeItem(Properties properties) {
        super(properties, "item.slidersmod.egyptian_tracker_upgrade.tooltip");
    }
}
