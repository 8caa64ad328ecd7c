package com.melvelio.slidersmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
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
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.portal.VortexPortalTracker;
import com.mojang.brigadier.tree.CommandNode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the start (the stand-in's loader constructing SlidersMod, then the server) did. */
class SlidersModStartTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot();
    }

    @Test
    void bootIsSharedAndConstructsTheModClass() {
        assertSame(host, Host.boot());
        assertEquals("slidersmod", host.modId());
        assertInstanceOf(SlidersMod.class, host.modInstance());
        assertTrue(ModList.get().isLoaded("slidersmod"));
        assertFalse(ModList.get().isLoaded("pdgamerules"));
        assertNotNull(SlidersMod.LOGGER);
    }

    private static <T> void assertRegistered(DeferredRegister<T> register, IForgeRegistry<? super T> registry) {
        assertFalse(register.getEntries().isEmpty());
        for (RegistryObject<T> ro : register.getEntries()) {
            assertTrue(ro.isPresent(), ro.getId() + " not registered");
            assertEquals("slidersmod", ro.getId().m_135827_());
            assertSame(ro.get(), registry.getValue(ro.getId()), ro.getId().toString());
            assertEquals(ro.getId(), registry.getKey(ro.get()));
        }
    }

    @Test
    void everyDeferredRegisterWasFilled() {
        assertRegistered(ModBlocks.BLOCKS, ForgeRegistries.BLOCKS);
        assertRegistered(ModItems.ITEMS, ForgeRegistries.ITEMS);
        assertRegistered(ModBlockEntities.BLOCK_ENTITIES, ForgeRegistries.BLOCK_ENTITY_TYPES);
        assertRegistered(ModMenuTypes.MENUS, ForgeRegistries.MENU_TYPES);
        assertRegistered(ModEntities.ENTITY_TYPES, ForgeRegistries.ENTITY_TYPES);
        assertRegistered(ModSounds.SOUND_EVENTS, ForgeRegistries.SOUND_EVENTS);
        assertRegistered(ModCreativeTabs.CREATIVE_MODE_TABS, ForgeRegistries.CREATIVE_MODE_TABS);
        assertRegistered(ModRecipeSerializers.RECIPE_SERIALIZERS, ForgeRegistries.RECIPE_SERIALIZERS);

        ResourceLocation original = new ResourceLocation("slidersmod", "original_timer");
        assertTrue(ForgeRegistries.ITEMS.containsKey(original));
        assertSame(ModItems.ORIGINAL_TIMER.get(), ForgeRegistries.ITEMS.getValue(original));
        assertTrue(ForgeRegistries.ITEMS.getKeys().contains(original));
        assertTrue(ForgeRegistries.ITEMS.getValues().contains(ModItems.ORIGINAL_TIMER.get()));
        // Vanilla content is there too, and unknown ids give null.
        assertNotNull(ForgeRegistries.ITEMS.getKey(net.minecraft.world.item.Items.f_42415_));
        assertEquals(null, ForgeRegistries.ITEMS.getValue(new ResourceLocation("slidersmod", "no_such_item")));
    }

    @Test
    void configIsLoadedWithItsDefaults() {
        assertTrue(SlidersModConfig.SPEC.isLoaded());
        List<ForgeConfigSpec.ConfigValue<?>> values = SlidersModConfig.SPEC.standinValues();
        assertEquals(18, values.size());
        for (ForgeConfigSpec.ConfigValue<?> v : values) {
            assertEquals(v.getDefault(), v.get(), String.join(".", v.getPath()));
        }
        assertEquals(1.0, SlidersModConfig.OVERHEAT_DURATION_MULTIPLIER.get());
        assertEquals(5, SlidersModConfig.MAX_TIER_ACCESSIBLE.get());
        assertTrue(SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.get());
        assertFalse(SlidersModConfig.ENABLE_DEBUG_LOGGING.get());
        // Portal windows bracket the built-in defaults (30 s outbound, 10 s return).
        assertTrue(SlidersModConfig.PORTAL_STABILITY_MIN_SECONDS.get() <= 30 && SlidersModConfig.PORTAL_STABILITY_MAX_SECONDS.get() >= 30);
        assertTrue(SlidersModConfig.RETURN_STABILITY_MIN_SECONDS.get() <= 10 && SlidersModConfig.RETURN_STABILITY_MAX_SECONDS.get() >= 10);
    }

    @Test
    void configValuesCannotBeReadBeforeLoading() {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.IntValue v = b.comment("x").defineInRange("x", 3, 0, 9);
        ForgeConfigSpec spec = b.build();
        try {
            v.get();
            throw new AssertionError("get() before load must throw");
        } catch (IllegalStateException expected) {
            // as PortalBridgeManager expects
        }
        spec.standinLoad();
        assertEquals(3, v.get());
        v.set(7);
        assertEquals(7, v.get());
    }

    @Test
    void subscriberClassesAreRegistered() {
        List<Class<?>> subs = host.subscribers();
        for (Class<?> c : List.of(ModEvents.class, DimRules.class, DimensionEffectsHandler.class, PeacefulDimensionEvents.class,
                VortexPortalTracker.class, ResetTimerCommand.class, TestDamagedCommand.class, GiveUpgradeCommand.class,
                GiveQuantumRelocatorCommand.class, UnlockAllSlotsCommand.class, ListSeedsCommand.class, SlidersRaidCommand.class,
                ClientEvents.class)) {
            assertTrue(subs.contains(c), c.getSimpleName() + " not registered");
        }
        assertEquals(13, subs.size());
    }

    @Test
    void commandsWereRegisteredAtServerStart() {
        CommandNode<CommandSourceStack> sliders = host.server().standinCommands().m_82094_().getRoot().getChild("sliders");
        assertNotNull(sliders);
        for (String sub : List.of("giveupgrade", "givequantumrelocator", "forceraid")) {
            assertNotNull(sliders.getChild(sub), "/sliders " + sub);
        }
        assertNotNull(host.server().standinCommands().m_82094_().getRoot().getChild("resettimer"));
    }

    @Test
    void networkingIsRegisteredExactlyOnce() throws ReflectiveOperationException {
        Field packetId = ModNetworking.class.getDeclaredField("packetId");
        packetId.setAccessible(true);
        // registerMessages registers 23 packets; a second call would have gone on to 46.
        assertEquals(23, packetId.getInt(null));
    }

    @Test
    void onePlayerIsLoggedIntoTheOverworld() {
        assertNotNull(host.player());
        assertSame(host.server().m_129783_(), host.player().m_9236_());
        boolean listed = false;
        for (var p : host.server().m_6846_().m_11314_()) {
            listed |= p == host.player();
        }
        assertTrue(listed);
        int before = (int) host.server().m_129783_().m_46467_();
        host.tick(3);
        assertEquals(before + 3, (int) host.server().m_129783_().m_46467_());
    }
}
