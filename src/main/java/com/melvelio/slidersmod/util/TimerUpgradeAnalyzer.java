/*
 * Builds a list of chat lines that report a timer item stack's upgrade and state data, for display
 * by whatever calls buildReport. isSupportedTimer answers membership in a fixed set of timer item
 * classes. buildReport adds a tier line, then hands the stack and its tag to a fixed sequence of
 * append helpers, each of which adds its own lines. Some helpers read upgrade state through
 * TimerUpgradeData and TimerUpgradeSlots, while others read raw tag keys directly, several of
 * which accept alternative key names.
 */
package com.melvelio.slidersmod.util;

import com.melvelio.slidersmod.dimension.DimensionManager;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Provides detailed upgrade/state reports for timer items.
 */
public final class TimerUpgradeAnalyzer {

    /**
     * Holds the exact runtime classes of every base, damaged and stuck timer variant, filled once
     * by the static block below and never changed afterwards.
     */
    private static final Set<Class<? extends Item>> SUPPORTED_TIMER_TYPES = new HashSet<>();

    static {
        // Original timers
        SUPPORTED_TIMER_TYPES.add(OriginalTimerItem.class);
        SUPPORTED_TIMER_TYPES.add(OriginalTimerDamagedItem.class);
        SUPPORTED_TIMER_TYPES.add(OriginalTimerStuckItem.class);
        // Logan timers
        SUPPORTED_TIMER_TYPES.add(LoganTimerItem.class);
        SUPPORTED_TIMER_TYPES.add(LoganTimerDamagedItem.class);
        SUPPORTED_TIMER_TYPES.add(LoganTimerStuckItem.class);
        // Logan tier upgrades
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier1Item.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier1DamagedItem.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier1StuckItem.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier2Item.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier2DamagedItem.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier2StuckItem.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier3Item.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier3DamagedItem.class);
        SUPPORTED_TIMER_TYPES.add(UpgradedLoganTimerTier3StuckItem.class);
        // Exodus and Egyptian timers
        SUPPORTED_TIMER_TYPES.add(ExodusTimerItem.class);
        SUPPORTED_TIMER_TYPES.add(ExodusTimerDamagedItem.class);
        SUPPORTED_TIMER_TYPES.add(ExodusTimerStuckItem.class);
        SUPPORTED_TIMER_TYPES.add(EgyptianTimerItem.class);
        SUPPORTED_TIMER_TYPES.add(EgyptianTimerDamagedItem.class);
        SUPPORTED_TIMER_TYPES.add(EgyptianTimerStuckItem.class);
    }

    private TimerUpgradeAnalyzer() {
    }

    /**
     * Membership is tested on item.getClass() against Class objects, so this is an exact-class
     * match: a subclass of a listed item class is not reported as supported unless it is added to
     * the set itself.
     */
    public static boolean isSupportedTimer(Item item) {
        return SUPPORTED_TIMER_TYPES.contains(item.getClass());
    }

    public static List<Component> buildReport(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Under this check the returned list is empty rather than null, so callers can iterate it
        // without a null check.
        if (stack.m_41619_()) {
            return lines;
        }

        int tier = DimensionManager.getTimerTier(stack);
        // The upper bound 5 is passed as a fixed literal next to the stack's actual tier, so the
        // line reads as tier out of 5 whatever DimensionManager returns.
        lines.add(Component.m_237110_(
                "gui.slidersmod.analyzer.dimension_tier",
                tier,
                5
        ).m_130940_(ChatFormatting.AQUA));

        CompoundTag tag = stack.m_41783_();
        // Without a tag, the report has only the tier line followed by the no-NBT notice. With a
        // tag, sections appear in this call order: upgrade tiers, slot upgrades, tracker, seed
        // slots, overheat.
        if (tag != null) {
            appendUpgradeTiers(lines, stack);
            appendSlotUpgrades(lines, stack);
            appendTrackerData(lines, tag);
            appendSeedSlots(lines, tag);
            appendOverheat(lines, tag);
        } else {
            lines.add(Component.m_237115_("gui.slidersmod.analyzer.no_nbt")
                    .m_130940_(ChatFormatting.GRAY));
        }

        return lines;
    }

    private static void appendConfiguredTime(List<Component> lines, CompoundTag tag) {
        if (tag.m_128441_("ConfiguredTime")) {
            long seconds = tag.m_128454_("ConfiguredTime");
            if (seconds > 0) {
                lines.add(Component.m_237110_(
                        "gui.slidersmod.analyzer.configured_time",
                        formatDuration(seconds)
                ).m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    private static void appendUpgradeTiers(List<Component> lines, ItemStack stack) {
        // Cooldown tier
        int cooldownTier = TimerUpgradeData.getCooldownTier(stack);
        // Cooldown is reported twice: once against a fixed maximum of 3, and once as a plain count
        // of reducer upgrades.
        lines.add(Component.m_237113_("Cooldown Tier: " + cooldownTier + "/3")
                .m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237113_("Cooldown Reducer Upgrades: " + cooldownTier)
                .m_130940_(ChatFormatting.GRAY));

        // Overheat reduction tier
        int overheatTier = TimerUpgradeData.getOverheatReductionTier(stack);
        // The chance is scaled to a percentage and printed with no decimals, e.g. 0.25 gives "25%"
        // and 0.125 gives "13%" or "12%" depending on how %.0f rounds that value.
        double chance = TimerUpgradeData.getPermanentOverheatChance(stack) * 100.0;
        lines.add(Component.m_237113_("Overheat Reduction Tier: " + overheatTier + "/4 (" + String.format("%.0f", chance) + "%)")
                .m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237113_("Overheat Mitigation Upgrades: " + overheatTier)
                .m_130940_(ChatFormatting.GRAY));

        // Temporal tier
        int temporalTier = TimerUpgradeData.getTemporalTier(stack);
        // A temporal tier of zero or below produces no line, unlike the cooldown and overheat
        // tiers, which are always printed.
        if (temporalTier > 0) {
            lines.add(Component.m_237113_("Temporal Tier: " + temporalTier)
                    .m_130940_(ChatFormatting.AQUA));
        }

        // Portal stability info
        if (TimerUpgradeData.hasPortalStabilityUpgrade(stack)) {
            // Durations are stored in ticks and divided by 20 to get seconds, so 100 ticks is
            // shown as "5.0s". The second figure is the return portal.
            double portalSeconds = TimerUpgradeData.getPortalDurationTicks(stack) / 20.0;
            double returnSeconds = TimerUpgradeData.getReturnPortalDurationTicks(stack) / 20.0;
            lines.add(Component.m_237113_(String.format("Portal Stability: %.1fs / %.1fs", portalSeconds, returnSeconds))
                    .m_130940_(ChatFormatting.GOLD));
        }

        // Seed upgrade
        if (TimerUpgradeData.hasSeedUpgrade(stack)) {
            lines.add(Component.m_237113_("Seed Upgrade Installed")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        // Tracker upgrade
        if (TimerUpgradeData.hasTrackerUpgrade(stack)) {
            lines.add(Component.m_237113_("Tracker Upgrade Installed")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    private static void appendSlotUpgrades(List<Component> lines, ItemStack stack) {
        // Non-timer stacks get no slot section at all, not even the header line.
        if (!TimerUpgradeSlots.isTimer(stack)) return;

        // Runs before any slot count or upgrade is read, so the figures below reflect the stack
        // after this call.
        TimerUpgradeSlots.initializeTimer(stack);
        int total = TimerUpgradeSlots.getTotalSlots(stack);
        lines.add(Component.m_237113_("Slot-based upgrades: " + total + " slots")
                .m_130940_(ChatFormatting.DARK_AQUA));

        // The five categories 0 to 4 here match the five named cases in categoryName. A wider loop
        // would print "Unknown" labels.
        for (int cat = 0; cat < 5; cat++) {
            int unlocked = TimerUpgradeSlots.getSlotCount(stack, cat);
            // Only the unlocked slots of each category are listed. Slot numbers are shown starting
            // from 1, so index 0 prints as "Slot 1".
            for (int i = 0; i < unlocked; i++) {
                UpgradeInstance inst = TimerUpgradeSlots.getUpgrade(stack, cat, i);
                // A null upgrade is reported as an empty slot instead of being skipped, so every
                // unlocked slot gets exactly one line.
                if (inst == null) {
                    lines.add(Component.m_237113_("  [" + categoryName(cat) + "] Slot " + (i + 1) + ": empty")
                            .m_130940_(ChatFormatting.GRAY));
                } else {
                    lines.add(Component.m_237113_("  [" + categoryName(cat) + "] Slot " + (i + 1) + ": "
                            + inst.getType().getDisplayName() + " (" + inst.getFormattedValue() + ", " + inst.getRarity().name() + ")")
                            .m_130940_(ChatFormatting.GREEN));
                }
            }
        }
    }

    private static String categoryName(int cat) {
        return switch (cat) {
            case 0 -> "Overheat Prob.";
            case 1 -> "Overheat Cooldown";
            case 2 -> "Temporal";
            case 3 -> "Dimensional";
            case 4 -> "Special";
            default -> "Unknown";
        };
    }

    private static void appendTrackerData(List<Component> lines, CompoundTag tag) {
        // The tracker counts as active if any one of these five alternative key names holds a true
        // or positive value.
        boolean trackerUnlocked = anyTruthy(tag,
                "HasTrackerUpgrade",
                "TrackerUnlocked",
                "TrackerUpgrade",
                "EgyptianTracker",
                "TrackerModule"
        );
        Component trackerStatus = Component.m_237115_(
                trackerUnlocked ? "gui.slidersmod.analyzer.tracker.active" : "gui.slidersmod.analyzer.tracker.inactive"
        ).m_130940_(trackerUnlocked ? ChatFormatting.GREEN : ChatFormatting.RED);

        lines.add(Component.m_237110_("gui.slidersmod.analyzer.tracker", trackerStatus)
                .m_130940_(ChatFormatting.GRAY));

        if (tag.m_128441_("TrackingMode")) {
            int mode = tag.m_128451_("TrackingMode");
            // Only mode 1 is labelled tracking. Every other stored value, including 0 or 2, is
            // labelled random.
            String key = mode == 1
                    ? "gui.slidersmod.analyzer.mode.tracking"
                    : "gui.slidersmod.analyzer.mode.random";
            lines.add(Component.m_237110_(
                    "gui.slidersmod.analyzer.tracking_mode",
                    Component.m_237115_(key).m_130940_(ChatFormatting.LIGHT_PURPLE)
            ).m_130940_(ChatFormatting.GRAY));
        }
    }

    private static void appendSeedSlots(List<Component> lines, CompoundTag tag) {
        // The three slot keys are alternatives, and the largest value wins. For example, SeedSlots
        // 2 and AnchorSlots 4 give 4. If no key is present, or all values are zero or negative, no
        // line is added.
        int slots = 0;
        if (tag.m_128441_("SeedSlots")) {
            slots = Math.max(slots, tag.m_128451_("SeedSlots"));
        }
        if (tag.m_128441_("DimensionAnchorSlots")) {
            slots = Math.max(slots, tag.m_128451_("DimensionAnchorSlots"));
        }
        if (tag.m_128441_("AnchorSlots")) {
            slots = Math.max(slots, tag.m_128451_("AnchorSlots"));
        }

        if (slots > 0) {
            lines.add(Component.m_237110_("gui.slidersmod.analyzer.seed_slots", slots)
                    .m_130940_(ChatFormatting.BLUE));
        }
    }

    private static void appendOverheat(List<Component> lines, CompoundTag tag) {
        // The flag is read before its presence is checked, but the line is only added when the key
        // exists, so a missing key never shows as "cool".
        boolean overheated = tag.m_128471_("IsOverheated");
        if (tag.m_128441_("IsOverheated")) {
            Component status = Component.m_237115_(
                    overheated ? "gui.slidersmod.analyzer.overheat.hot" : "gui.slidersmod.analyzer.overheat.cool"
            ).m_130940_(overheated ? ChatFormatting.RED : ChatFormatting.GREEN);
            lines.add(Component.m_237110_("gui.slidersmod.analyzer.overheat", status)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    private static boolean anyTruthy(CompoundTag tag, String... keys) {
        // Keys are tried in the given order and the first qualifying one returns true. Missing
        // keys are skipped. For example, TrackerUnlocked stored as an int 3 fails the boolean read
        // path but passes the int check below.
        for (String key : keys) {
            if (!tag.m_128441_(key)) {
                continue;
            }
            // Type id 1 in the check below is the NBT byte type, so the int fallback is only tried
            // on keys that are not byte tags.
            if (tag.m_128471_(key)) {
                return true;
            }
            // Non-byte tags are read as ints
            if (!tag.m_128425_(key, 1) && tag.m_128451_(key) > 0) {
                return true;
            }
        }
        return false;
    }

    private static String formatDuration(long totalSeconds) {
        // The hours part is not wrapped at 24 and has no upper width. For example, 3725 seconds
        // gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05", and 125 seconds gives
        // "02:05". Locale.ROOT keeps the digits ASCII whatever the default locale is.
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        long hours = minutes / 60;
        minutes = minutes % 60;

        if (hours > 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }
}
