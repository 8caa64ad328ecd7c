/*
 * Opens each timer's configuration screen by holding the timer and right-clicking, then fills the
 * edit boxes in order and presses the confirm button. After one tick it reads the configured
 * values back from the held timer and the chat output. Rejected input must leave the same screen
 * object open with a message, and the stored value unchanged. Boxes are addressed by index, so
 * each value list mirrors the box order: hours, minutes and seconds on the Logan and Exodus
 * screens, X and Z before the time on the upgraded Logan screens, and minutes and seconds in the
 * last two boxes of the original screen.
 */
package com.melvelio.slidersmod.screen;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Right-click with a timer opens its configuration screen; typing a duration and
 * pressing the confirm button sends the packet and the held timer takes the new value; a harmless
 * mistake shows its message and leaves the screen open.
 */
class TimerConfigScreensTest {

    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * Asserts only that some screen opened; each caller checks the screen's class itself.
     */
    private static Screen openWith(Item item) {
        hold(item);
        use();
        Screen screen = screen();
        assertNotNull(screen, "right-click opened no screen");
        return screen;
    }

    /**
     * Types values[i] into edit box i and fails if any box refuses; an empty string is typed too,
     * which is how a field is left blank.
     */
    private static void typeAll(Screen screen, String... values) {
        for (int i = 0; i < values.length; i++) {
            assertTrue(screen.standinType(i, values[i]), "edit box " + i + " refused typing");
        }
    }

    @Test
    void originalAndCustomTimersConfiguredThroughTheirScreen() {
        for (Item item : new Item[]{ModItems.ORIGINAL_TIMER.get(), ModItems.CUSTOM_TIMER.get()}) {
            reset();
            Screen screen = openWith(item);
            assertInstanceOf(TimerConfigScreen.class, screen);
            assertTrue(screen.standinDescribe().contains("Timer Configuration"));

            // 1 minute 30 seconds is stored as 90 under ConfiguredTime and printed as 01m 30s.
            typeAll(screen, "00", "00", "01", "30");
            assertTrue(screen.standinClick("Confirm"));
            tick(1);

            assertNull(screen(), "confirm closes the screen");
            assertEquals(90L, player().m_21205_().m_41784_().m_128454_("ConfiguredTime"), item.toString());
            assertTrue(output().contains("Timer configured: 01m 30s"), output());
        }
    }

    @Test
    void originalTimerScreenRejectsBadInput() {
        ItemStack held = hold(ModItems.ORIGINAL_TIMER.get());
        // The configured time before any input, used to show that both refusals left it unchanged.
        long before = OriginalTimerItem.getConfiguredTime(held);
        use();
        Screen screen = screen();

        // 0x in the minutes box is not a number, so the invalid-input message appears and the
        // screen stays open.
        typeAll(screen, "00", "00", "0x", "10");
        screen.standinClick("Confirm");
        tick(1);
        assertTrue(output().contains("Invalid input! Please enter valid numbers."), output());
        assertSame(screen, screen(), "the screen stays open");

        // 10 seconds parses but falls below the 30-second minimum, giving the duration message and
        // no change.
        typeAll(screen, "00", "00", "00", "10");
        screen.standinClick("Confirm");
        tick(1);
        assertTrue(output().contains("Invalid duration! Must be between 30s and"), output());
        assertSame(screen, screen());
        assertEquals(before, OriginalTimerItem.getConfiguredTime(player().m_21205_()));

        // Cancel closes the screen without needing a tick.
        screen.standinClick("Cancel");
        assertNull(screen());
    }

    @Test
    void loganTimerConfiguredAndChecked() {
        Screen screen = openWith(ModItems.LOGAN_TIMER.get());
        assertInstanceOf(LoganTimerConfigScreen.class, screen);

        // Five seconds is out of range for the Logan timer; only the start of the message, Entre,
        // is checked.
        typeAll(screen, "00", "00", "05");
        screen.standinClick("Confirm");
        tick(1);
        assertTrue(output().contains("Entre "), "out-of-range duration is refused: " + output());
        assertSame(screen, screen());

        // 2 minutes 5 seconds is 125 seconds, which is accepted.
        typeAll(screen, "00", "02", "05");
        screen.standinClick("Confirm");
        tick(1);
        assertNull(screen());
        assertEquals(125L, LoganTimerItem.getConfiguredTime(player().m_21205_()));
    }

