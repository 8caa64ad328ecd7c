/*
 * Checks the portal-window sliders and the vortex-rotation button on timer screens. Each test puts
 * a timer in hand, may add an upgrade through TimerUpgradeData, opens the screen with use() and
 * checks its description. Widgets are found by label, so the asserted strings also fix the label
 * texts. Values set on the screen are read back from the held timer after one tick.
 */
package com.melvelio.slidersmod.screen;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The window-stability sliders and the vortex-rotation button inside the timer screens. */
class StabilityAndRotationTest {

    @BeforeEach
    void setUp() {
        reset();
    }

    @Test
    void widgetsOnlyAppearWithTheirUpgradesAndNeverOnADamagedTimer() {
        hold(ModItems.ORIGINAL_TIMER.get());
        use();
        // Without any upgrade, neither widget is described.
        String described = screen().standinDescribe();
        assertFalse(described.contains("Portal window"), described);
        assertFalse(described.contains("Vortex rotation"), described);

        reset();
        ItemStack damaged = hold(ModItems.ORIGINAL_TIMER_DAMAGED.get());
        OriginalTimerDamagedItem.initializeDamagedTimer(damaged, player().m_9236_());
        // The stability upgrade is added to a damaged timer, which opens DamagedTimerScreen, and
        // the portal slider must still be absent there.
        TimerUpgradeData.addPortalStabilityUpgrade(damaged);
        use();
        assertInstanceOf(DamagedTimerScreen.class, screen());
        assertFalse(screen().standinDescribe().contains("Portal window"), screen().standinDescribe());
    }

    @Test
    void stabilitySlidersSetTheWindowsOnTheHeldTimer() {
        ItemStack held = hold(ModItems.ORIGINAL_TIMER.get());
        TimerUpgradeData.addPortalStabilityUpgrade(held);
        use();
        Screen screen = screen();
        assertTrue(screen.standinDescribe().contains("[slider] Portal window:"), screen.standinDescribe());

        // 1.0 and 0.0 are the slider ends, so the portal window goes to its maximum and the return
        // window to its minimum.
        assertTrue(screen.standinSlide("Portal window", 1.0));
        assertTrue(screen.standinSlide("Return window", 0.0));
        tick(1);

        ItemStack timer = player().m_21205_();
        assertEquals(TimerUpgradeData.getMaxPortalDurationTicks(), TimerUpgradeData.getPortalDurationTicks(timer));
        assertEquals(TimerUpgradeData.getMinReturnDurationTicks(), TimerUpgradeData.getReturnPortalDurationTicks(timer));
        // Ticks are divided by 20 to give seconds, so a maximum of 600 ticks would read 30s in
        // both the chat message and the slider label.
        int maxSeconds = TimerUpgradeData.getMaxPortalDurationTicks() / 20;
        assertTrue(output().contains("Window stabilized: " + maxSeconds + "s"), output());
        assertTrue(screen.standinDescribe().contains("Portal window: " + maxSeconds + "s"), screen.standinDescribe());
    }

    @Test
    void rotationButtonStepsThirtyDegrees() {
        ItemStack held = hold(ModItems.CUSTOM_TIMER.get());
        TimerUpgradeData.addVortexRotatorUpgrade(held);
        use();
        Screen screen = screen();
        assertTrue(screen.standinDescribe().contains("Vortex rotation: 0°"), screen.standinDescribe());

        // The button is found by its full current label, angle included.
        assertTrue(screen.standinClick("Vortex rotation: 0°"));
        tick(1);
        // One click moves the stored roll from 0 to 30, and the label follows it.
        assertEquals(30, CustomTimerItem.getPortalRoll(player().m_21205_()));
        assertTrue(output().contains("Portal rotation: 30°"), output());
        assertTrue(screen.standinDescribe().contains("Vortex rotation: 30°"));
    }
}
