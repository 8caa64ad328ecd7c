/*
 * Holds one upgrade fitted to a timer as a fixed type, rarity, numeric value and creation time.
 * serializeNBT writes these under the keys Type, Rarity, Value and Created, and deserializeNBT
 * rebuilds an instance from such a tag, returning null when a required key is missing or a stored
 * name does not resolve. createWithGeneratedValue picks the value from the type and, for some
 * types, the rarity, then stamps the current time. getFormattedValue and toString turn the stored
 * value into display text chosen by type.
 */
package com.melvelio.slidersmod.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * Rappresenta un'istanza specifica di un upgrade montata su un timer.
 * Include: tipo, rarità, valore specifico, e metadata opzionali.
 */
public class UpgradeInstance {
    private final UpgradeType type;
    private final UpgradeRarity rarity;
    private final double primaryValue; // Valore principale (es: 45 secondi, 8%, etc.)
    /**
     * Set by the constructors. deserializeNBT restores the saved Created value when present,
     * otherwise the loaded instance gets the load time.
     */
    private final long creationTime; // Momento di creazione dell'istanza

    public UpgradeInstance(UpgradeType type, UpgradeRarity rarity, double primaryValue) {
        this.type = type;
        this.rarity = rarity;
        this.primaryValue = primaryValue;
        this.creationTime = System.currentTimeMillis();
    }

    /**
     * Only deserializeNBT calls this, so that a loaded instance keeps the creation time read from
     * its tag instead of taking the current clock like the public constructor.
     */
    private UpgradeInstance(UpgradeType type, UpgradeRarity rarity, double primaryValue, long creationTime) {
        this.type = type;
        this.rarity = rarity;
        this.primaryValue = primaryValue;
        this.creationTime = creationTime;
    }

    // ===== GETTERS =====

    public UpgradeType getType() { return type; }
    public UpgradeRarity getRarity() { return rarity; }
    public double getPrimaryValue() { return primaryValue; }
    public long getCreationTime() { return creationTime; }

