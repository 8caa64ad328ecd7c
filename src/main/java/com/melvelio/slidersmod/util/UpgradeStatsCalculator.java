package com.melvelio.slidersmod.util;

import net.minecraft.world.item.ItemStack;

/**
 * Calcola le statistiche aggregate di un timer basate sugli upgrade montati.
 */
public class UpgradeStatsCalculator {

    /**
     * Calcola la riduzione totale del cooldown di overheat (in secondi)
     */
    public static double getTotalOverheatCooldownReduction(ItemStack timerStack) {
        double total = 0;
        // Only unlocked slots of category 1 are read, and other types in that category are
        // skipped.
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 1);

        for (UpgradeInstance upgrade : upgrades) {
            if (upgrade != null && upgrade.getType() == UpgradeType.OVERHEAT_COOLDOWN_REDUCER) {
                total += upgrade.getPrimaryValue();
            }
        }

        return total;
    }

    /**
     * Calcola la riduzione totale della probabilità di overheat (in percentuale)
     */
    public static double getTotalOverheatProbabilityReduction(ItemStack timerStack) {
        double total = 0;
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 0);

        for (UpgradeInstance upgrade : upgrades) {
            if (upgrade != null && upgrade.getType() == UpgradeType.OVERHEAT_PROBABILITY_REDUCER) {
                total += upgrade.getPrimaryValue();
            }
        }

        // Totals below 0 are clamped to 0.
        return Math.max(0, total);
    }

    /**
     * Calcola il bonus temporale totale (in minuti)
     */
    public static double getTotalTemporalBonus(ItemStack timerStack) {
        double total = 0;
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 2);

        for (UpgradeInstance upgrade : upgrades) {
            if (upgrade != null && upgrade.getType() == UpgradeType.TEMPORAL_STABILIZER) {
                total += upgrade.getPrimaryValue();
            }
        }

        return total;
    }

    /**
     * Calcola il tier dimensionale massimo accessibile
     */
    public static int getMaxDimensionalTier(ItemStack timerStack) {
        double total = 0;
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 3);

        for (UpgradeInstance upgrade : upgrades) {
            if (upgrade != null) {
                // Tier 5 wins at once, whatever else is installed.
                if (upgrade.getType() == UpgradeType.DIMENSIONAL_BUFFER_TIER5) {
                    return 5; // Tier 5 unlock = dimension 5 accessible
                }
                // Accumulate tier values of category 3 upgrades
                if (upgrade.getType().getCategoryIndex() == 3) {
                    total += upgrade.getPrimaryValue();
                }
            }
        }

        // Convert accumulated tier value to max dimension tier (1-4)
        // Each full point = one tier of dimension access
        int tier = (int) Math.floor(total);
        tier = Math.max(1, tier); // Always at least tier 1
        return Math.min(tier, 4); // Max is tier 4
    }

    /**
     * Calcola il moltiplicatore di riduzione cooldown dal Crystal Buffer
     */
    public static double getCrystalBufferMultiplier(ItemStack timerStack) {
        // Only a damaged timer uses the buffer. Otherwise the multiplier is neutral.
        if (!TimerUpgradeData.isDamagedTimer(timerStack)) {
            return 1.0;
        }

        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 4);

        for (UpgradeInstance upgrade : upgrades) {
            // The first CRYSTAL_BUFFER found wins. Several buffers do not stack.
            if (upgrade != null && upgrade.getType() == UpgradeType.CRYSTAL_BUFFER) {
                return upgrade.getPrimaryValue();
            }
        }

        return 1.0;
    }

    /**
     * Controlla se ha l'Egyptian Tracker
     */
    public static boolean hasEgyptianTracker(ItemStack timerStack) {
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 4);

        for (UpgradeInstance upgrade : upgrades) {
            if (upgrade != null && upgrade.getType() == UpgradeType.EGYPTIAN_TRACKER) {
                return true;
            }
        }

        return false;
    }

    /**
     * Controlla se ha l'Exodus Seed e legge il suo valore synergia
     */
    public static double getExodusSeedBonus(ItemStack timerStack) {
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 4);

        for (UpgradeInstance upgrade : upgrades) {
            // The first seed found wins. Further seeds are ignored.
            if (upgrade != null && upgrade.getType() == UpgradeType.EXODUS_SEED) {
                return upgrade.getPrimaryValue();
            }
        }

        return 0.0;
    }

    /**
     * Controlla se ha il Dimension Anchor
     */
    public static double getDimensionAnchorBonus(ItemStack timerStack) {
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, 4);

        for (UpgradeInstance upgrade : upgrades) {
            if (upgrade != null && upgrade.getType() == UpgradeType.DIMENSION_ANCHOR) {
                return upgrade.getPrimaryValue();
            }
        }

        return 0.0;
    }

    /**
     * Calcola il bonus di sinergia degli Exodus Artifacts (Seed + Anchor)
     */
    public static double getExodusSynergyBonus(ItemStack timerStack) {
        double seedBonus = getExodusSeedBonus(timerStack);
        double anchorBonus = getDimensionAnchorBonus(timerStack);

        // Synergy: se hai entrambi, ottieni +15% bonus addizionale
        if (seedBonus > 0 && anchorBonus > 0) {
            return (seedBonus + anchorBonus) * 1.15;
        }

        return seedBonus + anchorBonus;
    }

    /**
     * Conta il numero totale di upgrade installati
     */
    public static int getTotalInstalledUpgrades(ItemStack timerStack) {
        int count = 0;

        // Category 5 is not counted.
        for (int category = 0; category < 5; category++) { // Skip persistent category
            UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(timerStack, category);
            for (UpgradeInstance upgrade : upgrades) {
                if (upgrade != null) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Genera un report testuale delle statistiche del timer
     */
    public static String generateStatsReport(ItemStack timerStack) {
        StringBuilder report = new StringBuilder();

        double cooldownReduction = getTotalOverheatCooldownReduction(timerStack);
        double probReduction = getTotalOverheatProbabilityReduction(timerStack);
        double temporalBonus = getTotalTemporalBonus(timerStack);
        int dimTier = getMaxDimensionalTier(timerStack);

        // Lines with a zero value are left out of the report.
        if (cooldownReduction > 0) {
            report.append(String.format("Cooldown: %.0fs\n", cooldownReduction));
        }
        if (probReduction > 0) {
            report.append(String.format("Overheat Protection: -%.0f%%\n", probReduction));
        }
        if (temporalBonus > 0) {
            report.append(String.format("Exploration: +%.0f min\n", temporalBonus));
        }
        // Always true, because getMaxDimensionalTier never returns below 1.
        if (dimTier > 0) {
            report.append(String.format("Dimension Access: Tier %d\n", dimTier));
        }

        if (hasEgyptianTracker(timerStack)) {
            report.append("Egyptian Tracker: Active\n");
        }

        double exodusSynergy = getExodusSynergyBonus(timerStack);
        if (exodusSynergy > 0) {
            report.append(String.format("Dimensional Mastery: +%.0f%%\n", exodusSynergy));
        }

        double crystalMult = getCrystalBufferMultiplier(timerStack);
        // Shown only when a buffer is active, since the neutral value is 1.0.
        if (crystalMult < 1.0) {
            report.append(String.format("Cooldown Multiplier: %.1fx\n", crystalMult));
        }

        return report.toString();
    }
}
