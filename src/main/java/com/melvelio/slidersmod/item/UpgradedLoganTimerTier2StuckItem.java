package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Upgraded Logan Tier 2 timer; see StuckTimerItem.
 */
public class UpgradedLoganTimerTier2StuckItem extends StuckTimerItem {
    public UpgradedLoganTimerTier2StuckItem(Properties properties) {
        super(properties);
    }
}
