package com.melvelio.slidersmod.item;

/**
 * Upgrade that shortens the cooldown after a return (OVERHEAT_COOLDOWN_REDUCER).
 */
public class OverheatCooldownReducerItem extends ValueUpgradeItem {
    public OverheatCooldownReducerItem(Properties properties) {
        super(properties, "item.slidersmod.overheat_cooldown_reducer.tooltip", "Overheat cooldown -%.0f seconds");
    }
}
