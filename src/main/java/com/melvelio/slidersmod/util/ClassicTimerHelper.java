/*
 * Routes timer operations to the matching timer item class by testing the stack's Item with
 * instanceof, so callers can handle the timer kinds through one set of static methods. Separate
 * predicates tell base, damaged and stuck kinds apart. Per-stack state such as configured time,
 * activation and overheating is read and written through the static methods of the matched item
 * class. Only startCooldownOverheat writes tag keys itself, after setOverheated and using
 * TimerUpgradeData for the cooldown length. The tick methods advance the scheduled spawns of the
 * original and custom variants on each call.
 */
package com.melvelio.slidersmod.util;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.item.CustomTimerDamagedItem;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.CustomTimerStuckItem;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerStuckItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ClassicTimerHelper {
    private ClassicTimerHelper() {}

    /**
     * Picks a random length in ticks, at 20 ticks per second, then scales it by the configured
     * multiplier and truncates it to a long.
     */
    public static long generateDamagedTimerDuration() {
        double multiplier = SlidersModConfig.DAMAGED_TIMER_DURATION_MULTIPLIER.get();
        // At 20 ticks per second, fiveMinutes is 6000, oneHour is 72000, threeHours is 216000 and
        // twelveHours is 864000.
        long fiveMinutes = 5L * 60L * 20L;
        long oneHour = 60L * 60L * 20L;
        long threeHours = 3L * oneHour;
        long twelveHours = 12L * oneHour;

        double randomValue = Math.random();
        long baseDuration;
        // One draw picks the band and a second draw places the value inside it, never reaching the
        // band's upper bound. Below 0.7 (70%) gives one to three hours (72000 to 215999). From 0.7
        // to 0.85 (15%) gives five minutes to one hour. The remaining 15% gives three to twelve
        // hours.
        if (randomValue < 0.7) {
            baseDuration = oneHour + (long) (Math.random() * (threeHours - oneHour));
        } else if (randomValue < 0.85) {
            baseDuration = fiveMinutes + (long) (Math.random() * (oneHour - fiveMinutes));
        } else {
            baseDuration = threeHours + (long) (Math.random() * (twelveHours - threeHours));
        }

        // For example, a base of 100000 with multiplier 1.5 gives 150000. A multiplier of 0 gives
        // 0, and the cast drops any fraction.
        return (long) (baseDuration * multiplier);
    }

    public static boolean isBaseTimer(ItemStack stack) {
        return isBaseTimer(stack.m_41720_());
    }

    /**
     * True for the eight base timer classes and for any of their subclasses, since instanceof also
     * matches subtypes.
     */
    public static boolean isBaseTimer(Item item) {
        return item instanceof OriginalTimerItem
            || item instanceof CustomTimerItem
            || item instanceof LoganTimerItem
            || item instanceof ExodusTimerItem
            || item instanceof EgyptianTimerItem
            || item instanceof UpgradedLoganTimerTier1Item
            || item instanceof UpgradedLoganTimerTier2Item
            || item instanceof UpgradedLoganTimerTier3Item;
    }

    /**
     * Covers the damaged counterparts of the same eight kinds. startCooldownOverheat uses this to
     * leave damaged stacks alone.
     */
    public static boolean isDamagedTimer(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof OriginalTimerDamagedItem
            || item instanceof CustomTimerDamagedItem
            || item instanceof LoganTimerDamagedItem
            || item instanceof ExodusTimerDamagedItem
            || item instanceof EgyptianTimerDamagedItem
            || item instanceof UpgradedLoganTimerTier1DamagedItem
            || item instanceof UpgradedLoganTimerTier2DamagedItem
            || item instanceof UpgradedLoganTimerTier3DamagedItem;
    }

    /**
     * Only the original and custom kinds have a stuck variant here.
     */
    public static boolean isStuckTimer(Item item) {
        return item instanceof OriginalTimerStuckItem || item instanceof CustomTimerStuckItem;
    }

    /**
     * Any item that is not a CustomTimerItem is read through OriginalTimerItem's static accessor,
     * including the Logan, Exodus, Egyptian and upgraded timers. isActive and getActivationTime
     * use the same fallback.
     */
    public static long getConfiguredTime(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerItem) {
            return CustomTimerItem.getConfiguredTime(stack);
        }
        return OriginalTimerItem.getConfiguredTime(stack);
    }

    /**
     * Unlike the getter, this writes only for custom or original items and leaves every other item
     * unchanged.
     */
    public static void setConfiguredTime(ItemStack stack, long seconds) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerItem) {
            CustomTimerItem.setConfiguredTime(stack, seconds);
        } else if (item instanceof OriginalTimerItem) {
            OriginalTimerItem.setConfiguredTime(stack, seconds);
        }
    }

    public static boolean isActive(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerItem) {
            return CustomTimerItem.isActive(stack);
        }
        return OriginalTimerItem.isActive(stack);
    }

    public static long getActivationTime(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerItem) {
            return CustomTimerItem.getActivationTime(stack);
        }
        return OriginalTimerItem.getActivationTime(stack);
    }

    /**
     * The first matching instanceof branch wins, and an item matching no branch is left untouched.
     * setOverheated uses the same dispatch.
     */
    public static void resetTimer(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerItem) {
            CustomTimerItem.resetTimer(stack);
        } else if (item instanceof OriginalTimerItem) {
            OriginalTimerItem.resetTimer(stack);
        } else if (item instanceof LoganTimerItem) {
            LoganTimerItem.resetTimer(stack);
        } else if (item instanceof ExodusTimerItem) {
            ExodusTimerItem.resetTimer(stack);
        } else if (item instanceof EgyptianTimerItem) {
            EgyptianTimerItem.resetTimer(stack);
        } else if (item instanceof UpgradedLoganTimerTier1Item) {
            UpgradedLoganTimerTier1Item.resetTimer(stack);
        } else if (item instanceof UpgradedLoganTimerTier2Item) {
            UpgradedLoganTimerTier2Item.resetTimer(stack);
        } else if (item instanceof UpgradedLoganTimerTier3Item) {
            UpgradedLoganTimerTier3Item.resetTimer(stack);
        }
    }

    public static void setOverheated(ItemStack stack, boolean overheated) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerItem) {
            CustomTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof OriginalTimerItem) {
            OriginalTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof LoganTimerItem) {
            LoganTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof ExodusTimerItem) {
            ExodusTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof EgyptianTimerItem) {
            EgyptianTimerItem.setOverheated(stack, overheated);
        } else if (item instanceof UpgradedLoganTimerTier1Item) {
            UpgradedLoganTimerTier1Item.setOverheated(stack, overheated);
        } else if (item instanceof UpgradedLoganTimerTier2Item) {
            UpgradedLoganTimerTier2Item.setOverheated(stack, overheated);
        } else if (item instanceof UpgradedLoganTimerTier3Item) {
            UpgradedLoganTimerTier3Item.setOverheated(stack, overheated);
        }
    }

    /**
     * Returns the cooldown length in ticks that was scheduled, or 0 when nothing was scheduled.
     */
    public static int startCooldownOverheat(ItemStack stack, Level level) {
        if (stack.m_41619_() || level == null) {
            return 0;
        }

        // Damaged timers return here before any state changes.
        if (isDamagedTimer(stack)) {
            return 0;
        }

        // Overheating is set before the cooldown length is checked. A stack whose cooldown is zero
        // or negative therefore stays overheated, gets no CooldownEndTime and returns 0.
        setOverheated(stack, true);

        CompoundTag tag = stack.m_41784_();
        int cooldownTicks = TimerUpgradeData.getCooldownDurationTicks(stack);
        if (cooldownTicks <= 0) {
            return 0;
        }

        tag.m_128379_("IsCooldownOverheat", true);
        // The end time is absolute: with level.m_46467_() at 1000 and cooldownTicks at 200,
        // CooldownEndTime becomes 1200.
        tag.m_128356_("CooldownEndTime", level.m_46467_() + cooldownTicks);

        return cooldownTicks;
    }

    /**
     * Only custom and original base timers react to swings, and other kinds fall through silently.
     * The handler receives the player's own level.
     */
    public static void handleSwing(Player player, ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerItem) {
            CustomTimerItem.onSwing(player, stack, player.m_9236_());
        } else if (item instanceof OriginalTimerItem) {
            OriginalTimerItem.onSwing(player, stack, player.m_9236_());
        }
    }

    public static void handleDamagedSwing(Player player, ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerDamagedItem) {
            CustomTimerDamagedItem.onSwing(player, stack, player.m_9236_());
        } else if (item instanceof OriginalTimerDamagedItem) {
            OriginalTimerDamagedItem.onSwing(player, stack, player.m_9236_());
        }
    }

    /**
     * Only custom and original damaged timers are initialized here, and any other item is ignored.
     */
    public static void initializeDamagedTimer(ItemStack stack, Level level) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerDamagedItem) {
            CustomTimerDamagedItem.initializeDamagedTimer(stack, level);
        } else if (item instanceof OriginalTimerDamagedItem) {
            OriginalTimerDamagedItem.initializeDamagedTimer(stack, level);
        }
    }

    /**
     * Any item that is not a CustomTimerDamagedItem falls back to OriginalTimerDamagedItem, like
     * the base getters.
     */
    public static long getDamagedRemainingTime(ItemStack stack, Level level) {
        Item item = stack.m_41720_();
        if (item instanceof CustomTimerDamagedItem) {
            return CustomTimerDamagedItem.getRemainingTime(stack, level);
        }
        return OriginalTimerDamagedItem.getRemainingTime(stack, level);
    }

    /**
     * Each call advances the original variant's scheduled spawns first, then the custom variant's.
     * tickDamagedTimerSpawns does the same for the damaged items.
     */
    public static void tickBaseTimerSpawns(ServerLevel level) {
        OriginalTimerItem.tickScheduledSpawns(level);
        CustomTimerItem.tickScheduledSpawns(level);
    }

    public static void tickDamagedTimerSpawns(ServerLevel level) {
        OriginalTimerDamagedItem.tickScheduledSpawns(level);
        CustomTimerDamagedItem.tickScheduledSpawns(level);
    }
}
