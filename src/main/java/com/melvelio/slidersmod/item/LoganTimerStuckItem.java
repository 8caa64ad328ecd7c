package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Logan timer; see StuckTimerItem.
 */
public class LoganTimerStuckItem extends StuckTimerItem {
    public LoganTimerStuckItem(Properties properties) {
        super(properties);
    }
}
