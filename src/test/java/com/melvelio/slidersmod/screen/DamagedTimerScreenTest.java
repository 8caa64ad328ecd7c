/*
 * Drives the damaged-timer screen through the static helpers of ClientTestKit. Each test puts a
 * damaged timer in the player's hand and initializes its damaged state on the player's level, then
 * right-clicks with use() and inspects or clicks the screen that opened. Clicks that change stored
 * values are followed by tick(1) before those values are read back from the held timer. The three
 * tests cover the plain Logan timer's close button, the Egyptian tracking modes with and without
 * the tracker upgrade, and the coordinate fields of the tier 2 upgraded Logan timer.
 */
package com.melvelio.slidersmod.screen;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The damaged timer screen (remaining time, Egyptian modes, upgraded Logan coordinates). */
class DamagedTimerScreenTest {

    @BeforeEach
    void setUp() {
        reset();
    }

    @Test
    void showsTheRemainingTimeAndCloses() {
        ItemStack held = hold(ModItems.LOGAN_TIMER_DAMAGED.get());
        // The timer is initialized before use(), so the screen opened from it has damaged state to
        // display.
        LoganTimerDamagedItem.initializeDamagedTimer(held, player().m_9236_());
        use();
        Screen screen = screen();
        assertInstanceOf(DamagedTimerScreen.class, screen);
        String described = screen.standinDescribe();
        assertTrue(described.contains("DAMAGED TIMER"), described);
        // standinClick reports whether the labelled control accepted the click; after Close,
        // screen() returns null.
        assertTrue(screen.standinClick("Close"));
        assertNull(screen());
    }

    @Test
    void egyptianModeButtonsSendTheTrackingMode() {
        ItemStack held = hold(ModItems.EGYPTIAN_TIMER_DAMAGED.get());
        EgyptianTimerDamagedItem.initializeDamagedTimer(held, player().m_9236_());
        use();
        Screen screen = screen();
        assertTrue(screen.standinDescribe().contains("Random jumps"), screen.standinDescribe());
        // Without the tracker upgrade "Track Vortex" is inactive
        assertFalse(screen.standinClick("Track Vortex"));
        // The refused click leaves TrackingMode at 0, the mode whose screen describes random
        // jumps.
        assertEquals(0, player().m_21205_().m_41784_().m_128451_("TrackingMode"));

        // A second fresh setup runs inside the same test, this time with the tracker upgrade added
        // to the stack before the screen opens.
        reset();
        held = hold(ModItems.EGYPTIAN_TIMER_DAMAGED.get());
        EgyptianTimerDamagedItem.initializeDamagedTimer(held, player().m_9236_());
        TimerUpgradeData.addTrackerUpgrade(held);
        use();
        screen = screen();
        assertTrue(screen.standinClick("Track Vortex"));
        // One tick passes before TrackingMode is read, and the mode is then expected to be 1.
        tick(1);
        assertEquals(1, player().m_21205_().m_41784_().m_128451_("TrackingMode"));
        assertTrue(screen().standinDescribe().contains("Track a vortex"), screen().standinDescribe());

        // Back to random jumps: one set of mode buttons, and no Track action.
        assertTrue(screen().standinClick("Random Jump"));
        String described = screen().standinDescribe();
        // Equal indexOf and lastIndexOf values mean the label appears at most once, so switching
        // back did not add a second row of mode buttons.
        assertEquals(described.indexOf("Random Jump"), described.lastIndexOf("Random Jump"), described);
        // The trailing newline matches a button labelled exactly Track, not Track Vortex.
        assertFalse(described.contains("[button] Track\n"), described);
    }

    @Test
    void upgradedLoganCoordinatesAppliedOrRefused() {
        ItemStack held = hold(ModItems.UPGRADED_LOGAN_TIMER_TIER2_DAMAGED.get());
        // The timer starts with X 10 and Z 20, and the refused apply below must leave X at 10.
        UpgradedLoganTimerTier2DamagedItem.initializeDamagedTimer(held, player().m_9236_(), 10, 20);
        use();
        Screen screen = screen();
        assertTrue(screen.standinDescribe().contains("Apply X/Z"), screen.standinDescribe());

        // A lone minus sign is not a number, so Apply reports invalid coordinates; the message is
        // checked without a tick.
        assertTrue(screen.standinType(0, "-"));
        screen.standinClick("Apply X/Z");
        assertTrue(output().contains("Invalid coordinates."), output());
        assertEquals(10, UpgradedLoganTimerTier2DamagedItem.getConfiguredX(player().m_21205_()));

        // Fields 0 and 1 take X and Z, and a negative X is accepted; after the tick the held timer
        // reads back -4200 and 777.
        screen.standinType(0, "-4200");
        screen.standinType(1, "777");
        screen.standinClick("Apply X/Z");
        tick(1);
        assertEquals(-4200, UpgradedLoganTimerTier2DamagedItem.getConfiguredX(player().m_21205_()));
        assertEquals(777, UpgradedLoganTimerTier2DamagedItem.getConfiguredZ(player().m_21205_()));
    }
}
