package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Upgraded Logan Tier 3 timer; see StuckTimerItem.
 */
public class UpgradedLoganTimerTier3StuckItem extends StuckTimerItem {
    public UpgradedLoganTimerTier3StuckItem(Properties properties) {
        super(properties);
    }
}
