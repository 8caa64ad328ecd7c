/*
 * Keeps a client-side warning state and draws it each time the GUI overlay finishes rendering.
 * showWarning and cancelWarning only set two static fields, and the render handler reads them, so
 * whichever call came last decides what appears. While the count is above zero the panel asks for
 * a second left-click and its background flashes. The "Canceled!" line shows only after
 * showWarning is called with zero or less, because cancelWarning hides the panel entirely. Nothing
 * here counts down, so callers must push each new value through showWarning.
 */
package com.melvelio.slidersmod.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@OnlyIn(Dist.CLIENT)
public class ForceVortexWarningHud {
    /**
     * Gates all drawing: while false, the render handler returns before touching the screen.
     */
    private static boolean warningActive = false;
    /**
     * Shown verbatim in the prompt; a value of zero or below switches the second line to the
     * canceled message.
     */
    private static int secondsLeft = 0;

    public static void showWarning(int seconds) {
        warningActive = true;
        secondsLeft = seconds;
    }

    public static void cancelWarning() {
        warningActive = false;
        secondsLeft = 0;
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!warningActive) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();

        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        int centerX = screenWidth / 2;
        // The panel is anchored 80 pixels above the screen's vertical middle.
        int centerY = (screenHeight / 2) - 80;

        String warningText = "\u00a7c  FORCING VORTEX WILL DAMAGE TIMER!";
        String actionText = (secondsLeft > 0)
                ? "\u00a7eLEFT-CLICK AGAIN TO CONFIRM (" + secondsLeft + "...)"
                : "\u00a7aCanceled!";

        int warningWidth = mc.f_91062_.m_92895_(warningText);
        int actionWidth = mc.f_91062_.m_92895_(actionText);
        int maxWidth = Math.max(warningWidth, actionWidth);
        int padding = 15;
        int bgX = centerX - (maxWidth / 2) - padding;
        int bgY = centerY - padding;
        int bgWidth = maxWidth + (padding * 2);
        // Two text lines plus three paddings, e.g. f_92710_ of 9 gives 18 + 45 = 63 pixels.
        int bgHeight = (mc.f_91062_.f_92710_ * 2) + (padding * 3);

        // Background pulses while the confirmation countdown is running
        int alpha = (secondsLeft > 0 && System.currentTimeMillis() % 500 < 250) ? 0xDD : 0xAA;
        // Alpha goes into the top byte over a dark red, so 0xDD gives 0xDD440000; during countdown
        // it alternates every 250 ms on a 500 ms clock.
        int bgColor = (alpha << 24) | 0x440000;

        graphics.m_280509_(bgX, bgY, bgX + bgWidth, bgY + bgHeight, bgColor);
        int borderColor = 0xFFFF0000;
        // Four 3-pixel opaque strips are drawn after the fill so they sit on top of its edges.
        graphics.m_280509_(bgX, bgY, bgX + bgWidth, bgY + 3, borderColor);
        graphics.m_280509_(bgX, bgY + bgHeight - 3, bgX + bgWidth, bgY + bgHeight, borderColor);
        graphics.m_280509_(bgX, bgY, bgX + 3, bgY + bgHeight, borderColor);
        graphics.m_280509_(bgX + bgWidth - 3, bgY, bgX + bgWidth, bgY + bgHeight, borderColor);

        // The x passed is centerX, the same point the background was laid out around.
        graphics.m_280137_(mc.f_91062_, warningText, centerX, centerY, 0xFFFFFF);
        // The second line is offset by f_92710_ plus 5 pixels below the first.
        graphics.m_280137_(mc.f_91062_, actionText, centerX, centerY + mc.f_91062_.f_92710_ + 5, 0xFFFFFF);
    }
}
