/*
 * Draws two separate client HUD elements after the GUI overlay renders: a timed banner in the
 * centre and an off-hand timer readout. displayTimeRemaining overwrites the banner's three static
 * fields and stamps a wall-clock expiry, so a later call replaces an earlier banner. The off-hand
 * readout keeps no state; it recomputes remaining time from the held stack on every frame, for the
 * two item kinds ClassicTimerHelper recognises. formatTime produces the time text for both.
 */
package com.melvelio.slidersmod.client.hud;

import com.melvelio.slidersmod.util.ClassicTimerHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@OnlyIn(Dist.CLIENT)
public class TimerHudOverlay {

    private static String displayText = "";
    /**
     * Starts at 0, so nothing is shown until the first displayTimeRemaining call.
     */
    private static long displayUntilTime = 0;
    private static boolean isWarning = false;

    /**
     * If both flags are true, the 30-second text wins because it is checked first.
     */
    public static void displayTimeRemaining(long timeLeftTicks, boolean is30Sec, boolean is15Sec) {
        // Integer division truncates, e.g. 1239 ticks becomes 61 seconds and "01m 01s".
        long seconds = timeLeftTicks / 20;
        
        if (is30Sec) {
            displayText = "§e  30 SECONDS LEFT!";
            isWarning = true;
        } else if (is15Sec) {
            displayText = "§c  15 SECONDS LEFT!";
            isWarning = true;
        } else {
            displayText = "§7Remaining: " + formatTime(seconds);
            isWarning = false;
        }
        
        Minecraft.m_91087_();
        // The duration is in ticks turned into milliseconds at 50 ms each: 300 gives 15 s for the
        // 15-second warning, 100 gives 5 s otherwise.
        long displayDuration = is15Sec ? 300 : 100; 
        displayUntilTime = System.currentTimeMillis() + (displayDuration * 50); 
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        
        // Both the expiry and a non-empty text are required, so an expired or empty banner is
        // skipped while the off-hand readout below still runs.
        if (System.currentTimeMillis() < displayUntilTime && !displayText.isEmpty()) {
            GuiGraphics graphics = event.getGuiGraphics();
            int screenWidth = mc.m_91268_().m_85445_();
            int screenHeight = mc.m_91268_().m_85446_();
            int x = screenWidth / 2;
            int y = (screenHeight / 2) - 50;

            int textWidth = mc.f_91062_.m_92895_(displayText);
            int padding = 10;
            int bgX = x - (textWidth / 2) - padding;
            int bgY = y - padding;
            int bgWidth = textWidth + (padding * 2);
            int bgHeight = mc.f_91062_.f_92710_ + (padding * 2);
            int bgColor = isWarning ? 0xCC440000 : 0xCC000000;
            graphics.m_280509_(bgX, bgY, bgX + bgWidth, bgY + bgHeight, bgColor);
            int borderColor = isWarning ? 0xFFFF0000 : 0xFF555555;
            graphics.m_280509_(bgX, bgY, bgX + bgWidth, bgY + 2, borderColor);
            graphics.m_280509_(bgX, bgY + bgHeight - 2, bgX + bgWidth, bgY + bgHeight, borderColor);
            graphics.m_280509_(bgX, bgY, bgX + 2, bgY + bgHeight, borderColor);
            graphics.m_280509_(bgX + bgWidth - 2, bgY, bgX + bgWidth, bgY + bgHeight, borderColor);
            graphics.m_280137_(mc.f_91062_, displayText, x, y, 0xFFFFFF);
        }

        // The off-hand readout is drawn only when mc.f_91080_ is null, regardless of the banner.
        if (mc.f_91080_ == null) {
            renderOffHandTimerIndicator(event.getGuiGraphics(), mc);
        }
    }
    
    private static void renderOffHandTimerIndicator(GuiGraphics graphics, Minecraft mc) {
        if (mc.f_91074_ == null) return;
        
        ItemStack offhand = mc.f_91074_.m_21206_();
        if (offhand.m_41619_()) return;

        String timeText;
        long remainingTicks;
        boolean isDamaged;

        if (ClassicTimerHelper.isBaseTimer(offhand)) {
            CompoundTag tag = offhand.m_41783_();
            // A base timer needs a tag with IsActive set; otherwise nothing is drawn.
            if (tag == null || !tag.m_128471_("IsActive")) return;
            long configuredSeconds = tag.m_128454_("ConfiguredTime");
            long activationTime = tag.m_128454_("ActivationTime");
            long currentTime = mc.f_91074_.m_9236_().m_46467_();
            // ConfiguredTime is seconds and is scaled to ticks before the elapsed level time is
            // subtracted, e.g. 60 s activated at 1000 with time now 1400 gives 1200 - 400 = 800
            // ticks, shown as "13s" would be for 260; here 40 s.
            remainingTicks = (configuredSeconds * 20L) - (currentTime - activationTime);
            // Expired or overdue timers hide the readout instead of showing zero.
            if (remainingTicks <= 0) return;
            isDamaged = false;
        } else if (ClassicTimerHelper.isDamagedTimer(offhand)) {
            remainingTicks = ClassicTimerHelper.getDamagedRemainingTime(offhand, mc.f_91074_.m_9236_());
            if (remainingTicks <= 0) return;
            isDamaged = true;
        } else {
            return;
        }

        long seconds = remainingTicks / 20;
        // Red for damaged timers, yellow for base ones.
        String timeColor = isDamaged ? "§c" : "§e";
        timeText = "§6[Off-hand] " + timeColor + formatTime(seconds);
        
        int screenHeight = mc.m_91268_().m_85446_();
        int x = 8;
        // Fixed spot 8 pixels from the left and 65 above the bottom edge.
        int y = screenHeight - 65;
        int width = mc.f_91062_.m_92895_(timeText);
        int padding = 4;

        int bgColor = isDamaged ? 0xCC440000 : 0xCC002244;
        graphics.m_280509_(x - padding, y - padding, x + width + padding, y + mc.f_91062_.f_92710_ + padding, bgColor);
        
        int borderColor = isDamaged ? 0xFFFF4444 : 0xFF4488FF;
        // Only top and bottom 1-pixel lines are drawn; the sides have no border.
        graphics.m_280509_(x - padding, y - padding, x + width + padding, y - padding + 1, borderColor);
        graphics.m_280509_(x - padding, y + mc.f_91062_.f_92710_ + padding - 1, x + width + padding, y + mc.f_91062_.f_92710_ + padding, borderColor);
        
        graphics.m_280488_(mc.f_91062_, timeText, x, y, 0xFFFFFF);
    }

    /**
     * Leading zero units are dropped: 3725 gives "01h 02m 05s", 65 gives "01m 05s", 0 gives "00s".
     */
    private static String formatTime(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, seconds);
        } else {
            return String.format("%02ds", seconds);
        }
    }
}
