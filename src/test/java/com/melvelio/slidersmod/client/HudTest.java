/*
 * Checks the text drawn in the HUD pass after timer actions. setUp sends a
 * ForceVortexWarningPacket with false and 0 and ticks once, so no test starts from a HUD state
 * left by an earlier one. hud() joins the strings recorded for the last HUD frame with newlines.
 * Tests build timer stacks through NBT tags (IsActive, ConfiguredTime, ActivationTime,
 * ReturnDimension), then swing or use and tick once so the server's reply is drawn before the HUD
 * is read.
 */
package com.melvelio.slidersmod.client;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.network.ForceVortexWarningPacket;
import com.melvelio.slidersmod.network.ModNetworking;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The timer HUD and the force-vortex warning, drawn in the HUD pass after their packets arrive
 * (the 30 s and 15 s warnings: TimerWarningsTest).
 */
class HudTest {

    @BeforeEach
    void setUp() {
        reset();
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player()), new ForceVortexWarningPacket(false, 0));
        tick(1);
    }

    private static String hud() {
        List<String> drawn = mc().standinLastHud().standinDrawnText();
        // The text is joined with newlines, so a regex must use (?s) to let .* cross lines.
        return String.join("\n", drawn);
    }

    @Test
    void damagedTimerSwingOutsideItsWindowShowsTheRemainingTime() {
        ItemStack held = hold(ModItems.ORIGINAL_TIMER_DAMAGED.get());
        OriginalTimerDamagedItem.initializeDamagedTimer(held, player().m_9236_());
        swing();
        tick(1);
        // Two digits per field, with the hours part optional: both "Remaining: 01h 02m 03s" and
        // "Remaining: 02m 03s" match.
        assertTrue(hud().matches("(?s).*Remaining: (\\d\\dh )?\\d\\dm \\d\\ds.*"), "the server answered the swing with ShowTimerHudPacket: " + hud());
    }

    @Test
    void offhandIndicatorForAnActiveTimer() {
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        CompoundTag tag = timer.m_41784_();
        tag.m_128379_("IsActive", true);
        tag.m_128356_("ConfiguredTime", 120L);
        // ActivationTime is taken from the player's own level, so the 120 configured counts from
        // this moment.
        tag.m_128356_("ActivationTime", player().m_9236_().m_46467_());
        player().m_21008_(InteractionHand.OFF_HAND, timer);
        tick(1);
        // Only the off-hand holds a timer at this point.
        assertTrue(hud().contains("[Off-hand]"), hud());

        // hidden while a screen is open
        hold(ModItems.ORIGINAL_TIMER.get());
        // The main-hand timer is used on client and server in turn, and the check after one tick
        // relies on that leaving a screen open.
        use();
        tick(1);
        assertFalse(hud().contains("[Off-hand]"), hud());
    }

    @Test
    void forcingAVortexAwayFromOriginWarnsThenCancels() {
        ItemStack held = hold(ModItems.ORIGINAL_TIMER.get());
        CompoundTag tag = held.m_41784_();
        tag.m_128356_("ConfiguredTime", 60L);
        tag.m_128379_("IsActive", true);
        tag.m_128356_("ActivationTime", player().m_9236_().m_46467_());
        // With this ReturnDimension set, the swing is expected to warn instead of forcing the
        // vortex at once.
        tag.m_128359_("ReturnDimension", "minecraft:the_nether");
        swing();
        tick(1);
        assertTrue(hud().contains("FORCING VORTEX WILL DAMAGE TIMER!"), hud());
        // The count in the prompt starts at 5.
        assertTrue(hud().contains("LEFT-CLICK AGAIN TO CONFIRM (5...)"), hud());

        // 110 ticks is 5.5 s at the game's 20 ticks per second, past the 5-second countdown, so
        // the cancel message must have been printed by then.
        tick(110);
        assertTrue(output().contains("Force vortex canceled."), output());
        assertFalse(hud().contains("LEFT-CLICK AGAIN TO CONFIRM"), hud());
    }
}
