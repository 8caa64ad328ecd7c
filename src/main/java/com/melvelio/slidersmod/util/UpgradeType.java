/*
 * Defines every upgrade with a lowercase registry id and a display label, and groups the upgrades
 * into numbered display categories. getByRegistryName turns a stored id back into a constant,
 * while getCategoryIndex and getCategoryName map a constant to its category slot and its label.
 */
package com.melvelio.slidersmod.util;

/**
 * Enum representing all available upgrade types.
 */
public enum UpgradeType {
    OVERHEAT_COOLDOWN_REDUCER("overheat_cooldown_reducer", "Overheat Cooldown"),
    OVERHEAT_PROBABILITY_REDUCER("overheat_probability_reducer", "Overheat Probability"),
    
    TEMPORAL_STABILIZER("temporal_stabilizer", "Temporal Enhancement"),

    /**
     * The five buffer tiers differ only in registry id; they share one display name and, below,
     * one category.
     */
    DIMENSIONAL_BUFFER_TIER1("dimensional_buffer_tier1", "Dimensional Buffer"),
    DIMENSIONAL_BUFFER_TIER2("dimensional_buffer_tier2", "Dimensional Buffer"),
    DIMENSIONAL_BUFFER_TIER3("dimensional_buffer_tier3", "Dimensional Buffer"),
    DIMENSIONAL_BUFFER_TIER4("dimensional_buffer_tier4", "Dimensional Buffer"),
    DIMENSIONAL_BUFFER_TIER5("dimensional_buffer_tier5", "Dimensional Buffer"),
    CRYSTAL_BUFFER("crystal_buffer", "Crystal Buffer"),

    
    EGYPTIAN_TRACKER("egyptian_tracker", "Egyptian Tracker"),
    EXODUS_SEED("exodus_seed", "Exodus Seed"),
    DIMENSION_ANCHOR("dimension_anchor", "Dimension Anchor"),
    
    PORTAL_STABILITY("portal_stability", "Portal Stability"),
    VORTEX_ROTATOR("vortex_rotator", "Vortex Rotator"),
    SLOT_EXPANDER("slot_expander", "Slot Expander");
    
    /**
     * The registry name is the key matched by getByRegistryName, so it must stay unique across
     * constants for lookups to be unambiguous.
     */
    private final String registryName;
    private final String displayName;
    
    UpgradeType(String registryName, String displayName) {
        this.registryName = registryName;
        this.displayName = displayName;
    }
    
    public String getRegistryName() {
        return registryName;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Gets the category index of this upgrade.
     * 0: Overheat Probability, 1: Overheat Cooldown, 2: Temporal Enhancement,
     * 3: Dimensional Buffer, 4: Crystal Buffer and other specialized upgrades, 5: Vortex Rotator, -1: Meta (Slot Expander)
     */
    public int getCategoryIndex() {
        // Categories run 0 to 5, and index 4 is shared by five types, from CRYSTAL_BUFFER to
        // PORTAL_STABILITY. SLOT_EXPANDER returns -1, so callers using the index as an array slot
        // must handle it. The default throws only for a constant that has no case here.
        switch (this) {
            case OVERHEAT_PROBABILITY_REDUCER: return 0;
            case OVERHEAT_COOLDOWN_REDUCER: return 1;
            case TEMPORAL_STABILIZER: return 2;
            case DIMENSIONAL_BUFFER_TIER1:
            case DIMENSIONAL_BUFFER_TIER2:
            case DIMENSIONAL_BUFFER_TIER3:
            case DIMENSIONAL_BUFFER_TIER4:
            case DIMENSIONAL_BUFFER_TIER5: return 3;
            case CRYSTAL_BUFFER: return 4;
            case EXODUS_SEED: return 4;
            case EGYPTIAN_TRACKER: return 4;
            case DIMENSION_ANCHOR: return 4;
            case VORTEX_ROTATOR: return 5;
            case PORTAL_STABILITY: return 4;
            case SLOT_EXPANDER: return -1; // Meta upgrade
            default: throw new IllegalStateException("Unknown upgrade type: " + this);
        }
    }
    
    /**
     * Gets the category name for display
     */
    public String getCategoryName() {
        // Unlike the index, the types that share category 4 each get their own name here, so
        // grouping by name splits what grouping by index joins.
        switch (this) {
            case OVERHEAT_PROBABILITY_REDUCER: return "Overheat Probability";
            case OVERHEAT_COOLDOWN_REDUCER: return "Overheat Cooldown";
            case TEMPORAL_STABILIZER: return "Temporal Enhancement";
            case DIMENSIONAL_BUFFER_TIER1:
            case DIMENSIONAL_BUFFER_TIER2:
            case DIMENSIONAL_BUFFER_TIER3:
            case DIMENSIONAL_BUFFER_TIER4:
            case DIMENSIONAL_BUFFER_TIER5: return "Dimensional Buffer";
            case CRYSTAL_BUFFER: return "Crystal Buffer";
            case EXODUS_SEED: return "Exodus Seed";
            case EGYPTIAN_TRACKER: return "Egyptian Tracker";
            case DIMENSION_ANCHOR: return "Dimension Anchor";
            case VORTEX_ROTATOR: return "Vortex Rotator";
            case PORTAL_STABILITY: return "Portal Stability";
            case SLOT_EXPANDER: return "Meta";
            default: throw new IllegalStateException("Unknown upgrade type: " + this);
        }
    }
    
    /**
     * Static method to get upgrade type by registry name
     */
    public static UpgradeType getByRegistryName(String name) {
        // This is a linear scan with exact, case-sensitive matching; "crystal_buffer" returns
        // CRYSTAL_BUFFER, but "Crystal_Buffer", an unknown id or a null name returns null.
        for (UpgradeType type : values()) {
            if (type.getRegistryName().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
