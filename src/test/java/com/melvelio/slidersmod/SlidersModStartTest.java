/*
 * Boots the host and checks what starting the mod left behind. The host's mod instance must be a
 * SlidersMod. Each of eight deferred registers must be non-empty, and each of its entries must
 * resolve to the identical object in the matching Forge registry. The config spec must report
 * itself loaded, and each of thirteen event-subscriber classes must appear in the host's
 * subscriber list.
 */
package com.melvelio.slidersmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.dimension.DimRules;
import com.melvelio.slidersmod.events.ClientEvents;
import com.melvelio.slidersmod.events.DimensionEffectsHandler;
import com.melvelio.slidersmod.events.GiveQuantumRelocatorCommand;
import com.melvelio.slidersmod.events.GiveUpgradeCommand;
import com.melvelio.slidersmod.events.ListSeedsCommand;
import com.melvelio.slidersmod.events.ModEvents;
import com.melvelio.slidersmod.events.PeacefulDimensionEvents;
import com.melvelio.slidersmod.events.ResetTimerCommand;
import com.melvelio.slidersmod.events.SlidersRaidCommand;
import com.melvelio.slidersmod.events.TestDamagedCommand;
import com.melvelio.slidersmod.events.UnlockAllSlotsCommand;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModBlocks;
import com.melvelio.slidersmod.init.ModCreativeTabs;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModMenuTypes;
import com.melvelio.slidersmod.init.ModRecipeSerializers;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.portal.VortexPortalTracker;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.Test;

/** What the start (the stand-in's loader constructing SlidersMod and running its setup) did. */
class SlidersModStartTest {

    /**
     * An empty register fails first, so a register that was never filled cannot pass with zero
     * iterations. Each entry must then be present, and the registry lookup by its id must return
     * the very same object (assertSame, not equals), so a second object built under the same id
     * still fails. The id goes into each message so a failure names the missing entry.
     */
    private static <T> void assertFilled(DeferredRegister<T> register, IForgeRegistry<? super T> registry) {
        assertFalse(register.getEntries().isEmpty());
        for (RegistryObject<T> ro : register.getEntries()) {
            assertTrue(ro.isPresent(), ro.getId() + " not registered");
            assertSame(ro.get(), registry.getValue(ro.getId()), ro.getId().toString());
        }
    }

    @Test
    void startFillsTheRegistriesLoadsTheConfigAndRegistersSubscribers() {
        // The class does not extend HostTestSupport, so it boots the host itself rather than using
        // the shared static one.
        Host host = Host.boot();
        assertInstanceOf(SlidersMod.class, host.modInstance());

        assertFilled(ModBlocks.BLOCKS, ForgeRegistries.BLOCKS);
        assertFilled(ModItems.ITEMS, ForgeRegistries.ITEMS);
        assertFilled(ModBlockEntities.BLOCK_ENTITIES, ForgeRegistries.BLOCK_ENTITY_TYPES);
        assertFilled(ModMenuTypes.MENUS, ForgeRegistries.MENU_TYPES);
        assertFilled(ModEntities.ENTITY_TYPES, ForgeRegistries.ENTITY_TYPES);
        assertFilled(ModSounds.SOUND_EVENTS, ForgeRegistries.SOUND_EVENTS);
        assertFilled(ModCreativeTabs.CREATIVE_MODE_TABS, ForgeRegistries.CREATIVE_MODE_TABS);
        assertFilled(ModRecipeSerializers.RECIPE_SERIALIZERS, ForgeRegistries.RECIPE_SERIALIZERS);

        // The spec was registered, so it was loaded.
        assertTrue(SlidersModConfig.SPEC.isLoaded());

        // Only membership is checked: the host's list may hold other classes too, and neither
        // order nor duplicates matter.
        List<Class<?>> subs = host.subscribers();
        for (Class<?> c : List.of(ModEvents.class, DimRules.class, DimensionEffectsHandler.class, PeacefulDimensionEvents.class,
                VortexPortalTracker.class, ResetTimerCommand.class, TestDamagedCommand.class, GiveUpgradeCommand.class,
                GiveQuantumRelocatorCommand.class, UnlockAllSlotsCommand.class, ListSeedsCommand.class, SlidersRaidCommand.class,
                ClientEvents.class)) {
            assertTrue(subs.contains(c), c.getSimpleName() + " not registered");
        }
    }
}
