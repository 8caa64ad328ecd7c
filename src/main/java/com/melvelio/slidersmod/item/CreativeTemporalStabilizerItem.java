package com.melvelio.slidersmod.item;

/**
 * Creative temporal stabilizer: always installs as LEGENDARY, 142560 minutes.
 */
public class CreativeTemporalStabilizerItem extends CreativeUpgradeItem {
    public CreativeTemporalStabilizerItem(Properties properties) {
        super(properties, "tooltip.slidersmod.creative_temporal_stabilizer",
                "Max duration +142560 minutes");
    }
}
