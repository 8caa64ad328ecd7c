/*
 * Provides a button that shows and cycles the timer's vortex rotation, offered only when the stack
 * has the rotator upgrade. The button is labelled with the stack's current roll in degrees. Each
 * click cycles the roll on the stack, relabels the button from the reread value and sends that
 * value to the server.
 */
package com.melvelio.slidersmod.screen.component;

import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.PortalRollConfigPacket;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class VortexRotationUi {

    private VortexRotationUi() {
    }

    public static boolean shouldShow(ItemStack stack) {
        return TimerUpgradeData.hasVortexRotatorUpgrade(stack);
    }

    public static Button createRotationButton(ItemStack stack, int x, int y, int width) {
        int currentRoll = CustomTimerItem.getPortalRoll(stack);
        return Button.m_253074_(Component.m_237113_(formatRotationLabel(currentRoll)), button -> onButtonClick(stack, button))
                .m_252987_(x, y, width, 20)
                .m_253136_();
    }

    private static String formatRotationLabel(int degrees) {
        return "Vortex rotation: " + degrees + "°";
    }

    private static void onButtonClick(ItemStack stack, Button button) {
        CustomTimerItem.cyclePortalRoll(stack);
        // The roll is read back after cycling instead of being computed here, so the label and the
        // packet match whatever CustomTimerItem stored.
        int newRoll = CustomTimerItem.getPortalRoll(stack);
        button.m_93666_(Component.m_237113_(formatRotationLabel(newRoll)));

        ModNetworking.CHANNEL.sendToServer(new PortalRollConfigPacket(newRoll));
    }
}
