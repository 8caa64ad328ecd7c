package com.melvelio.slidersmod.item;

/**
 * Terminal form of a damaged timer (StuckTimerManager swaps it in). It opens nothing and carries
 * no NBT; the Timer Recycler is the only use left for it. Each timer family has its own subclass,
 * which the recycler and the upgrade checks tell apart.
 */
public abstract class StuckTimerItem extends TimerItemBase {
    protected StuckTimerItem(Properties properties) {
        super(properties);
    }
}