    // ===== SERIALIZATION =====

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // The type is stored by registry name and the rarity by enum constant name, and
        // deserializeNBT looks both up by these strings, so renaming either can make tags saved
        // earlier fail to load.
        tag.m_128359_("Type", type.getRegistryName());
        tag.m_128359_("Rarity", rarity.name());
        tag.m_128347_("Value", primaryValue);
        tag.m_128356_("Created", creationTime);
        return tag;
    }

    public static UpgradeInstance deserializeNBT(CompoundTag tag) {
        // Created is not required; tags without it get the load time.
        if (!tag.m_128441_("Type") || !tag.m_128441_("Rarity") || !tag.m_128441_("Value")) {
            return null;
        }

        // A name that getByRegistryName does not resolve to a type gives a null instance;
        // TimerUpgradeSlots.getUpgrade passes that null on, and the same null stands for an empty
        // slot.
        UpgradeType type = UpgradeType.getByRegistryName(tag.m_128461_("Type"));
        if (type == null) return null;

        try {
            // valueOf throws IllegalArgumentException for a name matching no rarity constant; the
            // catch below turns that into a null result.
            UpgradeRarity rarity = UpgradeRarity.valueOf(tag.m_128461_("Rarity"));
            double value = tag.m_128459_("Value");
            long created = tag.m_128441_("Created") ? tag.m_128454_("Created") : System.currentTimeMillis();
            return new UpgradeInstance(type, rarity, value, created);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ===== DISPLAY =====

    @Override
    public String toString() {
        return String.format("%s [%s] Value: %.2f",
            type.getDisplayName(),
            rarity.name(),
            primaryValue
        );
    }

    public String getFormattedValue() {
        // This switch expression has no default, so every UpgradeType constant needs a case here.
        // Example: a TEMPORAL_STABILIZER value of 47.6 prints as "48 minutes".
        return switch (type) {
            case OVERHEAT_COOLDOWN_REDUCER -> String.format("%.0f seconds", primaryValue);
            case OVERHEAT_PROBABILITY_REDUCER -> String.format("%.0f%%", primaryValue);
            case TEMPORAL_STABILIZER -> String.format("%.0f minutes", primaryValue);
            case DIMENSIONAL_BUFFER_TIER1, DIMENSIONAL_BUFFER_TIER2, DIMENSIONAL_BUFFER_TIER3, DIMENSIONAL_BUFFER_TIER4, DIMENSIONAL_BUFFER_TIER5 -> String.format("%.1f", primaryValue);
            case CRYSTAL_BUFFER -> String.format("%.1fx multiplier", primaryValue);
            case PORTAL_STABILITY -> String.format("%.0f sec window", primaryValue);
            // These types get the value 0 from generateValue, so they show the rarity name instead
            // of a number.
            case EGYPTIAN_TRACKER, EXODUS_SEED, DIMENSION_ANCHOR, VORTEX_ROTATOR -> rarity.getDisplayName();
            case SLOT_EXPANDER -> "Expands slots";
        };
    }

    // ===== FACTORY (Random Generation) =====

    /**
     * Crea un upgrade del tipo e della rarità specificati con valore generato
     */
    public static UpgradeInstance createWithGeneratedValue(UpgradeType type, UpgradeRarity rarity, RandomSource random) {
        double value = generateValue(type, rarity, random);
        return new UpgradeInstance(type, rarity, value);
    }

    private static double generateValue(UpgradeType type, UpgradeRarity rarity, RandomSource rnd) {
        // Base values influenced by rarity
        return switch (type) {
            case OVERHEAT_COOLDOWN_REDUCER -> switch (rarity) {
                case COMMON -> 30; // 30 seconds
                case UNCOMMON -> 60;
                case RARE -> 90;
                case EPIC -> 120;
                case LEGENDARY -> 300; // 5 minutes
            };
            case OVERHEAT_PROBABILITY_REDUCER -> switch (rarity) {
                case COMMON -> 5; // 5%
                case UNCOMMON -> 10;
                case RARE -> 15;
                case EPIC -> 20;
                case LEGENDARY -> 35;
            };
            case TEMPORAL_STABILIZER -> switch (rarity) {
                case COMMON -> randomRange(rnd, 10, 15); // 10-15 minutes
                case UNCOMMON -> randomRange(rnd, 20, 30);
                case RARE -> randomRange(rnd, 30, 50);
                case EPIC -> randomRange(rnd, 50, 90);
                case LEGENDARY -> randomRange(rnd, 90, 200);
            };
            case DIMENSIONAL_BUFFER_TIER1 -> randomRange(rnd, 0.5, 0.8);
            case DIMENSIONAL_BUFFER_TIER2 -> randomRange(rnd, 0.9, 1.2);
            case DIMENSIONAL_BUFFER_TIER3 -> randomRange(rnd, 1.2, 1.4);
            case DIMENSIONAL_BUFFER_TIER4 -> randomRange(rnd, 1.4, 2.0);
            case DIMENSIONAL_BUFFER_TIER5 -> 3.0;
            case CRYSTAL_BUFFER -> switch (rarity) {
                case COMMON -> 0.8;
                case UNCOMMON -> 0.8;
                case RARE -> 0.6;
                case EPIC -> 0.6;
                case LEGENDARY -> 0.4;
            };
            case PORTAL_STABILITY -> randomRange(rnd, 10, 60); // 10-60 second window
            case EGYPTIAN_TRACKER -> 0; // Binary effect
            case EXODUS_SEED -> 0;
            case DIMENSION_ANCHOR -> 0;
            case VORTEX_ROTATOR -> 0;
            case SLOT_EXPANDER -> 0; // Special: always expands slots
        };
    }

    private static double randomRange(RandomSource rnd, double min, double max) {
        // Maps the value of rnd.m_188500_() linearly onto the bounds: a draw of 0.25 with min 10
        // and max 15 gives 10 + 0.25 × 5 = 11.25.
        return min + rnd.m_188500_() * (max - min);
    }
}
