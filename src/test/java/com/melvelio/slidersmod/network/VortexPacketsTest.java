package com.melvelio.slidersmod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.melvelio.slidersmod.client.effect.EgyptianLightningEffect;
import com.melvelio.slidersmod.client.effect.ExodusVortexBeamEffect;
import com.melvelio.slidersmod.client.effect.LoganVortexBeamEffect;
import com.melvelio.slidersmod.client.effect.VortexBeamEffect;
import com.melvelio.slidersmod.system.VortexRegistry;
import com.melvelio.slidersmod.system.VortexTrackingSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server-to-client beam and lightning packets reach the client effects with their two points,
 * and TrackVortexPacket (J16/J20 "Track" button) starts the vortex search of J41.
 */
class VortexPacketsTest {
    static Host host;
    static ServerPlayer player;
    String out;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        player = host.player();
    }

    @AfterEach
    void stopTracking() {
        VortexTrackingSystem.clearTracking(player);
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

    /** The effect's list of live beams (or bolts), read from its private static field. */
    static List<?> live(Class<?> effect, String field) throws ReflectiveOperationException {
        Field f = effect.getDeclaredField(field);
        f.setAccessible(true);
        return (List<?>) f.get(null);
    }

    static Vec3 point(Object instance, String field) throws ReflectiveOperationException {
        Field f = instance.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Vec3) f.get(instance);
    }

    static void assertLastIs(List<?> list, Vec3 start, Vec3 end) throws ReflectiveOperationException {
        Object last = list.get(list.size() - 1);
        Vec3 s = point(last, "start");
        Vec3 e = point(last, "end");
        assertEquals(start.f_82479_, s.f_82479_);
        assertEquals(start.f_82480_, s.f_82480_);
        assertEquals(start.f_82481_, s.f_82481_);
        assertEquals(end.f_82479_, e.f_82479_);
        assertEquals(end.f_82480_, e.f_82480_);
        assertEquals(end.f_82481_, e.f_82481_);
    }

    @Test
    void beamAndLightningPacketsDrawTheirEffectBetweenTheTwoPoints() throws ReflectiveOperationException {
        Vec3 start = new Vec3(0.5, 65.62, -3.25);
        Vec3 end = new Vec3(4.5, 66.0, -1.0e-3);

        List<?> beams = live(VortexBeamEffect.class, "activeBeams");
        int n = beams.size();
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new VortexBeamPacket(start, end));
        assertEquals(n + 1, beams.size());
        assertLastIs(beams, start, end);

        List<?> logan = live(LoganVortexBeamEffect.class, "activeBeams");
        n = logan.size();
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LoganVortexBeamPacket(end, start));
        assertEquals(n + 1, logan.size());
        assertLastIs(logan, end, start);

        List<?> exodus = live(ExodusVortexBeamEffect.class, "activeBeams");
        n = exodus.size();
        PacketDistributor.TargetPoint near = new PacketDistributor.TargetPoint(
                player.m_20185_(), player.m_20186_(), player.m_20189_(), 64.0, player.m_9236_().m_46472_());
        ModNetworking.CHANNEL.send(PacketDistributor.NEAR.with(() -> near), new ExodusVortexBeamPacket(start, end));
        assertEquals(n + 1, exodus.size());
        assertLastIs(exodus, start, end);

        List<?> bolts = live(EgyptianLightningEffect.class, "activeLightnings");
        n = bolts.size();
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new EgyptianLightningPacket(start, end));
        assertEquals(n + 1, bolts.size());
        assertLastIs(bolts, start, end);

        // A beam lasts 20 client ticks.
        host.tick(25);
        assertEquals(0, live(VortexBeamEffect.class, "activeBeams").size());
    }

    @Test
    void trackVortexPacketStartsASearchThatFindsNothingNearby() {
        VortexTrackingSystem.clearTracking(player);
        long now = player.m_9236_().m_46467_();

        capture(() -> ModNetworking.CHANNEL.sendToServer(new TrackVortexPacket()));
        assertTrue(out.contains("Searching for vortexes... (5 seconds)"), out);
        VortexTrackingSystem.TrackingState state = VortexTrackingSystem.getTrackingState(player);
        assertNotNull(state);
        assertEquals(0, state.state);
        assertEquals(now, state.trackingStartTime);
        assertEquals(now + 100, state.searchCompleteTime);

        // No vortex was registered near this spot: after the 5 s search, state 4.
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        player.m_6034_(x + 5000, y, z + 5000);
        try {
            capture(() -> host.tick(101));
        } finally {
            player.m_6034_(x, y, z);
        }
        assertEquals(4, VortexTrackingSystem.getTrackingState(player).state);
        assertTrue(out.contains("No Vortex Found!"), out);
        assertNull(VortexTrackingSystem.getTrackedDestination(player, player.m_9236_().m_46467_()));
    }

    @Test
    void trackVortexPacketFindsAVortexOpenedNearby() {
        VortexTrackingSystem.clearTracking(player);
        // Somewhere no other vortex of this run was opened.
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        player.m_6034_(x - 7000, y, z + 3000);
        try {
            BlockPos here = player.m_20183_();
            VortexRegistry.registerVortex(here.m_7918_(10, 0, 10), Level.f_46428_, new BlockPos(123, 70, 456), player.m_9236_().m_46467_());

            ModNetworking.CHANNEL.sendToServer(new TrackVortexPacket());
            capture(() -> host.tick(101));
        } finally {
            player.m_6034_(x, y, z);
        }

        assertEquals(1, VortexTrackingSystem.getTrackingState(player).state);
        assertTrue(out.contains("Vortex Found!"), out);
        VortexRegistry.VortexRecord tracked = VortexTrackingSystem.getTrackedDestination(player, player.m_9236_().m_46467_());
        assertNotNull(tracked);
        assertEquals(new BlockPos(123, 70, 456), tracked.destinationPosition);
        assertEquals(2, VortexTrackingSystem.getTrackingState(player).state);
    }
}
