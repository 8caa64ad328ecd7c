package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Custom timer; see StuckTimerItem.
 */
public class CustomTimerStuckItem extends StuckTimerItem {
    public CustomTimerStuckItem(Properties properties) {
        super(properties);
    }
}
