package com.melvelio.slidersmod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The client-to-server packets of the timers, sent the way the client sends them
 * (ModNetworking.CHANNEL.sendToServer): J09 swing, J19 stability and rotation, and the config
 * packets of J10, J13-J16 and J20, each acting on the held timer.
 */
class TimerPacketsTest {
    static Host host;
    static ServerPlayer player;
    String out;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        player = host.player();
    }

    @BeforeEach
    @AfterEach
    void emptyInventory() {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            inv.f_35974_.set(i, ItemStack.f_41583_);
        }
        inv.f_35976_.set(0, ItemStack.f_41583_);
        inv.f_35977_ = 0;
    }

    ItemStack hold(ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player.m_21205_();
    }

    void send(Object packet) {
        capture(() -> ModNetworking.CHANNEL.sendToServer(packet));
    }

    void capture(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(old);
            out = buf.toString(StandardCharsets.UTF_8);
            old.print(out);
        }
    }

    /**
     * A swing schedules the vortex to appear 20 ticks later; the schedule is dropped and whatever the
     * swing added to the level removed, so later tests do not find a vortex next to the player.
     */
    void undoSwing(List<Entity> before) throws ReflectiveOperationException {
        Field scheduled = OriginalTimerItem.class.getDeclaredField("scheduledSpawns");
        scheduled.setAccessible(true);
        ((Map<?, ?>) scheduled.get(null)).clear();
        for (Entity e : player.m_9236_().standinEntities()) {
            if (!before.contains(e) && !(e instanceof Player)) {
                e.m_146870_();
            }
        }
    }

    // J09

    @Test
    void leftClickingTheAirWithATimerRunsTheSwingOnTheServer() throws ReflectiveOperationException {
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
        undoSwing(before);
    }

    @Test
    void aSwingWithoutATimerInEitherHandDoesNothing() throws ReflectiveOperationException {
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
        undoSwing(before);

        // ...and with no timer in either hand it does nothing.
        player.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
        send(new TimerSwingPacket());
        assertEquals("", out);
    }

    // J19

    @Test
    void portalStabilityPacketSetsTheWindowsOfAStabilizedTimer() {
        ItemStack timer = hold(new ItemStack(ModItems.LOGAN_TIMER.get()));
        TimerUpgradeData.addPortalStabilityUpgrade(timer);
        int portal = Math.max(TimerUpgradeData.getMinPortalDurationTicks(), Math.min(TimerUpgradeData.getMaxPortalDurationTicks(), 400));
        int ret = Math.max(TimerUpgradeData.getMinReturnDurationTicks(), Math.min(TimerUpgradeData.getMaxReturnDurationTicks(), 300));

        send(new PortalStabilityConfigPacket(portal, ret));

        assertEquals(portal, TimerUpgradeData.getPortalDurationTicks(player.m_21205_()));
        assertEquals(ret, TimerUpgradeData.getReturnPortalDurationTicks(player.m_21205_()));
        assertTrue(out.contains("[action bar] Window stabilized: " + portal / 20 + "s / " + ret / 20 + "s"), out);
    }

    @Test
    void portalStabilityPacketIgnoresATimerWithoutTheUpgrade() {
        hold(new ItemStack(ModItems.LOGAN_TIMER.get()));
        int before = TimerUpgradeData.getPortalDurationTicks(player.m_21205_());

        send(new PortalStabilityConfigPacket(before + 200, 300));

        assertEquals(before, TimerUpgradeData.getPortalDurationTicks(player.m_21205_()));
        assertEquals("", out);
    }

    @Test
    void portalRollPacketTurnsTheFirstTimerFound() {
        ItemStack timer = new ItemStack(ModItems.EGYPTIAN_TIMER.get());
        player.m_150109_().f_35974_.set(5, timer);

        send(new PortalRollConfigPacket(90));
        assertEquals(90, CustomTimerItem.getPortalRoll(player.m_150109_().f_35974_.get(5)));
        assertTrue(out.contains("[action bar] Portal rotation: 90°"), out);

        send(new PortalRollConfigPacket(400));
        assertEquals(30, CustomTimerItem.getPortalRoll(player.m_150109_().f_35974_.get(5)));
    }

    @Test
    void portalRollPacketWithoutATimerIsIgnored() {
        hold(new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get()));
        send(new PortalRollConfigPacket(90));
        assertEquals(0, CustomTimerItem.getPortalRoll(player.m_21205_()));
        assertEquals("", out);
    }

    // J10, J13: TimerConfigPacket

    @Test
    void timerConfigPacketSetsTheDurationOfOriginalLoganAndCustomTimers() {
        hold(new ItemStack(ModItems.ORIGINAL_TIMER.get()));
        send(new TimerConfigPacket(125));
        assertEquals(125, OriginalTimerItem.getConfiguredTime(player.m_21205_()));
        assertTrue(out.contains("[action bar] §aTimer configured: 02m 05s"), out);

        hold(new ItemStack(ModItems.LOGAN_TIMER.get()));
        send(new TimerConfigPacket(45));
        assertEquals(45, LoganTimerItem.getConfiguredTime(player.m_21205_()));

        // Kept within 30 s .. the timer's maximum.
        hold(new ItemStack(ModItems.CUSTOM_TIMER.get()));
        send(new TimerConfigPacket(5));
        assertEquals(30, player.m_21205_().m_41784_().m_128454_("ConfiguredTime"));
        send(new TimerConfigPacket(1_000_000));
        assertEquals(TimerUpgradeData.getMaxConfiguredSeconds(player.m_21205_()), player.m_21205_().m_41784_().m_128454_("ConfiguredTime"));
    }

    @Test
    void timerConfigPacketIgnoresOtherItems() {
        hold(new ItemStack(ModItems.EXODUS_TIMER.get()));
        send(new TimerConfigPacket(120));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredTime"));
        assertEquals("", out);
    }

    // J14

    @Test
    void upgradedLoganConfigPacketSetsTargetAndDuration() {
        hold(new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER2.get()));
        send(new UpgradedLoganTimerConfigPacket(1500, -2500, 3725));
        ItemStack held = player.m_21205_();
        assertEquals(1500, UpgradedLoganTimerTier2Item.getConfiguredX(held));
        assertEquals(-2500, UpgradedLoganTimerTier2Item.getConfiguredZ(held));
        assertEquals(Math.min(3725, TimerUpgradeData.getMaxConfiguredSeconds(held)), UpgradedLoganTimerTier2Item.getConfiguredTime(held));
        assertTrue(out.contains("§aTimer configured: X=1500, Z=-2500, Duration: 01h 02m 05s"), out);
    }

    @Test
    void upgradedLoganConfigPacketIgnoresAPlainLoganTimer() {
        hold(new ItemStack(ModItems.LOGAN_TIMER.get()));
        send(new UpgradedLoganTimerConfigPacket(1500, -2500, 300));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredX"));
        assertEquals("", out);
    }

    // J15

    @Test
    void exodusConfigPacketWithoutSeedChoosesRandomMode() {
        ItemStack timer = hold(new ItemStack(ModItems.EXODUS_TIMER.get()));
        ExodusTimerItem.setConfiguredSeed(timer, "");
        send(new ExodusTimerConfigPacket("", 200));
        assertEquals("", ExodusTimerItem.getConfiguredSeed(player.m_21205_()));
        assertEquals(200, ExodusTimerItem.getConfiguredTime(player.m_21205_()));
        assertTrue(out.contains("Mode: Random Dimension"), out);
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

    // J16

    @Test
    void egyptianConfigPacketSetsTheDuration() {
        hold(new ItemStack(ModItems.EGYPTIAN_TIMER.get()));
        send(new EgyptianTimerConfigPacket(400));
        assertEquals(400, EgyptianTimerItem.getConfiguredTime(player.m_21205_()));
        assertTrue(out.contains("§aEgyptian Timer configured: 06m 40s"), out);

        hold(new ItemStack(ModItems.EGYPTIAN_TIMER_DAMAGED.get()));
        send(new EgyptianTimerConfigPacket(400));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredTime"));
    }

    // J20

    @Test
    void damagedEgyptianTrackingModePacketSetsTheMode() {
        hold(new ItemStack(ModItems.EGYPTIAN_TIMER_DAMAGED.get()));
        send(new DamagedEgyptianTrackingModePacket(1));
        assertEquals(1, player.m_21205_().m_41784_().m_128451_("TrackingMode"));
        send(new DamagedEgyptianTrackingModePacket(0));
        assertEquals(0, player.m_21205_().m_41784_().m_128451_("TrackingMode"));

        hold(new ItemStack(ModItems.EGYPTIAN_TIMER.get()));
        send(new DamagedEgyptianTrackingModePacket(1));
        assertFalse(player.m_21205_().m_41784_().m_128441_("TrackingMode"));
    }

    @Test
    void damagedUpgradedLoganCoordsPacketSetsTheTarget() {
        hold(new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER1_DAMAGED.get()));
        send(new DamagedUpgradedLoganCoordsPacket(-320, 640));
        assertEquals(-320, UpgradedLoganTimerTier1DamagedItem.getConfiguredX(player.m_21205_()));
        assertEquals(640, UpgradedLoganTimerTier1DamagedItem.getConfiguredZ(player.m_21205_()));

        hold(new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get()));
        send(new DamagedUpgradedLoganCoordsPacket(-320, 640));
        assertFalse(player.m_21205_().m_41784_().m_128441_("ConfiguredX"));
    }
}
