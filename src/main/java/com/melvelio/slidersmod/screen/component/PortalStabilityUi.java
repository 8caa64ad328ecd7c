/*
 * Builds the screen controls for the timer's two portal durations. shouldShow hides them unless
 * the stack has the stability upgrade and is not damaged. Each factory creates a DurationSlider
 * set from TimerUpgradeData's tick range and the stack's stored value. The slider maps its 0–1
 * position to ticks rounded to whole seconds and captions itself in seconds. On applying, it
 * writes both durations to the stack and sends them to the server in one
 * PortalStabilityConfigPacket, changing only the one it edits.
 */
package com.melvelio.slidersmod.screen.component;

import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.PortalStabilityConfigPacket;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class PortalStabilityUi {

    private PortalStabilityUi() {
    }

    /**
     * Both conditions must hold, so a damaged timer hides the sliders even when it has the
     * upgrade.
     */
    public static boolean shouldShow(ItemStack stack) {
        return TimerUpgradeData.hasPortalStabilityUpgrade(stack) && !TimerUpgradeData.isDamagedTimer(stack);
    }

    public static AbstractSliderButton createPortalSlider(ItemStack stack, int x, int y, int width) {
        int minTicks = TimerUpgradeData.getMinPortalDurationTicks();
        int maxTicks = TimerUpgradeData.getMaxPortalDurationTicks();
        int currentTicks = TimerUpgradeData.getPortalDurationTicks(stack);
        // The final true marks this slider as editing the portal duration; the return factory
        // passes false.
        return new DurationSlider(stack, x, y, width, "Portal window", minTicks, maxTicks, currentTicks, true);
    }

    public static AbstractSliderButton createReturnSlider(ItemStack stack, int x, int y, int width) {
        int minTicks = TimerUpgradeData.getMinReturnDurationTicks();
        int maxTicks = TimerUpgradeData.getMaxReturnDurationTicks();
        int currentTicks = TimerUpgradeData.getReturnPortalDurationTicks(stack);
        return new DurationSlider(stack, x, y, width, "Return window", minTicks, maxTicks, currentTicks, false);
    }

    private static class DurationSlider extends AbstractSliderButton {
        private final ItemStack timerStack;
        private final String label;
        private final int minTicks;
        private final int maxTicks;
        private final boolean isPortalDuration; // true = portal, false = return portal

        DurationSlider(ItemStack stack, int x, int y, int width, String label, int minTicks, int maxTicks, int currentTicks, boolean isPortalDuration) {
            // The slider is 20 pixels tall and starts at the stack's stored duration, converted to
            // a 0–1 fraction.
            super(x, y, width, 20, Component.m_237113_(label), ticksToSliderValue(currentTicks, minTicks, maxTicks));
            this.timerStack = stack;
            this.label = label;
            this.minTicks = minTicks;
            this.maxTicks = maxTicks;
            this.isPortalDuration = isPortalDuration;
            // Replaces the bare label given to the superclass with the seconds caption, so the
            // caption is correct before any drag.
            this.m_5695_();
        }

        private static double ticksToSliderValue(int ticks, int minTicks, int maxTicks) {
            // An empty or inverted range would divide by zero, so the slider is pinned to the left
            // end. Otherwise, with min 200 and max 1200, 700 ticks gives 0.5, and stored values
            // outside the range are clamped to 0 or 1.
            if (maxTicks <= minTicks) {
                return 0.0D;
            }
            return Mth.m_14008_((double) (ticks - minTicks) / (double) (maxTicks - minTicks), 0.0D, 1.0D);
        }

        private int sliderValueToTicks() {
            // Example: with min 100, max 600 and position 0.5 this gives 350 ticks; 350/20 = 17.5
            // rounds to 18, so the method returns 360 ticks.
            int ticks = (int) Math.round(minTicks + this.f_93577_ * (maxTicks - minTicks));
            // Round to nearest full second (20 ticks)
            return Math.round(ticks / 20.0F) * 20;
        }

        private int getSeconds() {
            // Shows at least 1s even when the rounded duration is 0 ticks.
            return Math.max(1, sliderValueToTicks() / 20);
        }

        @Override
        protected void m_5695_() {
            this.m_93666_(Component.m_237113_(label + ": " + getSeconds() + "s"));
        }

        @Override
        protected void m_5697_() {
            // Without the upgrade nothing is stored or sent, although the caption still follows
            // the slider.
            if (!TimerUpgradeData.hasPortalStabilityUpgrade(timerStack)) {
                return;
            }
            int newTicks = sliderValueToTicks();

            // Get current portal and return durations, update only the one we're editing
            int portalTicks = isPortalDuration ? newTicks : TimerUpgradeData.getPortalDurationTicks(timerStack);
            // The other duration is reread from the stack, so the pair that is saved and sent
            // keeps it unchanged.
            int returnTicks = isPortalDuration ? TimerUpgradeData.getReturnPortalDurationTicks(timerStack) : newTicks;

            TimerUpgradeData.setPortalDurations(timerStack, portalTicks, returnTicks);
            // The stack is updated on the client first, then the server receives the same pair.
            ModNetworking.CHANNEL.sendToServer(new PortalStabilityConfigPacket(portalTicks, returnTicks));
        }
    }
}
