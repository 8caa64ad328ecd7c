/*
 * Checks that a seed from the registry passes the 8-digit format check, that registering it with a
 * dimension and position survives a world save and reload, and how the format check treats short,
 * lettered and null input. Both tests share one server booted once for the class, so the first
 * test compares the seed count with the count read just before registering rather than with a
 * fixed number.
 */
package com.melvelio.slidersmod.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvelio.slidersmod.dimension.DimensionManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** 8-digit dimension seeds, kept in the overworld's saved data across a save and load. */
class DimensionSeedRegistryTest {
    static MinecraftServer server;
    static final ResourceKey<Level> MOUSSON = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("slidersmod", "mousson"));

    @BeforeAll
    static void boot() {
        // Booted once before all tests, so both tests share this server and its saved data.
        server = Host.boot().server();
    }

    @Test
    void aRegisteredSeedIsFoundAgainAfterASaveAndLoad() {
        DimensionSeedRegistry registry = DimensionSeedRegistry.get(server);
        String seed = registry.generateUniqueSeed();
        assertTrue(DimensionSeedRegistry.isValidSeedFormat(seed), seed);
        // The fresh seed must not be known yet, so the checks after registering show the effect of
        // this one call alone.
        assertFalse(registry.isValidSeed(seed));
        int before = registry.getSeedCount();
        BlockPos where = new BlockPos(-123456, 71, 654321);
        registry.registerSeed(seed, MOUSSON, where);
        assertTrue(registry.isValidSeed(seed));
        assertEquals(before + 1, registry.getSeedCount());

        // A world save, then a fresh load (as after a restart), then the mod's start-up hook.
        server.standinSaveAndReload();
        DimensionManager.initializePersistentData(server);

        DimensionSeedRegistry loaded = DimensionSeedRegistry.get(server);
        // Guards against get handing back the object cached before the reload, which would pass
        // the checks below without anything having been saved.
        assertNotSame(registry, loaded, "read back from the saved tag");
        assertEquals(before + 1, loaded.getSeedCount());
        DimensionSeedRegistry.SeedDestination dest = loaded.getDestination(seed);
        assertNotNull(dest);
        assertEquals(MOUSSON, dest.dimension);
        assertEquals(where, dest.position);
    }

    @Test
    void seedFormatAndUnknownSeeds() {
        assertTrue(DimensionSeedRegistry.isValidSeedFormat("12345678"));
        assertFalse(DimensionSeedRegistry.isValidSeedFormat("1234567"));
        assertFalse(DimensionSeedRegistry.isValidSeedFormat("1234567a"));
        // Null must give false rather than throw.
        assertFalse(DimensionSeedRegistry.isValidSeedFormat(null));
        DimensionSeedRegistry registry = DimensionSeedRegistry.get(server);
        String unused = registry.generateUniqueSeed();
        // A seed that was generated but never registered has no destination.
        assertNull(registry.getDestination(unused));
    }
}
