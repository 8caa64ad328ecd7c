package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged Exodus timer; see StuckTimerItem.
 */
public class ExodusTimerStuckItem extends StuckTimerItem {
    public ExodusTimerStuckItem(Properties properties) {
        super(properties);
    }
}
