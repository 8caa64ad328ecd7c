/*
 * Checks /sliders giveupgrade and /sliders giveallupgrade, which change the timer in the target
 * player's main hand. Each test puts a timer stack in that hand and runs the command as the
 * player. It then reads the upgrade state back through TimerUpgradeData, or through the raw tag
 * values when the timer is damaged. Results are 1 on success and 0 on refusal, and refusals leave
 * the held stack unchanged.
 */
package com.melvelio.slidersmod.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /sliders giveupgrade and /sliders giveallupgrade on the main-hand timer. */
class GiveUpgradeCommandTest extends HostTestSupport {
    @BeforeEach
    @AfterEach
    void cleanInventory() {
        emptyInventory();
    }

    /**
     * The player's display name as a plain string; it serves both as the command's player argument
     * and inside the expected chat text.
     */
    String name() {
        return player.m_7755_().getString();
    }

    @Test
    void giveUpgradeAppliesOneStepToTheHeldTimer() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ORIGINAL_TIMER.get()));

        // One application of cooldown raises its tier from 0 to 1.
        assertEquals(1, run("/sliders giveupgrade cooldown"));
        assertEquals(1, TimerUpgradeData.getCooldownTier(player.m_21205_()));
        assertTrue(out.contains("[chat] Applied upgrade 'cooldown' to " + name() + "'s timer"), out);

        // Upper case folds to the same id; the player argument names the target.
        assertEquals(1, run("/sliders giveupgrade PORTAL_STABILITY " + name()));
        assertTrue(TimerUpgradeData.hasPortalStabilityUpgrade(player.m_21205_()));
        assertTrue(out.contains("Applied upgrade 'portal_stability'"), out);
    }

    @Test
    void giveUpgradeOnADamagedTimerCutsItsRemainingTime() {
        // A damaged timer with 1000 ticks left is set up directly, with no command involved, so
        // the cut can be measured from a known start.
        ItemStack damaged = new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get());
        damaged.m_41784_().m_128356_("RemainingTime", 1000L);
        player.m_21008_(InteractionHand.MAIN_HAND, damaged);

        // The @s selector targets the player running the command, just as the bare form does.
        assertEquals(1, run("/sliders giveupgrade advanced_crystal_buffer @s"));
        long left = player.m_21205_().m_41784_().m_128454_("RemainingTime");
        // The cut divides by a rolled factor of 2, 3, 4 or 5 with integer division, so 1000
        // becomes 500, 333, 250 or 200; any of the four passes.
        assertTrue(left == 500 || left == 333 || left == 250 || left == 200, "RemainingTime " + left);
    }

    @Test
    void giveUpgradeRefusesAnEmptyHandAndUnknownOrInapplicableUpgrades() {
        // With an empty main hand the check for a held item comes first, so the upgrade name is
        // never looked at.
        assertEquals(0, run("/sliders giveupgrade cooldown"));
        assertTrue(out.contains("[error] Player has nothing in their hand."), out);

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ORIGINAL_TIMER.get()));
        // An unknown upgrade id gets the same message as an inapplicable one, and the cooldown
        // tier stays at 0.
        assertEquals(0, run("/sliders giveupgrade warp_drive"));
        assertTrue(out.contains("[error] Upgrade 'warp_drive' is incompatible or already applied."), out);
        assertEquals(0, TimerUpgradeData.getCooldownTier(player.m_21205_()));

        // The tracker is for Egyptian timers only.
        assertEquals(0, run("/sliders giveupgrade tracker"));
        assertFalse(TimerUpgradeData.hasTrackerUpgrade(player.m_21205_()));
        assertTrue(out.contains("[error] Upgrade 'tracker' is incompatible or already applied."), out);
    }

    @Test
    void giveAllUpgradeMaxesEveryUpgradeTheTimerTakes() {
        // An Egyptian timer is used because it accepts every upgrade checked below, including the
        // tracker.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EGYPTIAN_TIMER.get()));
        // The overheat flag is set beforehand so the test can show that giveallupgrade clears it.
        player.m_21205_().m_41784_().m_128379_("IsOverheated", true);

        assertEquals(1, run("/sliders giveallupgrade"));
        ItemStack held = player.m_21205_();
        // The cooldown reaches tier 3 and the overheat chance can no longer be lowered, which is
        // how "maxed" is checked for these two.
        assertEquals(3, TimerUpgradeData.getCooldownTier(held));
        assertFalse(TimerUpgradeData.canDecreaseOverheatChance(held));
        assertTrue(TimerUpgradeData.hasTrackerUpgrade(held));
        assertTrue(TimerUpgradeData.hasPortalStabilityUpgrade(held));
        assertFalse(held.m_41784_().m_128471_("IsOverheated"));
        // The timer tier ends at the configured MAX_TIER_ACCESSIBLE and not at a fixed number.
        assertEquals((int) SlidersModConfig.MAX_TIER_ACCESSIBLE.get(), DimensionManager.getTimerTier(held));
        assertTrue(out.contains("[chat] Applied all possible upgrades to " + name() + "'s timer"), out);
    }

    @Test
    void giveAllUpgradeRefusesAnEmptyHand() {
        // Even when a player name is given, an empty hand is refused.
        assertEquals(0, run("/sliders giveallupgrade " + name()));
        assertTrue(out.contains("[error] Player has nothing in their hand."), out);
    }
}
