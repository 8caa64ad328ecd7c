/*
 * Sends each of four beam packets over the mod channel to the player and judges the client effect
 * only by the level's running particle count. check first takes a 5-tick baseline, then sends a
 * beam whose start and end differ by 4 along x, and expects more particles over the next 10 ticks.
 * After 30 further ticks, a 5-tick window must match the baseline exactly. setUp resets first so
 * each check starts with no effect still running.
 */
package com.melvelio.slidersmod.client;

import static com.melvelio.slidersmod.client.ClientTestKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BiFunction;

import com.melvelio.slidersmod.network.EgyptianLightningPacket;
import com.melvelio.slidersmod.network.ExodusVortexBeamPacket;
import com.melvelio.slidersmod.network.LoganVortexBeamPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.VortexBeamPacket;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each of the four beam/lightning packets, sent by the server to the player, creates its
 * client effect, which the client tick then plays (particles along the beam) and ends.
 */
class BeamEffectsTest {

    @BeforeEach
    void setUp() {
        reset();
        tick(40); // let effects of earlier tests end
    }

    /**
     * A running total, so a count for a span of ticks comes only from the difference taken in
     * particlesOver.
     */
    private static long particles() {
        return mc().f_91073_.standinParticleCount();
    }

    private static long particlesOver(int ticks) {
        long before = particles();
        tick(ticks);
        return particles() - before;
    }

    private static void check(String name, BiFunction<Vec3, Vec3, Object> packet) {
        // Taken before the send, so whatever the level emits anyway is part of the comparison.
        long baseline = particlesOver(5);
        Vec3 start = player().m_20182_().m_82520_(0, 1.5, 0);
        Vec3 end = start.m_82520_(4, 0, 0);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player()), packet.apply(start, end));
        long during = particlesOver(10);
        assertTrue(during > baseline, name + ": particles along the beam (" + during + " vs " + baseline + ")");
        tick(30);
        long after = particlesOver(5);
        // Exact equality: the effect must leave no extra emission once it ends, and the background
        // count must repeat itself.
        assertEquals(baseline, after, name + ": the effect is over");
    }

    @Test
    void eachBeamPacketPlaysItsEffectThenEnds() {
        // All four packets go through the same check in turn, so each baseline also covers the end
        // of the previous effect.
        check("VortexBeamPacket", VortexBeamPacket::new);
        check("LoganVortexBeamPacket", LoganVortexBeamPacket::new);
        check("ExodusVortexBeamPacket", ExodusVortexBeamPacket::new);
        check("EgyptianLightningPacket", EgyptianLightningPacket::new);
    }
}
