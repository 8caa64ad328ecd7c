/*
 * Exercises the vortex registry and the tracking search started by the Track Vortex packet,
 * through the state values the tests expect: 0 while searching, 1 once a vortex is found, 2 after
 * its destination is taken, and 4 when none was found. The registry is reached through static
 * calls, so the tests that register vortexes work at their own distant spots to keep one test's
 * vortexes outside the 48-block reach of the others. Tracking for the player is cleared after each
 * test.
 */
package com.melvelio.slidersmod.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.TrackVortexPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The vortex registry and the tracking search the Track Vortex packet starts. */
class VortexTrackingTest extends HostTestSupport {
    static final ResourceKey<Level> FELINA = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("slidersmod", "felina"));

    @AfterEach
    void forget() {
        VortexTrackingSystem.clearTracking(player);
    }

    long now() {
        return player.m_9236_().m_46467_();
    }

    String ticks(int n) {
        // Runs n ticks and returns the text captured meanwhile, which the tests search for the
        // player's messages.
        return captured(() -> host.tick(n));
    }

    @Test
    void aVortexOpenedNearbyIsFoundAndFollowedOnce() {
        player.teleportTo(7000.5, 64, 7000.5);
        BlockPos here = player.m_20183_();
        BlockPos destination = new BlockPos(1234, 70, -4321);
        VortexRegistry.registerVortex(here.m_7918_(20, 0, -15), FELINA, destination, now());

        ModNetworking.CHANNEL.sendToServer(new TrackVortexPacket());
        // One tick lets the server handle the packet before its state is read.
        ticks(1);
        VortexTrackingSystem.TrackingState state = VortexTrackingSystem.getTrackingState(player);
        assertNotNull(state, "the packet started a search");
        assertEquals(0, state.state);
        assertTrue(VortexTrackingSystem.isTracking(player));

        // Together with the tick above this passes 5 s, which is 100 ticks at 20 per second, with
        // a tick to spare.
        String out = ticks(101);
        assertEquals(1, state.state, "search done after 5 s, vortex tracked");
        assertTrue(out.contains("Vortex Found!"), out);
        assertEquals(FELINA, state.trackedVortex.destinationDimension);
        assertEquals(destination, state.trackedVortex.destinationPosition);

        // Taking the destination moves the state to 2, so a second call gets null.
        VortexRegistry.VortexRecord followed = VortexTrackingSystem.getTrackedDestination(player, now());
        assertSame(state.trackedVortex, followed);
        assertEquals(2, state.state, "opened");
        assertNull(VortexTrackingSystem.getTrackedDestination(player, now()), "only once");
        // Back to the origin for later tests; unlike the next test, this is not in a finally
        // block.
        player.teleportTo(0.5, 64, 0.5);
    }

    @Test
    void nothingNearbyMeansNoVortexFound() {
        player.teleportTo(5000.5, 64, 5000.5);
        try {
            VortexTrackingSystem.startTracking(player, now());
            String out = ticks(101);
            assertEquals(4, VortexTrackingSystem.getTrackingState(player).state);
            assertTrue(out.contains("No Vortex Found!"), out);
            assertNull(VortexTrackingSystem.getTrackedDestination(player, now()));
        } finally {
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void theServerTickExpiresAndCleansOldStates() {
        VortexTrackingSystem.startTracking(player, now());
        VortexTrackingSystem.TrackingState state = VortexTrackingSystem.getTrackingState(player);
        // A finished search whose 12-hour window (and the display time) lies in the past.
        state.state = 4;
        // 864000 ticks is 12 hours at 20 ticks per second, and 300 more puts the start past both
        // limits, so one tick of the server loop should remove it.
        state.trackingStartTime = now() - 864000 - 100 - 200;
        ticks(1);
        assertFalse(VortexTrackingSystem.isTracking(player), "old no-vortex state cleaned by the server tick");
    }

    @Test
    void registryFindsOnlyRecentVortexesWithin48Blocks() {
        BlockPos here = new BlockPos(-20000, 64, -20000);
        long t = now();
        VortexRegistry.registerVortex(here.m_7918_(60, 0, 0), FELINA, BlockPos.f_121853_, t);
        assertNull(VortexRegistry.findNearestVortex(here, t), "60 blocks away is out of reach");
        // This point lies about 67.9 blocks away in a straight line yet must be found, while the
        // one 60 blocks along x is not, so the limit cannot be a straight-line radius; a per-axis
        // limit of 48 fits both checks.
        VortexRegistry.registerVortex(here.m_7918_(48, 0, 48), FELINA, new BlockPos(1, 2, 3), t);
        VortexRegistry.VortexRecord found = VortexRegistry.findNearestVortex(here, t);
        assertNotNull(found);
        assertEquals(new BlockPos(1, 2, 3), found.destinationPosition);
        // 11 × 1200 ticks is 11 minutes at 20 ticks per second, past the 10-minute age limit.
        assertNull(VortexRegistry.findNearestVortex(here, t + 11 * 1200), "older than 10 minutes");
    }
}
