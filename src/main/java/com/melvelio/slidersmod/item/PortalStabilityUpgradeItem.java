package com.melvelio.slidersmod.item;

/**
 * Upgrade that lets the vortex windows be set by hand (PORTAL_STABILITY).
 */
public class PortalStabilityUpgradeItem extends ValueUpgradeItem {
    public PortalStabilityUpgradeItem(Properties properties) {
        super(properties, "item.slidersmod.portal_stability_upgrade.tooltip", "Portal stability %.0f sec window");
    }
}
