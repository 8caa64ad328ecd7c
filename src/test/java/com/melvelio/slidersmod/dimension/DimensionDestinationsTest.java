/*
 * Checks that a random slide destination drawn for a timer tier lies in a loaded slidersmod
 * dimension of that tier or lower, with air at feet and head, solid ground below, and x and z
 * within 750000. TIERS gives each destination path its tier. draw() asks DimensionManager for many
 * destinations, checks each one, and collects the dimension paths it saw. The tests then compare
 * that set with the dimensions each tier should reach. One server is booted for the class and
 * shared by every test.
 */
package com.melvelio.slidersmod.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.melvelio.slidersmod.init.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A timer's random destination is a loaded slidersmod dimension of its tier, at a safe spot. */
class DimensionDestinationsTest {
    /**
     * Set once in boot() before any test and read by draw(); no test replaces it.
     */
    static MinecraftServer server;

    /** The tier of each destination dimension, as the weighted pool ranks them. */
    static final Map<String, Integer> TIERS = new LinkedHashMap<>();

    static {
        // Tier 1 paths. The test looks them up by key only, so the map's insertion order has no
        // effect on the checks.
        for (String d : List.of("alternate_overworld", "badlands", "peaceful_overworld", "desert_world", "ocean_world", "jungle_world", "plains_world")) TIERS.put(d, 1);
        for (String d : List.of("amplified_world", "frozen_world", "felina", "mushroom_world")) TIERS.put(d, 2);
        for (String d : List.of("flat_world", "sommets_aurore", "iles_inverses", "skylands_world", "pillager_dimension")) TIERS.put(d, 3);
        for (String d : List.of("twilight_world", "eldoggo", "mousson", "vendavel")) TIERS.put(d, 4);
        // Tier 5 is the highest tier here, matching the cap that upgradeTimerTier is tested
        // against below.
        for (String d : List.of("sablier", "necropole", "alternate1", "eclipse")) TIERS.put(d, 5);
    }

    @BeforeAll
    static void boot() {
        // Booting once per class keeps the loaded dimensions and the world state across tests.
        server = Host.boot().server();
    }

    /**
     * Draws times destinations for tier and returns the distinct dimension paths seen. Any failed
     * check stops the test at that draw.
     */
    Set<String> draw(int tier, int times) {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < times; i++) {
            // Each call is an independent draw. Repeated dimensions only collapse in the returned
            // set.
            DimensionManager.RandomDestination dest = DimensionManager.generateRandomDestination(server, tier);
            assertNotNull(dest);
            ServerLevel level = server.m_129880_(dest.dimension);
            assertNotNull(level, "destination level is loaded: " + dest.dimension);
            assertEquals("slidersmod", dest.dimension.m_135782_().m_135827_());
            String path = dest.dimension.m_135782_().m_135815_();
            assertTrue(TIERS.containsKey(path), "a profiled dimension: " + path);
            // A tier reaches its own dimensions and every lower tier's. For example, a tier 2 draw
            // of "badlands" (tier 1) passes, while a tier 1 draw of "felina" (tier 2) fails.
            assertTrue(TIERS.get(path) <= tier, path + " is tier " + TIERS.get(path) + ", above " + tier);
            // Safe spot: feet and head in air, solid ground below.
            BlockPos pos = dest.pos;
            assertTrue(level.m_8055_(pos).m_60795_());
            assertTrue(level.m_8055_(pos.m_7494_()).m_60795_());
            assertFalse(level.m_8055_(pos.m_7495_()).m_60795_());
            // Only x and z are bounded; the height is checked solely through the air and ground
            // tests above.
            assertTrue(Math.abs(pos.m_123341_()) <= 750000 && Math.abs(pos.m_123343_()) <= 750000);
            seen.add(path);
        }
        return seen;
    }

    @Test
    void aTierOneTimerReachesOnlyTierOneDimensions() {
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        assertEquals(1, DimensionManager.getTimerTier(timer));
        // The result must equal the seven tier 1 paths exactly, so 400 draws must hit each of them
        // at least once and nothing else.
        Set<String> seen = draw(DimensionManager.getTimerTier(timer), 400);
        assertEquals(Set.of("alternate_overworld", "badlands", "peaceful_overworld", "desert_world", "ocean_world", "jungle_world", "plains_world"), seen);
    }

    @Test
    void upgradingRaisesTheTierOneStepUpToFiveAndEachTierReachesItsDimensions() {
        ItemStack timer = new ItemStack(ModItems.ORIGINAL_TIMER.get());
        assertTrue(DimensionManager.upgradeTimerTier(timer));
        assertEquals(2, DimensionManager.getTimerTier(timer));
        // The tier is also stored on the stack under the "DimensionTier" tag, so it travels with
        // the item.
        assertEquals(2, timer.m_41783_().m_128451_("DimensionTier"));
        Set<String> seen = draw(DimensionManager.getTimerTier(timer), 600);
        // containsAll rather than equality, because tier 2 draws may also return tier 1
        // dimensions.
        assertTrue(seen.containsAll(List.of("amplified_world", "frozen_world", "felina", "mushroom_world")), "tier 2 dims drawn: " + seen);

        DimensionManager.setTimerTier(timer, 5);
        // At tier 5 an upgrade is refused: it returns false and leaves the tier at 5.
        assertFalse(DimensionManager.upgradeTimerTier(timer));
        assertEquals(5, DimensionManager.getTimerTier(timer));
        // More draws than before, since the tier 5 pool holds all 24 profiled dimensions.
        seen = draw(5, 1200);
        assertTrue(seen.containsAll(List.of("sablier", "necropole", "alternate1", "eclipse")), "tier 5 dims drawn: " + seen);
    }
}
