package com.melvelio.slidersmod.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** An active timer warns at 30 s and at 15 s left (sound + HUD packet shown by the client). */
class TimerWarningsTest extends SlideTestSupport {
    private static String hud() {
        List<String> text = Minecraft.m_91087_().standinLastHud().standinDrawnText();
        return String.join("\n", text);
    }

    @Test
    void activeTimerShowsThe30And15SecondWarnings() {
        openVortex(timerInHand(40));
        // Activated at the swing: 30 s are left 10 s later, 14 s are left 26 s later.
        host.tick(11 * 20);
        assertTrue(hud().contains("30 SECONDS LEFT!"), hud());
        host.tick(16 * 20);
        assertTrue(hud().contains("15 SECONDS LEFT!"), hud());
    }
}
