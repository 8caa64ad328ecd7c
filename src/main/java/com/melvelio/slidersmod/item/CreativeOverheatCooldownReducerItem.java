package com.melvelio.slidersmod.item;

/**
 * Creative overheat cooldown reducer: always installs as LEGENDARY, 600 seconds.
 */
public class CreativeOverheatCooldownReducerItem extends CreativeUpgradeItem {
    public CreativeOverheatCooldownReducerItem(Properties properties) {
        super(properties, "tooltip.slidersmod.creative_overheat_cooldown_reducer",
                "Overheat cooldown -600 seconds");
    }
}
