package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Original timer; see StuckTimerItem.
 */
public class OriginalTimerStuckItem extends StuckTimerItem {
    public OriginalTimerStuckItem(Properties properties) {
        super(properties);
    }
}
