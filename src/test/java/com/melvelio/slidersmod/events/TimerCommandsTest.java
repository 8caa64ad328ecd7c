/*
 * Checks /resettimer, /listseeds and /sliders unlockallslots, each typed by the player. The reset
 * looks through the whole inventory list for an intact timer. The other two commands act only on
 * the main-hand stack. Every test reads the effect back from the stacks and from the captured
 * output. The inventory is emptied before and after each test.
 */
package com.melvelio.slidersmod.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import com.melvelio.slidersmod.util.TimerUpgradeSlots;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /resettimer, /listseeds, /sliders unlockallslots, typed by the player. */
class TimerCommandsTest extends HostTestSupport {
    /**
     * Emptied on both sides of every test because each test writes directly into fixed inventory
     * slots.
     */
    @BeforeEach
    @AfterEach
    void cleanInventory() {
        emptyInventory();
    }

    @Test
    void resetTimerResetsTheFirstIntactTimerInTheInventory() {
        // The timer is put in slot 7 and not held, so the reset has to search the inventory list
        // rather than only read the hand.
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        timer.m_41784_().m_128379_("IsActive", true);
        timer.m_41784_().m_128356_("ActivationTime", 1234L);
        timer.m_41784_().m_128359_("ReturnDimension", "minecraft:overworld");
        timer.m_41784_().m_128347_("ReturnX", 5.0);
        // A cooldown is running: its overheat ends with the reset.
        timer.m_41784_().m_128379_("IsOverheated", true);
        timer.m_41784_().m_128379_("IsCooldownOverheat", true);
        // The cooldown end time is set to Long.MAX_VALUE, so the overheat could never lift on its
        // own during the test; only the reset can clear it.
        timer.m_41784_().m_128356_("CooldownEndTime", Long.MAX_VALUE);
        player.m_150109_().f_35974_.set(7, timer);

        assertEquals(1, run("/resettimer"));
        ItemStack held = player.m_150109_().f_35974_.get(7);
        assertFalse(held.m_41784_().m_128471_("IsActive"));
        // The activation, return and cooldown values must be gone from the tag altogether, not
        // just set to false.
        assertFalse(held.m_41784_().m_128441_("ActivationTime"));
        assertFalse(held.m_41784_().m_128441_("ReturnDimension"));
        assertFalse(held.m_41784_().m_128441_("ReturnX"));
        assertFalse(held.m_41784_().m_128471_("IsOverheated"));
        assertFalse(held.m_41784_().m_128441_("CooldownEndTime"));
        assertTrue(out.contains("Timer forcefully reset!"), out);
    }

    @Test
    void resetTimerWithoutAnIntactTimerSaysSo() {
        // Only a damaged timer is present, so the command finds no intact timer and returns 0.
        ItemStack damaged = new ItemStack(ModItems.ORIGINAL_TIMER_DAMAGED.get());
        damaged.m_41784_().m_128379_("IsActive", true);
        player.m_150109_().f_35974_.set(0, damaged);

        // The command also runs when typed without its leading slash.
        assertEquals(0, run("resettimer"));
        assertTrue(out.contains("No non-damaged timer found in inventory!"), out);
        // The damaged timer keeps its active flag, which shows that the reset never touched it.
        assertTrue(player.m_150109_().f_35974_.get(0).m_41784_().m_128471_("IsActive"));
    }

    @Test
    void listSeedsListsTheHeldAnchorTimersSeedsSorted() {
        ItemStack exodus = new ItemStack(ModItems.EXODUS_TIMER.get());
        // A fresh Exodus timer has no seed slot; a seed slot is added first so the two seeds can
        // be stored.
        TimerUpgradeData.increaseSeedSlots(exodus);
        // The seeds are stored in descending order, so the ascending order in the output proves
        // the list was sorted.
        ExodusTimerItem.addStoredSeed(exodus, "87654321");
        ExodusTimerItem.addStoredSeed(exodus, "12345678");
        player.m_21008_(InteractionHand.MAIN_HAND, exodus);

        assertEquals(1, run("/listseeds"));
        assertTrue(out.contains("Stored seeds (2):"), out);
        // Each seed appears as its own "- " line, and the smaller one must come before the larger.
        int first = out.indexOf("- 12345678");
        int second = out.indexOf("- 87654321");
        assertTrue(first >= 0 && second > first, out);
    }

    @Test
    void listSeedsWithoutAnAnchorTimerAsksForOne() {
        // This timer has no seed slot, so the command refuses even though an Exodus timer is held.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EXODUS_TIMER.get()));

        assertEquals(0, run("/listseeds"));
        assertTrue(out.contains("Hold a timer with a seed slot to list its seeds!"), out);
    }

    @Test
    void unlockAllSlotsFillsEveryCategoryOfTheHeldTimer() {
        ItemStack timer = new ItemStack(ModItems.LOGAN_TIMER.get());
        player.m_21008_(InteractionHand.MAIN_HAND, timer);

        assertEquals(1, run("/sliders unlockallslots"));
        ItemStack held = player.m_21205_();
        // Categories 0 to 4 each reach 5 slots, while category 5 reaches only 1.
        for (int category = 0; category < 5; category++) {
            assertEquals(5, TimerUpgradeSlots.getSlotCount(held, category), "category " + category);
        }
        assertEquals(1, TimerUpgradeSlots.getSlotCount(held, 5));
        assertTrue(out.contains("Successfully unlocked"), out);
        // The reported total and maximum come from TimerUpgradeSlots itself, so the check follows
        // whatever limits that class sets.
        assertTrue(out.contains("Total slots: " + TimerUpgradeSlots.getTotalSlots(held) + "/" + TimerUpgradeSlots.getMaxTotalSlots()), out);

        // A second run finds nothing left to unlock but still succeeds.
        assertEquals(1, run("/sliders unlockallslots"));
        assertTrue(out.contains("All slots are already unlocked!"), out);
    }

    @Test
    void unlockAllSlotsNeedsATimerInTheMainHand() {
        // The two refusals are told apart: an empty main hand, then a held item that is not a
        // timer.
        assertEquals(0, run("/sliders unlockallslots"));
        assertTrue(out.contains("[error] You must be holding a timer in your main hand"), out);

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_));
        assertEquals(0, run("/sliders unlockallslots"));
        assertTrue(out.contains("[error] The item you're holding is not a timer"), out);
    }
}