    @Test
    void upgradedLoganTimersTakeCoordinatesAndDuration() {
        Item[] tiers = {ModItems.UPGRADED_LOGAN_TIMER_TIER1.get(), ModItems.UPGRADED_LOGAN_TIMER_TIER2.get(),
                ModItems.UPGRADED_LOGAN_TIMER_TIER3.get()};
        for (int t = 0; t < tiers.length; t++) {
            reset();
            Screen screen = openWith(tiers[t]);
            // The screen's class name must start with the tier's name, tier t+1 for index t.
            assertTrue(screen.getClass().getSimpleName().startsWith("UpgradedLoganTimerTier" + (t + 1)),
                    screen.getClass().getName());

            // X left blank: refused on the client
            typeAll(screen, "", "200", "00", "01", "00");
            screen.standinClick("Confirm");
            tick(1);
            assertTrue(output().contains("Both X and Z coordinates are required!"), output());
            assertSame(screen, screen());

            // A negative Z is accepted, and 00, 01, 00 is one minute, stored as 60.
            typeAll(screen, "1500", "-2500", "00", "01", "00");
            screen.standinClick("Confirm");
            tick(1);
            assertNull(screen(), "tier " + (t + 1) + " confirm closes the screen");
            ItemStack held = player().m_21205_();
            // Each tier has its own static getters, so the index picks which class reads the held
            // stack.
            long x = t == 0 ? UpgradedLoganTimerTier1Item.getConfiguredX(held)
                    : t == 1 ? UpgradedLoganTimerTier2Item.getConfiguredX(held) : UpgradedLoganTimerTier3Item.getConfiguredX(held);
            long z = t == 0 ? UpgradedLoganTimerTier1Item.getConfiguredZ(held)
                    : t == 1 ? UpgradedLoganTimerTier2Item.getConfiguredZ(held) : UpgradedLoganTimerTier3Item.getConfiguredZ(held);
            long time = t == 0 ? UpgradedLoganTimerTier1Item.getConfiguredTime(held)
                    : t == 1 ? UpgradedLoganTimerTier2Item.getConfiguredTime(held) : UpgradedLoganTimerTier3Item.getConfiguredTime(held);
            assertEquals(1500L, x);
            assertEquals(-2500L, z);
            assertEquals(60L, time);
            assertTrue(output().contains("Timer configured: X=1500, Z=-2500"), output());
        }
    }

    @Test
    void exodusTimerRandomModeAndTimeCheck() {
        Screen screen = openWith(ModItems.EXODUS_TIMER.get());
        assertInstanceOf(ExodusTimerConfigScreen.class, screen);

        // A zero total is refused because the minimum is one second.
        typeAll(screen, "00", "00", "00");
        screen.standinClick("Confirm");
        tick(1);
        assertTrue(output().contains("Time must be at least 1 second!"), output());
        assertSame(screen, screen());

        // 3 minutes is 180 seconds; with no seed typed, the output reports the random dimension
        // mode.
        typeAll(screen, "00", "03", "00");
        screen.standinClick("Confirm");
        tick(1);
        assertNull(screen());
        assertEquals(180L, ExodusTimerItem.getConfiguredTime(player().m_21205_()));
        assertTrue(output().contains("Timer configured!"), output());
        assertTrue(output().contains("Mode: Random Dimension"), "no seed typed: " + output());
    }

    @Test
    void egyptianTimerConfiguredAndChecked() {
        Screen screen = openWith(ModItems.EGYPTIAN_TIMER.get());
        assertInstanceOf(EgyptianTimerConfigScreen.class, screen);
        // The Track Vortex button is described even without the tracker upgrade.
        assertTrue(screen.standinDescribe().contains("Track Vortex"));

        typeAll(screen, "00", "00", "00");
        // Random Slide acts as the confirm button, and a zero duration gets the set-a-duration
        // message.
        screen.standinClick("Random Slide");
        tick(1);
        assertTrue(output().contains("Please set a duration!"), output());
        assertSame(screen, screen());

        // 4 minutes is stored as 240 seconds.
        typeAll(screen, "00", "04", "00");
        screen.standinClick("Random Slide");
        tick(1);
        assertNull(screen());
        assertEquals(240L, EgyptianTimerItem.getConfiguredTime(player().m_21205_()));
        assertTrue(output().contains("Egyptian Timer configured"), output());
    }

    @Test
    void egyptianTrackButtonNeedsTheUpgradeThenStartsTracking() {
        Screen screen = openWith(ModItems.EGYPTIAN_TIMER.get());
        // Without the tracker upgrade the button is shown but inactive: a click does nothing.
        assertFalse(screen.standinClick("Track Vortex"));
        assertSame(screen, screen());

        reset();
        ItemStack held = hold(ModItems.EGYPTIAN_TIMER.get());
        TimerUpgradeData.addTrackerUpgrade(held);
        use();
        screen = screen();
        // All boxes are zero, so the 300 checked below can only come from the default.
        typeAll(screen, "00", "00", "00");
        assertTrue(screen.standinClick("Track Vortex"));
        tick(1);
        assertNull(screen());
        // 0 becomes the 5-minute default, then the tracking request reaches the server
        assertEquals(300L, EgyptianTimerItem.getConfiguredTime(player().m_21205_()));
        assertTrue(output().contains("Searching for vortexes... (5 seconds)"), "the server started tracking: " + output());
    }

    @Test
    void exodusSeedWithASignIsRefusedOnTheScreen() {
        TimerUpgradeData.addSeedUpgrade(hold(ModItems.EXODUS_TIMER.get()));
        use();
        Screen screen = screen();
        // typeAll fills a fourth box, the seed box here; +1234567 is refused for its sign before
        // anything is sent.
        typeAll(screen, "00", "03", "00", "+1234567");
        screen.standinClick("Confirm");
        tick(1);
        assertTrue(output().contains("Seed must contain only numbers!"), output());
        assertSame(screen, screen(), "nothing was sent: the screen stays open");
    }
}
