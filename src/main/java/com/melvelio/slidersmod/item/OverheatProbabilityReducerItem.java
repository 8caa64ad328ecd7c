package com.melvelio.slidersmod.item;

/**
 * Upgrade that lowers the chance of a permanent overheat per slide (OVERHEAT_PROBABILITY_REDUCER).
 */
public class OverheatProbabilityReducerItem extends ValueUpgradeItem {
    public OverheatProbabilityReducerItem(Properties properties) {
        super(properties, "item.slidersmod.overheat_probability_reducer.tooltip", "Overheat chance -%.0f%%");
    }
}
