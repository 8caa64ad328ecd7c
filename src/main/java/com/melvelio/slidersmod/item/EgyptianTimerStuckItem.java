package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Egyptian timer; see StuckTimerItem.
 */
public class EgyptianTimerStuckItem extends StuckTimerItem {
    public EgyptianTimerStuckItem(Properties properties) {
        super(properties);
    }
}
