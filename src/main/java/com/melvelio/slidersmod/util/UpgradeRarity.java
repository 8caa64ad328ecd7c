package com.melvelio.slidersmod.util;

/**
 * Rarità con valori numerici che influenzano le statistiche dell'upgrade
 */
public enum UpgradeRarity {
    /**
     * Tier numbers 0 to 4 match fromTier. The percentages in these comments match
     * getValueMultiplier, e.g. 80% is 0.8.
     */
    COMMON(0, "Common", 0x808080),           // Grigio - Bonus 80%
    UNCOMMON(1, "Uncommon", 0x4169E1),       // Blu - Bonus 100%
    RARE(2, "Rare", 0x9932CC),               // Viola - Bonus 120%
    EPIC(3, "Epic", 0xFF8C00),               // Arancione - Bonus 140%
    LEGENDARY(4, "Legendary", 0xFFD700);    // Oro - Bonus 160%

    private final int tier;
    private final String displayName;
    private final int color;

    UpgradeRarity(int tier, String displayName, int color) {
        this.tier = tier;
        this.displayName = displayName;
        this.color = color;
    }

    public int getTier() {
        return tier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }

    /**
     * Ottiene la rarità in base al tier numerico
     */
    public static UpgradeRarity fromTier(int tier) {
        // Any other tier, such as -1 or 7, falls back to COMMON rather than throwing.
        return switch (tier) {
            case 0 -> COMMON;
            case 1 -> UNCOMMON;
            case 2 -> RARE;
            case 3 -> EPIC;
            case 4 -> LEGENDARY;
            default -> COMMON;
        };
    }

    /**
     * Ottiene il moltiplicatore di valore per questa rarità
     * Utilizzato per aumentare i bonus degli upgrade in base alla rarità
     */
    public double getValueMultiplier() {
        // Multipliers run from 0.8 to 1.6 in steps of 0.2.
        return switch (this) {
            case COMMON -> 0.8;
            case UNCOMMON -> 1.0;
            case RARE -> 1.2;
            case EPIC -> 1.4;
            case LEGENDARY -> 1.6;
        };
    }

    /**
     * Combina componenti separati (0-255) in un colore RGB e viceversa
     */
    public static int packColor(int r, int g, int b) {
        // Nothing is masked, so each component must be 0 to 255 or it bleeds into the next
        // channel. Example: 0x41, 0x69, 0xE1 packs to 0x4169E1.
        return (r << 16) | (g << 8) | b;
    }

    public static int getRed(int color) {
        // Masking with 0xFF drops any bits above the red byte.
        return (color >> 16) & 0xFF;
    }

    public static int getGreen(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int getBlue(int color) {
        return color & 0xFF;
    }

    /**
     * Ottiene i colori in formato float (0-1) per rendering
     */
    public float[] getColorFloats() {
        // For example, 0xFF gives 1.0 and 0x80 gives about 0.502.
        float r = (getRed(this.color) / 255.0f);
        float g = (getGreen(this.color) / 255.0f);
        float b = (getBlue(this.color) / 255.0f);
        return new float[]{r, g, b};
    }
}
