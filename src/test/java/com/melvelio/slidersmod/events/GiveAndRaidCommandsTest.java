/*
 * Checks the give and raid subcommands of /sliders by typing them as the player and reading three
 * things afterwards: the command's result code, where 1 means success and 0 means refusal, the
 * stacks in the player's inventory list, and the captured text in out. Each test starts and ends
 * with an empty inventory. The find helper locates what a command handed out. For forceraid only
 * the refusals are checked here. One of them comes from a console source instead of the player.
 */
package com.melvelio.slidersmod.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.QuantumRelocatorItem;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /sliders givequantumrelocator, /sliders givedamaged, and the refusals of
 * /sliders forceraid (the raid it starts is in RaidVortexTest, which runs the command).
 */
class GiveAndRaidCommandsTest extends HostTestSupport {
    /**
     * Running the cleanup both before and after each test keeps stacks from one test out of the
     * next, since every test works on the same player from HostTestSupport.
     */
    @BeforeEach
    @AfterEach
    void cleanInventory() {
        emptyInventory();
    }

    /**
     * Scans the inventory list in slot order and returns the first stack holding that item, or
     * null when no slot does; a null result is how the refusal tests prove nothing was given.
     */
    ItemStack find(Item item) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() == item) {
                return stack;
            }
        }
        return null;
    }

    @Test
    void giveQuantumRelocatorGivesOneCarryingTheSeed() {
        // The seed is passed as eight digits with a leading zero, and it must come back as the
        // same string, so it is kept as text rather than as a number.
        assertEquals(1, run("/sliders givequantumrelocator 01234567"));
        ItemStack relocator = find(ModItems.QUANTUM_RELOCATOR.get());
        assertNotNull(relocator);
        assertEquals("01234567", QuantumRelocatorItem.getEncodedSeed(relocator));
        assertTrue(out.contains("[chat] Quantum Relocator actif avec seed 01234567"), out);
    }

    @Test
    void giveQuantumRelocatorNeedsAnEightDigitSeedAndRoom() {
        // Seven digits is one short of the eight required, so the command returns 0 and gives no
        // relocator.
        assertEquals(0, run("/sliders givequantumrelocator 1234567"));
        assertTrue(out.contains("[error] Le seed doit être composé de 8 chiffres."), out);
        assertNull(find(ModItems.QUANTUM_RELOCATOR.get()));

        Inventory inv = player.m_150109_();
        // Filling every slot of the list with f_42415_ stacks leaves no room, so the command must
        // refuse even though the seed is valid.
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            inv.f_35974_.set(i, new ItemStack(Items.f_42415_));
        }
        // Here the target player is named explicitly, and the error message repeats that name.
        assertEquals(0, run("/sliders givequantumrelocator 12345678 " + player.m_7755_().getString()));
        assertTrue(out.contains("[error] L'inventaire de " + player.m_7755_().getString() + " est plein."), out);
    }

    @Test
    void giveDamagedGivesTheNamedTimerWithTheRequestedTime() {
        long now = player.m_9236_().m_46467_();
        assertEquals(1, run("/sliders givedamaged logan 50"));
        ItemStack timer = find(ModItems.LOGAN_TIMER_DAMAGED.get());
        assertNotNull(timer);
        // 50 seconds is stored in ticks: 50 × 20 = 1000.
        assertEquals(1000L, timer.m_41784_().m_128454_("RemainingTime"));
        // The activation time is the world time read just before the command ran, so the countdown
        // starts at the moment of giving.
        assertEquals(now, timer.m_41784_().m_128454_("ActivationTime"));
        assertFalse(timer.m_41784_().m_128471_("VortexOpened"));
        assertTrue(out.contains("Given Logan damaged timer with §6" + 50 + "s§a remaining!"), out);

        // The bare form gives a damaged Original timer with a random duration.
        assertEquals(1, run("/sliders givedamaged"));
        ItemStack original = find(ModItems.ORIGINAL_TIMER_DAMAGED.get());
        assertNotNull(original);
        assertTrue(original.m_41784_().m_128454_("RemainingTime") > 0);
    }

    @Test
    void giveDamagedRejectsBadSecondsAndUnknownTimers() {
        // Zero seconds is refused, and so is leaving the seconds out after a timer name.
        assertEquals(0, run("/sliders givedamaged logan 0"));
        assertEquals(0, run("/sliders givedamaged logan"));
        assertTrue(out.contains("[error]"), out);
        // A name that is not a known timer is refused with its own message, and no Logan timer
        // appears from any of the three attempts.
        assertEquals(0, run("/sliders givedamaged chrono 30"));
        assertTrue(out.contains("[error] Timer endommag  inconnu."), out);
        assertNull(find(ModItems.LOGAN_TIMER_DAMAGED.get()));
    }

    @Test
    void forceRaidRejectsUnknownThemesAndTimersAndTheConsole() {
        // The theme is checked first, so an unknown theme fails before any timer argument is read.
        assertEquals(0, run("/sliders forceraid dragon"));
        assertTrue(out.contains("[error] Theme inconnu : dragon"), out);
        assertEquals(0, run("/sliders forceraid villager sundial"));
        assertTrue(out.contains("[error] Timer inconnu : sundial"), out);

        // This goes through the server's command dispatcher with a console source instead of the
        // player's run helper; capture returns the result code and fills out.
        int result = capture(() -> host.server().standinCommands().standinRun(CommandSourceStack.standinConsole(host.server()), "sliders forceraid villager"));
        assertEquals(0, result);
        assertTrue(out.contains("[error] A player is required to run this command here"), out);
    }

    @Test
    void giveDamagedWithAFullInventoryGivesNothingAndSaysSo() {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            inv.f_35974_.set(i, new ItemStack(Items.f_42415_));
        }
        // Both the named and the bare form report a full inventory in their message and return 0
        // rather than dropping the timer.
        assertEquals(0, run("/sliders givedamaged logan 50"));
        assertTrue(out.contains("Inventory full, Logan damaged timer not given."), out);
        assertEquals(0, run("/sliders givedamaged"));
        assertTrue(out.contains("Inventory full, Original damaged timer not given."), out);
    }
}
