package com.melvelio.slidersmod;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModBlocks;
import com.melvelio.slidersmod.init.ModCreativeTabs;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModMenuTypes;
import com.melvelio.slidersmod.init.ModRecipeSerializers;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.portal.bridge.PortalBridgeManager;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point. The constructor runs once, during mod construction, and only wires things onto the
 * mod event bus: the registers, the common config and the setup listeners. The Forge-bus handlers
 * (commands, ModEvents, DimRules...) subscribe themselves through @Mod.EventBusSubscriber.
 */
@Mod("slidersmod")
public class SlidersMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("slidersmod");

    public SlidersMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Blocks come before items only by habit; the registry phase fills each register when
        // its own registry is built, whatever the order here.
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModRecipeSerializers.RECIPE_SERIALIZERS.register(modEventBus);

        // COMMON, because the values are read on both sides (VortexRenderer reads one on the
        // client) and before the world loads (PortalBridgeManager).
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SlidersModConfig.SPEC);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onConfigLoad);

        LOGGER.info("SlidersMod constructed");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // ModNetworking numbers packets with a counter that is never reset, so the messages are
        // registered here, exactly once, for both sides.
        event.enqueueWork(ModNetworking::registerMessages);
        LOGGER.info("SlidersMod common setup done");
    }

    private void onConfigLoad(final ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == SlidersModConfig.SPEC) {
            // The bridge may have been picked before the config was readable; make it pick again.
            PortalBridgeManager.markConfigReady();
            LOGGER.info("SlidersMod config loaded: {}", event.getConfig().getFileName());
        }
    }
}
