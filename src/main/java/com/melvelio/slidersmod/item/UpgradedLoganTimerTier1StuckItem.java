package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Upgraded Logan Tier 1 timer; see StuckTimerItem.
 */
public class UpgradedLoganTimerTier1StuckItem extends StuckTimerItem {
    public UpgradedLoganTimerTier1StuckItem(Properties properties) {
        super(properties);
    }
}
