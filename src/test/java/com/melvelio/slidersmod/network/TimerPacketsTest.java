package com.melvelio.slidersmod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The client-to-server packets of the timers, sent the way the client sends them
 * (ModNetworking.CHANNEL.sendToServer): the swing, then the server-side rules and refusals of the
 * rotation and config packets that the screens (tested through their buttons) cannot reach.
 */
class TimerPacketsTest extends HostTestSupport {
    @BeforeEach
    @AfterEach
    void cleanInventory() {
        emptyInventory();
    }

    ItemStack hold(ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player.m_21205_();
    }

    void send(Object packet) {
        capture(() -> ModNetworking.CHANNEL.sendToServer(packet));
    }

    /**
     * A swing opens its vortex 20 ticks later, next to where the other tests stand: let it open
     * (with empty hands, so the ticks award nothing), then discard what the swing added to the level.
     */
    void settleSwing(List<Entity> before) {
        emptyInventory();
        capture(() -> host.tick(21));
        for (Entity e : player.m_9236_().standinEntities()) {
            if (!before.contains(e) && !(e instanceof Player)) {
                e.m_146870_();
            }
        }
    }

    @Test
    void leftClickingTheAirWithATimerRunsTheSwingOnTheServer() {
        List<Entity> before = player.m_9236_().standinEntities();
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        OriginalTimerItem.setConfiguredTime(timer, 60);
        hold(timer);

        capture(() -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(Minecraft.m_91087_().f_91074_)));

        ItemStack held = player.m_21205_();
        assertTrue(held.m_41784_().m_128471_("IsActive"), out);
        assertEquals(player.m_9236_().m_46467_(), held.m_41784_().m_128454_("ActivationTime"));
        assertTrue(held.m_41784_().m_128441_("VortexX"));
        assertTrue(out.contains("Vortex opening..."), out);
        settleSwing(before);
    }

    @Test
    void aSwingWithoutATimerInEitherHandDoesNothing() {
        List<Entity> before = player.m_9236_().standinEntities();
        ItemStack offhandTimer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        OriginalTimerItem.setConfiguredTime(offhandTimer, 60);
        player.m_150109_().f_35976_.set(0, offhandTimer);

        // The client only sends for a timer in the main hand.
        capture(() -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(Minecraft.m_91087_().f_91074_)));
        assertFalse(player.m_21206_().m_41784_().m_128471_("IsActive"));
        assertEquals("", out);

        // The server looks in both hands, so a swing packet reaches the offhand timer...
        send(new TimerSwingPacket());
        assertTrue(player.m_21206_().m_41784_().m_128471_("IsActive"), out);
        settleSwing(before);

        // ...and with no timer in either hand it does nothing.
        player.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
        send(new TimerSwingPacket());
        assertEquals("", out);
    }

    @Test
    void portalRollPacketTurnsTheFirstTimerFoundInTheInventory() {
        // Not held: the packet finds it in the inventory, and wraps and snaps the roll (400 gives 30).
        player.m_150109_().f_35974_.set(5, new ItemStack(ModItems.EGYPTIAN_TIMER.get()));
        send(new PortalRollConfigPacket(400));
        assertEquals(30, CustomTimerItem.getPortalRoll(player.m_150109_().f_35974_.get(5)));
    }

    @Test
    void stabilityAndRollPacketsIgnoreATimerThatDoesNotQualify() {
        hold(new ItemStack(ModItems.LOGAN_TIMER.get()));
        int before = TimerUpgradeData.getPortalDurationTicks(player.m_21205_());
        send(new PortalStabilityConfigPacket(before + 200, 300));
        assertEquals(before, TimerUpgradeData.getPortalDurationTicks(player.m_21205_()));
        assertEquals("", out);

        hold(new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get()));
        send(new PortalRollConfigPacket(90));
        assertEquals(0, CustomTimerItem.getPortalRoll(player.m_21205_()));
        assertEquals("", out);
    }

    // The config packets (the screens send them with values they checked)

    @Test
    void timerConfigPacketKeepsTheDurationBetween30sAndTheTimersMaximum() {
        hold(new ItemStack(ModItems.CUSTOM_TIMER.get()));
        send(new TimerConfigPacket(5));
        assertEquals(30, player.m_21205_().m_41784_().m_128454_("ConfiguredTime"));
        send(new TimerConfigPacket(1_000_000));
        assertEquals(TimerUpgradeData.getMaxConfiguredSeconds(player.m_21205_()), player.m_21205_().m_41784_().m_128454_("ConfiguredTime"));
    }

    @Test
    void configPacketsLeaveATimerOfAnotherKindAlone() {
        hold(new ItemStack(ModItems.EXODUS_TIMER.get()));
        send(new TimerConfigPacket(120));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredTime"));
        assertEquals("", out);

        hold(new ItemStack(ModItems.LOGAN_TIMER.get()));
        send(new UpgradedLoganTimerConfigPacket(1500, -2500, 300));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredX"));
        assertEquals("", out);

        hold(new ItemStack(ModItems.EGYPTIAN_TIMER_DAMAGED.get()));
        send(new EgyptianTimerConfigPacket(400));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredTime"));

        hold(new ItemStack(ModItems.EGYPTIAN_TIMER.get()));
        send(new DamagedEgyptianTrackingModePacket(1));
        assertFalse(player.m_21205_().m_41784_().m_128441_("TrackingMode"));

        hold(new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get()));
        send(new DamagedUpgradedLoganCoordsPacket(-320, 640));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredX"));
    }

    @Test
    void exodusConfigPacketRefusesABadSeed() {
        hold(new ItemStack(ModItems.EXODUS_TIMER.get()));
        send(new ExodusTimerConfigPacket("1234", 200));
        assertTrue(out.contains("§cInvalid seed format! Must be 8 digits."), out);
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredTime"));

        send(new ExodusTimerConfigPacket("99999999", 200));
        assertTrue(out.contains("§cDimension seed not found!"), out);
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredTime"));
    }
}
