/*
 * Opens client-side configuration screens for timer item stacks. Each method builds one screen
 * around the given stack and hands it to the running client through m_91152_, replacing whatever
 * screen is open. The class is marked client-only, so code that also runs on a server must reach
 * these methods only from client-side paths.
 */
package com.melvelio.slidersmod.client;

import com.melvelio.slidersmod.screen.DamagedTimerScreen;
import com.melvelio.slidersmod.screen.EgyptianTimerConfigScreen;
import com.melvelio.slidersmod.screen.ExodusTimerConfigScreen;
import com.melvelio.slidersmod.screen.LoganTimerConfigScreen;
import com.melvelio.slidersmod.screen.TimerConfigScreen;
import com.melvelio.slidersmod.screen.UpgradedLoganTimerTier1ConfigScreen;
import com.melvelio.slidersmod.screen.UpgradedLoganTimerTier2ConfigScreen;
import com.melvelio.slidersmod.screen.UpgradedLoganTimerTier3ConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientScreenOpener {

    /**
     * The private constructor prevents instances; every member is static.
     */
    private ClientScreenOpener() {}

    public static void openTimerConfig(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new TimerConfigScreen(stack));
    }

    public static void openLoganTimerConfig(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new LoganTimerConfigScreen(stack));
    }

    public static void openExodusTimerConfig(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new ExodusTimerConfigScreen(stack));
    }

    public static void openEgyptianTimerConfig(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new EgyptianTimerConfigScreen(stack));
    }

    public static void openUpgradedLoganTier1Config(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new UpgradedLoganTimerTier1ConfigScreen(stack));
    }

    public static void openUpgradedLoganTier2Config(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new UpgradedLoganTimerTier2ConfigScreen(stack));
    }

    public static void openUpgradedLoganTier3Config(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new UpgradedLoganTimerTier3ConfigScreen(stack));
    }

    /**
     * Unlike the other methods, which open configuration screens for specific timer kinds, this
     * one opens the screen for a damaged timer.
     */
    public static void openDamagedTimer(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new DamagedTimerScreen(stack));
    }
}
