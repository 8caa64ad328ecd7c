package com.melvelio.slidersmod.item;

/**
 * Creative overheat probability reducer: always installs as LEGENDARY, 100%.
 */
public class CreativeOverheatProbabilityReducerItem extends CreativeUpgradeItem {
    public CreativeOverheatProbabilityReducerItem(Properties properties) {
        super(properties, "tooltip.slidersmod.creative_overheat_probability_reducer",
                "Overheat chance -100%");
    }
}
