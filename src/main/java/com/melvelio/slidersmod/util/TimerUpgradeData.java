/*
 * Keeps each timer stack's upgrade state in one nested compound stored under a single key of the
 * stack's data, and derives gameplay numbers from it. Tiered upgrades (cooldown, overheat
 * reduction, temporal) are stored as integers that index fixed tables or scale a base value. The
 * derived getters then combine that tier with module values summed from TimerUpgradeSlots and with
 * values read from SlidersModConfig. Flag upgrades (tracker, seed, portal stability, vortex
 * rotator) are booleans gated by instanceof checks on the stack's item, and the can checks are
 * kept separate from the add methods. Every accessor goes through getUpgradeTag, so a plain read
 * can also attach an empty upgrades compound to the stack.
 */
package com.melvelio.slidersmod.util;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.item.CustomTimerDamagedItem;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.CustomTimerStuckItem;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.EgyptianTimerStuckItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerStuckItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.LoganTimerStuckItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerStuckItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1StuckItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2StuckItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3StuckItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class TimerUpgradeData {
    /**
     * Key of the nested compound; every TAG_ key below lives inside it, not in the root tag.
     */
    private static final String TAG_UPGRADES = "TimerUpgrades";

    private static final String TAG_COOLDOWN_TIER = "CooldownTier";
    private static final String TAG_OVERHEAT_REDUCTION_TIER = "OverheatReductionTier";
    private static final String TAG_TEMPORAL_TIER = "TemporalTier";
    private static final String TAG_HAS_TRACKER_UPGRADE = "HasTrackerUpgrade";
    private static final String TAG_HAS_SEED_UPGRADE = "HasSeedUpgrade";
    private static final String TAG_SEED_SLOTS = "SeedSlots";
    private static final String TAG_HAS_PORTAL_STABILITY = "HasPortalStabilityUpgrade";
    private static final String TAG_PORTAL_DURATION_TICKS = "PortalDurationTicks";
    private static final String TAG_RETURN_DURATION_TICKS = "ReturnPortalDurationTicks";
    private static final String TAG_HAS_VORTEX_ROTATOR = "HasVortexRotatorUpgrade";

    /**
     * Bounds in seconds for the configured timer duration; the maximum grows by one
     * TEMPORAL_STEP_SECONDS per temporal tier.
     */
    private static final int MIN_CONFIG_SECONDS = 30;
    private static final int BASE_MAX_CONFIG_SECONDS = 600;
    private static final int TEMPORAL_STEP_SECONDS = 600;

    /**
     * Base cooldown in ticks, indexed by cooldown tier 0 to 3; at 20 ticks per second, tier 0 is
     * 600 s and tier 3 is 120 s.
     */
    private static final int[] COOLDOWN_TIERS_TICKS = {
            12000,
            8400,
            6000,
            2400
    };

    /**
     * Base overheat chance indexed by reduction tier 0 to 4, so the highest reachable tier is 4
     * with a base chance of 0.05.
     */
    private static final double[] OVERHEAT_CHANCES = {
            0.60,
            0.40,
            0.30,
            0.10,
            0.05
    };

    /**
     * Durations in ticks used when the portal stability flag is absent, and as the starting values
     * when the flag is added.
     */
    private static final int DEFAULT_PORTAL_DURATION_TICKS = 600;
    private static final int DEFAULT_RETURN_DURATION_TICKS = 200;
    private static final int MIN_PORTAL_DURATION_TICKS = 100;
    private static final int MAX_PORTAL_DURATION_TICKS = 1200;
    private static final int MIN_RETURN_DURATION_TICKS = 100;
    private static final int MAX_RETURN_DURATION_TICKS = 600;

    private TimerUpgradeData() {
    }

    /**
     * The compound comes from m_128469_ on the root. It is put back under TAG_UPGRADES only when
     * m_128441_ reports the key absent. That keeps writes made through the returned compound
     * attached to the stack.
     */
    private static CompoundTag getUpgradeTag(ItemStack stack) {
        CompoundTag root = stack.m_41784_();
        CompoundTag upgrades = root.m_128469_(TAG_UPGRADES);
        if (!root.m_128441_(TAG_UPGRADES)) {
            root.m_128365_(TAG_UPGRADES, upgrades);
        }
        return upgrades;
    }

    public static int getCooldownTier(ItemStack stack) {
        return getUpgradeTag(stack).m_128451_(TAG_COOLDOWN_TIER);
    }

    public static boolean canIncreaseCooldownTier(ItemStack stack) {
        // Damaged and stuck timers cannot gain cooldown tiers; the highest tier is
        // COOLDOWN_TIERS_TICKS.length - 1 = 3.
        return !isDamagedTimer(stack) && getCooldownTier(stack) < COOLDOWN_TIERS_TICKS.length - 1;
    }

    public static void increaseCooldownTier(ItemStack stack) {
        if (!canIncreaseCooldownTier(stack)) {
            return;
        }

        // The tier rises by exactly one per call, and the guard above makes extra calls at tier 3
        // do nothing.
        getUpgradeTag(stack).m_128405_(TAG_COOLDOWN_TIER, getCooldownTier(stack) + 1);
    }

    public static int getCooldownDurationTicks(ItemStack stack) {
        // Initialize slots if needed
        TimerUpgradeSlots.initializeTimer(stack);

        // Math.min keeps a stored tier above 3 from indexing past the table.
        int tier = Math.min(getCooldownTier(stack), COOLDOWN_TIERS_TICKS.length - 1);
        int baseTicks = COOLDOWN_TIERS_TICKS[tier];
        
        // Subtract cooldown reduction from slots/modules
        double slotSeconds = sumSlotValues(stack, 1, UpgradeType.OVERHEAT_COOLDOWN_REDUCER);
        // Module values are in seconds and are turned into ticks. For example, at tier 2 (6000
        // ticks) a 90 s reduction gives 1800 ticks, leaving 4200.
        int reduction = (int) (slotSeconds * 20.0);
        // The floor of 1200 ticks is applied before the multiplier. At tier 3, 2400 minus 1800
        // would be 600, so it becomes 1200. A multiplier below 1 can still push the result under
        // 1200.
        int reducedTicks = Math.max(1200, baseTicks - reduction);

        // Apply config multiplier
        double multiplier = SlidersModConfig.OVERHEAT_DURATION_MULTIPLIER.get();
        // The cast truncates: 4200 * 0.75 = 3150, but 1201 * 0.5 = 600.5 becomes 600.
        return (int) (reducedTicks * multiplier);
    }

    public static int getOverheatReductionTier(ItemStack stack) {
        return getUpgradeTag(stack).m_128451_(TAG_OVERHEAT_REDUCTION_TIER);
    }

    public static boolean canDecreaseOverheatChance(ItemStack stack) {
        // Unlike the cooldown check, this does not exclude damaged timers; only the table length
        // limits it.
        return getOverheatReductionTier(stack) < OVERHEAT_CHANCES.length - 1;
    }

    public static void increaseOverheatReductionTier(ItemStack stack) {
        if (!canDecreaseOverheatChance(stack)) {
            return;
        }

        getUpgradeTag(stack).m_128405_(TAG_OVERHEAT_REDUCTION_TIER, getOverheatReductionTier(stack) + 1);
    }

    public static double getPermanentOverheatChance(ItemStack stack) {
        // Initialize slots if needed
        TimerUpgradeSlots.initializeTimer(stack);

        // Clamped to index 4 so an out-of-range stored tier still reads the last table entry.
        int tier = Math.min(getOverheatReductionTier(stack), OVERHEAT_CHANCES.length - 1);
        double baseChance = OVERHEAT_CHANCES[tier];
        
        // Subtract reduction from slots/modules
        double bonus = sumSlotValues(stack, 0, UpgradeType.OVERHEAT_PROBABILITY_REDUCER) / 100.0;
        double result = baseChance - bonus;
        
        // Return the reduced chance, never below zero
        return Math.max(0.0, result);
    }

    public static int getTemporalTier(ItemStack stack) {
        return getUpgradeTag(stack).m_128451_(TAG_TEMPORAL_TIER);
    }

    public static void increaseTemporalTier(ItemStack stack) {
        // No cap or item check is applied here; supportsTemporalUpgrade is the separate gate for
        // whether the item may take this upgrade.
        getUpgradeTag(stack).m_128405_(TAG_TEMPORAL_TIER, getTemporalTier(stack) + 1);
    }

    public static boolean supportsTemporalUpgrade(ItemStack stack) {
        // Only intact timer classes qualify; damaged and stuck variants are rejected by both
        // conditions.
        return !isDamagedTimer(stack) && isConfigurableTimer(stack.m_41720_());
    }

    /**
     * Sums the base, the temporal tier steps and the module bonus. For example, tier 2 with a
     * 5-minute module gives 600 + 1200 + 300 = 2100 seconds.
     */
    public static int getMaxConfiguredSeconds(ItemStack stack) {
        // Initialize slots if needed
        TimerUpgradeSlots.initializeTimer(stack);
        
        // Bonus from temporal stabilizer slots: primary value is in minutes
        double slotBonusSeconds = sumSlotValues(stack, 2, UpgradeType.TEMPORAL_STABILIZER) * 60.0;
        
        // The int cast drops any fractional seconds coming from the module sum.
        return (int) (BASE_MAX_CONFIG_SECONDS + getTemporalTier(stack) * TEMPORAL_STEP_SECONDS + slotBonusSeconds);
    }

    public static long clampConfiguredSeconds(ItemStack stack, long seconds) {
        long max = getMaxConfiguredSeconds(stack);
        // Lower bound is 30 s and upper bound is the stack's current maximum. For example, 10
        // becomes 30, and 5000 with a 2100 s maximum becomes 2100.
        return Math.max(MIN_CONFIG_SECONDS, Math.min(max, seconds));
    }

    /**
     * Formats seconds as DD:HH:MM:SS. For example, 93784 gives "01:02:03:04". Days are zero-padded
     * to two digits but are not capped, so 100 days prints three digits.
     */
    public static String formatDurationSeconds(long totalSeconds) {
        long days = totalSeconds / 86_400L;
        long hours = (totalSeconds % 86_400L) / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);
    }

    public static boolean hasTrackerUpgrade(ItemStack stack) {
        return getUpgradeTag(stack).m_128471_(TAG_HAS_TRACKER_UPGRADE);
    }

    public static void addTrackerUpgrade(ItemStack stack) {
        getUpgradeTag(stack).m_128379_(TAG_HAS_TRACKER_UPGRADE, true);
    }

    public static boolean canAddTrackerUpgrade(ItemStack stack) {
        Item item = stack.m_41720_();
        // Only Egyptian timers, intact or damaged, can take the tracker, and only once.
        return (item instanceof EgyptianTimerItem || item instanceof EgyptianTimerDamagedItem) 
                && !hasTrackerUpgrade(stack);
    }

    public static void removeTrackerUpgrade(ItemStack stack) {
        getUpgradeTag(stack).m_128473_(TAG_HAS_TRACKER_UPGRADE);
    }

    public static boolean hasSeedUpgrade(ItemStack stack) {
        return getUpgradeTag(stack).m_128471_(TAG_HAS_SEED_UPGRADE);
    }

    public static void addSeedUpgrade(ItemStack stack) {
        getUpgradeTag(stack).m_128379_(TAG_HAS_SEED_UPGRADE, true);
    }

    public static boolean canAddSeedUpgrade(ItemStack stack) {
        Item item = stack.m_41720_();
        // Only Exodus timers, intact or damaged, can take the seed upgrade, and only while it is
        // absent.
        return (item instanceof ExodusTimerItem || item instanceof ExodusTimerDamagedItem) 
                && !hasSeedUpgrade(stack);
    }

    public static int getSeedSlots(ItemStack stack) {
        return getUpgradeTag(stack).m_128451_(TAG_SEED_SLOTS);
    }

    public static void increaseSeedSlots(ItemStack stack) {
        int current = getSeedSlots(stack);
        // Seed slots stop at 5; calls at 5 leave the value unchanged.
        if (current < 5) {
            getUpgradeTag(stack).m_128405_(TAG_SEED_SLOTS, current + 1);
        }
    }

    public static boolean canAddSeedSlot(ItemStack stack) {
        Item item = stack.m_41720_();
        // Mirrors the cap in increaseSeedSlots, so this is false once 5 slots exist.
        return (item instanceof ExodusTimerItem || item instanceof ExodusTimerDamagedItem) 
                && getSeedSlots(stack) < 5;
    }

    /**
     * Removes both the flag and the slot count together, so the slot count starts again from what
     * an absent key reads as.
     */
    public static void clearSeedData(ItemStack stack) {
        CompoundTag upgrades = getUpgradeTag(stack);
        upgrades.m_128473_(TAG_HAS_SEED_UPGRADE);
        upgrades.m_128473_(TAG_SEED_SLOTS);
    }

    public static boolean hasPortalStabilityUpgrade(ItemStack stack) {
        return getUpgradeTag(stack).m_128471_(TAG_HAS_PORTAL_STABILITY);
    }

    public static boolean canAddPortalStabilityUpgrade(ItemStack stack) {
        return supportsPortalStabilityUpgrade(stack.m_41720_()) && !hasPortalStabilityUpgrade(stack);
    }

    public static void addPortalStabilityUpgrade(ItemStack stack) {
        // Returning early keeps durations the player already set from being reset to defaults by a
        // repeated add.
        if (hasPortalStabilityUpgrade(stack)) {
            return;
        }

        CompoundTag upgrades = getUpgradeTag(stack);
        upgrades.m_128379_(TAG_HAS_PORTAL_STABILITY, true);
        // Defaults are passed through the config bounds. For example, with a maximum of 20 s (400
        // ticks), the 600-tick default is stored as 400.
        upgrades.m_128405_(TAG_PORTAL_DURATION_TICKS, clampPortalDurationTicks(DEFAULT_PORTAL_DURATION_TICKS));
        upgrades.m_128405_(TAG_RETURN_DURATION_TICKS, clampReturnDurationTicks(DEFAULT_RETURN_DURATION_TICKS));
    }

    /**
     * Also removes the stored durations, so adding the upgrade again starts from clamped defaults.
     */
    public static void removePortalStabilityUpgrade(ItemStack stack) {
        CompoundTag upgrades = getUpgradeTag(stack);
        upgrades.m_128473_(TAG_HAS_PORTAL_STABILITY);
        upgrades.m_128473_(TAG_PORTAL_DURATION_TICKS);
        upgrades.m_128473_(TAG_RETURN_DURATION_TICKS);
    }

    /**
     * Without the upgrade, the unclamped default is returned. With it, the stored value is clamped
     * again on every read, so a later config change applies to values already stored.
     */
    public static int getPortalDurationTicks(ItemStack stack) {
        if (!hasPortalStabilityUpgrade(stack)) {
            return DEFAULT_PORTAL_DURATION_TICKS;
        }

        CompoundTag upgrades = getUpgradeTag(stack);
        int rawTicks = upgrades.m_128451_(TAG_PORTAL_DURATION_TICKS);
        return clampPortalDurationTicks(rawTicks);
    }

    public static int getReturnPortalDurationTicks(ItemStack stack) {
        if (!hasPortalStabilityUpgrade(stack)) {
            return DEFAULT_RETURN_DURATION_TICKS;
        }

        CompoundTag upgrades = getUpgradeTag(stack);
        int rawTicks = upgrades.m_128451_(TAG_RETURN_DURATION_TICKS);
        return clampReturnDurationTicks(rawTicks);
    }

    /**
     * Ignored when the upgrade is absent; both values are clamped to the config bounds before
     * being stored.
     */
    public static void setPortalDurations(ItemStack stack, int portalTicks, int returnTicks) {
        if (!hasPortalStabilityUpgrade(stack)) {
            return;
        }

        CompoundTag upgrades = getUpgradeTag(stack);
        upgrades.m_128405_(TAG_PORTAL_DURATION_TICKS, clampPortalDurationTicks(portalTicks));
        upgrades.m_128405_(TAG_RETURN_DURATION_TICKS, clampReturnDurationTicks(returnTicks));
    }

    public static int getDefaultPortalDurationTicks() {
        return DEFAULT_PORTAL_DURATION_TICKS;
    }

    public static int getDefaultReturnDurationTicks() {
        return DEFAULT_RETURN_DURATION_TICKS;
    }

    public static int getMinPortalDurationTicks() {
        // Math.max(1, ...) keeps the bound at least 1 s, which is 20 ticks, even if the config
        // holds zero or a negative value.
        int minSeconds = Math.max(1, SlidersModConfig.PORTAL_STABILITY_MIN_SECONDS.get());
        return minSeconds * 20; //ticks
    }

    public static int getMaxPortalDurationTicks() {
        int maxSeconds = Math.max(1, SlidersModConfig.PORTAL_STABILITY_MAX_SECONDS.get());
        return maxSeconds * 20; //ticks
    }

    public static int getMinReturnDurationTicks() {
        int minSeconds = Math.max(1, SlidersModConfig.RETURN_STABILITY_MIN_SECONDS.get());
        return minSeconds * 20;//ticks
    }

    public static int getMaxReturnDurationTicks() {
        int maxSeconds = Math.max(1, SlidersModConfig.RETURN_STABILITY_MAX_SECONDS.get());
        return maxSeconds * 20; //ticks
    }

    /**
     * If the config gives a maximum below the minimum, the two are swapped rather than yielding an
     * empty range. For example, min 30 s and max 10 s clamp into 200..600 ticks.
     */
    private static int clampPortalDurationTicks(int ticks) {
        int min = getMinPortalDurationTicks();
        int max = getMaxPortalDurationTicks();
        if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        return Math.max(min, Math.min(max, ticks));
    }

    /**
     * Same swap-and-clamp as the portal duration, using the return-portal config bounds.
     */
    private static int clampReturnDurationTicks(int ticks) {
        int min = getMinReturnDurationTicks();
        int max = getMaxReturnDurationTicks();
        if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        return Math.max(min, Math.min(max, ticks));
    }

    public static boolean hasVortexRotatorUpgrade(ItemStack stack) {
        return getUpgradeTag(stack).m_128471_(TAG_HAS_VORTEX_ROTATOR);
    }

    public static boolean canAddVortexRotatorUpgrade(ItemStack stack) {
        // Exodus timers are absent from the supported set, so they can never take this upgrade.
        return supportsVortexRotatorUpgrade(stack.m_41720_()) && !hasVortexRotatorUpgrade(stack);
    }

    /**
     * Adding is idempotent; a second call changes nothing.
     */
    public static void addVortexRotatorUpgrade(ItemStack stack) {
        if (hasVortexRotatorUpgrade(stack)) {
            return;
        }

        CompoundTag upgrades = getUpgradeTag(stack);
        upgrades.m_128379_(TAG_HAS_VORTEX_ROTATOR, true);
    }

    public static void removeVortexRotatorUpgrade(ItemStack stack) {
        CompoundTag upgrades = getUpgradeTag(stack);
        upgrades.m_128473_(TAG_HAS_VORTEX_ROTATOR);
    }

    /**
     * Adds the primary value of every module of the given type in one slot category, so two
     * matching modules stack. Null slots and other types are skipped. A non-timer stack
     * contributes 0. The callers use category 0 for probability, 1 for cooldown and 2 for temporal
     * modules.
     */
    private static double sumSlotValues(ItemStack stack, int category, UpgradeType type) {
        if (!TimerUpgradeSlots.isTimer(stack)) {
            return 0.0;
        }
        UpgradeInstance[] upgrades = TimerUpgradeSlots.getUpgradesInCategory(stack, category);
        double total = 0.0;
        for (UpgradeInstance inst : upgrades) {
            if (inst != null && inst.getType() == type) {
                total += inst.getPrimaryValue();
            }
        }
        return total;
    }

    /**
     * Counts both damaged and stuck variants of every timer family as damaged.
     */
    public static boolean isDamagedTimer(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof OriginalTimerDamagedItem
                || item instanceof LoganTimerDamagedItem
                || item instanceof ExodusTimerDamagedItem
                || item instanceof EgyptianTimerDamagedItem
                || item instanceof UpgradedLoganTimerTier1DamagedItem
                || item instanceof UpgradedLoganTimerTier2DamagedItem
                || item instanceof UpgradedLoganTimerTier3DamagedItem
                || item instanceof OriginalTimerStuckItem 
                || item instanceof LoganTimerStuckItem 
                || item instanceof ExodusTimerStuckItem
                || item instanceof EgyptianTimerStuckItem 
                || item instanceof UpgradedLoganTimerTier1StuckItem
                || item instanceof UpgradedLoganTimerTier2StuckItem
                || item instanceof UpgradedLoganTimerTier3StuckItem
                || item instanceof CustomTimerDamagedItem
                || item instanceof CustomTimerStuckItem;
    }

    /**
     * Lists the intact classes only; used with isDamagedTimer to gate the temporal upgrade.
     */
    private static boolean isConfigurableTimer(Item item) {
        return item instanceof OriginalTimerItem
                || item instanceof LoganTimerItem
                || item instanceof ExodusTimerItem
                || item instanceof EgyptianTimerItem
                || item instanceof UpgradedLoganTimerTier1Item
                || item instanceof UpgradedLoganTimerTier2Item
                || item instanceof UpgradedLoganTimerTier3Item
                || item instanceof CustomTimerItem;
    }

    /**
     * Accepts intact and damaged variants of every family. The only stuck variant it accepts is
     * the custom timer's.
     */
    private static boolean supportsPortalStabilityUpgrade(Item item) {
        return item instanceof OriginalTimerItem
                || item instanceof OriginalTimerDamagedItem
                || item instanceof LoganTimerItem
                || item instanceof LoganTimerDamagedItem
                || item instanceof UpgradedLoganTimerTier1Item
                || item instanceof UpgradedLoganTimerTier1DamagedItem
                || item instanceof UpgradedLoganTimerTier2Item
                || item instanceof UpgradedLoganTimerTier2DamagedItem
                || item instanceof UpgradedLoganTimerTier3Item
                || item instanceof UpgradedLoganTimerTier3DamagedItem
                || item instanceof ExodusTimerItem
                || item instanceof ExodusTimerDamagedItem
                || item instanceof EgyptianTimerItem
                || item instanceof EgyptianTimerDamagedItem
                || item instanceof CustomTimerItem
                || item instanceof CustomTimerDamagedItem
                || item instanceof CustomTimerStuckItem;
    }

    /**
     * Same set as portal stability, minus both Exodus variants.
     */
    private static boolean supportsVortexRotatorUpgrade(Item item) {
        return item instanceof OriginalTimerItem
                || item instanceof OriginalTimerDamagedItem
                || item instanceof LoganTimerItem
                || item instanceof LoganTimerDamagedItem
                || item instanceof UpgradedLoganTimerTier1Item
                || item instanceof UpgradedLoganTimerTier1DamagedItem
                || item instanceof UpgradedLoganTimerTier2Item
                || item instanceof UpgradedLoganTimerTier2DamagedItem
                || item instanceof UpgradedLoganTimerTier3Item
                || item instanceof UpgradedLoganTimerTier3DamagedItem
                || item instanceof EgyptianTimerItem
                || item instanceof EgyptianTimerDamagedItem
                || item instanceof CustomTimerItem
                || item instanceof CustomTimerDamagedItem
                || item instanceof CustomTimerStuckItem;
    }
}
