/*
 * Wires the mod's client-only visuals into Forge during startup. On the mod event bus,
 * registerRenderers maps each mod entity type to a renderer factory and maps the recall station
 * block entity to its renderer. registerLayerDefinitions supplies the model layer that this
 * renderer bakes. onClientSetup then queues main-thread work that pairs each mod menu type with
 * its screen and adds a timer_appearance item property to both timer items. It also registers six
 * effect and HUD classes on the Forge game bus so their own handlers receive in-game events.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.client.effect.EgyptianLightningEffect;
import com.melvelio.slidersmod.client.effect.ExodusVortexBeamEffect;
import com.melvelio.slidersmod.client.effect.LoganVortexBeamEffect;
import com.melvelio.slidersmod.client.effect.VortexBeamEffect;
import com.melvelio.slidersmod.client.hud.ForceVortexWarningHud;
import com.melvelio.slidersmod.client.hud.TimerHudOverlay;
import com.melvelio.slidersmod.client.model.QuantumRecallStationModel;
import com.melvelio.slidersmod.client.render.ModModelLayers;
import com.melvelio.slidersmod.client.render.QuantumRecallStationRenderer;
import com.melvelio.slidersmod.client.renderer.CustomShowcaseVortexObjRenderer;
import com.melvelio.slidersmod.client.renderer.EgyptianVortexBackObjRenderer;
import com.melvelio.slidersmod.client.renderer.EgyptianVortexBorderObjRenderer;
import com.melvelio.slidersmod.client.renderer.EgyptianVortexObjRenderer;
import com.melvelio.slidersmod.client.renderer.ExodusVortexBackObjRenderer;
import com.melvelio.slidersmod.client.renderer.ExodusVortexBorderObjRenderer;
import com.melvelio.slidersmod.client.renderer.ExodusVortexObjRenderer;
import com.melvelio.slidersmod.client.renderer.LoganVortexBorderObjRenderer;
import com.melvelio.slidersmod.client.renderer.LoganVortexObjRenderer;
import com.melvelio.slidersmod.client.renderer.OgVortexBackObjRenderer;
import com.melvelio.slidersmod.client.renderer.OgVortexBorderObjRenderer;
import com.melvelio.slidersmod.client.renderer.OgVortexObjRenderer;
import com.melvelio.slidersmod.client.renderer.ProtoVortexBorderObjRenderer;
import com.melvelio.slidersmod.client.renderer.ProtoVortexObjRenderer;
import com.melvelio.slidersmod.client.renderer.VortexCollisionObjRenderer;
import com.melvelio.slidersmod.client.renderer.VortexRenderer;
import com.melvelio.slidersmod.init.ModBlockEntities;
import com.melvelio.slidersmod.init.ModEntities;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModMenuTypes;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.menu.AnalyzerStationMenu;
import com.melvelio.slidersmod.menu.ProtoSynchronizerMenu;
import com.melvelio.slidersmod.menu.QuantumGatePrototypeMenu;
import com.melvelio.slidersmod.menu.QuantumRecallStationMenu;
import com.melvelio.slidersmod.menu.ResearchTableMenu;
import com.melvelio.slidersmod.menu.TimerCustomizerMenu;
import com.melvelio.slidersmod.menu.TimerRecyclerMenu;
import com.melvelio.slidersmod.menu.TimerSlotExpanderMenu;
import com.melvelio.slidersmod.menu.TimerWorkbenchMenu;
import com.melvelio.slidersmod.screen.AnalyzerStationScreen;
import com.melvelio.slidersmod.screen.ProtoSynchronizerScreen;
import com.melvelio.slidersmod.screen.QuantumGatePrototypeScreen;
import com.melvelio.slidersmod.screen.QuantumRecallStationScreen;
import com.melvelio.slidersmod.screen.ResearchTableScreen;
import com.melvelio.slidersmod.screen.TimerCustomizerScreen;
import com.melvelio.slidersmod.screen.TimerRecyclerScreen;
import com.melvelio.slidersmod.screen.TimerSlotExpanderScreen;
import com.melvelio.slidersmod.screen.TimerWorkbenchScreen;
import com.melvelio.slidersmod.util.TimerAppearance;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "slidersmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {

    /**
     * Each registration maps a registry-supplied type to a constructor reference. Every .get()
     * call needs that entity or block entity type to be registered already, which holds by the
     * time this event fires.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Four vortex entity types share one renderer class. Each call stores a factory rather
        // than an instance, so VortexRenderer::new runs once per entity type with the provider
        // context when renderers are built.
        event.registerEntityRenderer(ModEntities.VORTEX_ENTITY.get(), VortexRenderer::new);
        event.registerEntityRenderer(ModEntities.CUSTOM_VORTEX_ENTITY.get(), VortexRenderer::new);
        event.registerEntityRenderer(ModEntities.LOGAN_VORTEX_ENTITY.get(), VortexRenderer::new);
        event.registerEntityRenderer(ModEntities.EXODUS_VORTEX_ENTITY.get(), VortexRenderer::new);

        // From here on, each OBJ-model entity type, including the border, back and collision
        // pieces, gets its own renderer class. Each type is listed exactly once.
        event.registerEntityRenderer(
                ModEntities.EGYPTIAN_VORTEX_OBJ_ENTITY.get(),
                EgyptianVortexObjRenderer::new
        );

        event.registerEntityRenderer(
                ModEntities.LOGAN_VORTEX_OBJ_ENTITY.get(),
                LoganVortexObjRenderer::new
        );

        event.registerEntityRenderer(
                ModEntities.OG_VORTEX_OBJ_ENTITY.get(),
                OgVortexObjRenderer::new
        );

        event.registerEntityRenderer(
                ModEntities.CUSTOM_SHOWCASE_VORTEX_OBJ_ENTITY.get(),
                CustomShowcaseVortexObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.OG_VORTEX_BORDER_OBJ_ENTITY.get(),
                OgVortexBorderObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.EGYPTIAN_VORTEX_BORDER_OBJ_ENTITY.get(),
                EgyptianVortexBorderObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.LOGAN_VORTEX_BORDER_OBJ_ENTITY.get(),
                LoganVortexBorderObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.OG_VORTEX_BACK_OBJ_ENTITY.get(),
                OgVortexBackObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.EGYPTIAN_VORTEX_BACK_OBJ_ENTITY.get(),
                EgyptianVortexBackObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.PROTO_VORTEX_OBJ_ENTITY.get(),
                ProtoVortexObjRenderer::new
        );

        event.registerEntityRenderer(
                ModEntities.PROTO_VORTEX_BORDER_OBJ_ENTITY.get(),
                ProtoVortexBorderObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.EXODUS_VORTEX_OBJ_ENTITY.get(),
                ExodusVortexObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.EXODUS_VORTEX_BORDER_OBJ_ENTITY.get(),
                ExodusVortexBorderObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.EXODUS_VORTEX_BACK_OBJ_ENTITY.get(),
                ExodusVortexBackObjRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.VORTEX_COLLISION_OBJ_ENTITY.get(),
                VortexCollisionObjRenderer::new
        );

        // The station's renderer bakes ModModelLayers.QUANTUM_RECALL_STATION, registered below.
        event.registerBlockEntityRenderer(
                ModBlockEntities.QUANTUM_RECALL_STATION.get(),
                QuantumRecallStationRenderer::new
        );
    }

    /**
     * Model layers baked by block entity renderers.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // createBodyLayer is handed over as a supplier and is not called here. The layer system
        // invokes it when it builds layer definitions, and the renderer can only bake the same
        // ModModelLayers key once that definition exists.
        event.registerLayerDefinition(ModModelLayers.QUANTUM_RECALL_STATION, QuantumRecallStationModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // FMLClientSetupEvent can be dispatched on worker threads in parallel with other mods.
        // enqueueWork therefore defers the menu-screen and item-property registration to the main
        // thread, which is where these vanilla registries expect to be written.
        event.enqueueWork(() -> {
            // Each call pairs a menu type with a ScreenConstructor. The explicit cast fixes the
            // menu and screen generics so the lambda's three arguments (menu, player inventory,
            // title) type-check. A menu opened on this client without such a pairing has no screen
            // to show.
            MenuScreens.m_96206_(ModMenuTypes.QUANTUM_GATE_PROTOTYPE_MENU.get(),
                    (MenuScreens.ScreenConstructor<QuantumGatePrototypeMenu, QuantumGatePrototypeScreen>)
                            (menu, inv, title) -> new QuantumGatePrototypeScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.PROTO_SYNCHRONIZER_MENU.get(),
                    (MenuScreens.ScreenConstructor<ProtoSynchronizerMenu, ProtoSynchronizerScreen>)
                            (menu, inv, title) -> new ProtoSynchronizerScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.TIMER_WORKBENCH_MENU.get(),
                    (MenuScreens.ScreenConstructor<TimerWorkbenchMenu, TimerWorkbenchScreen>)
                            (menu, inv, title) -> new TimerWorkbenchScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.TIMER_SLOT_EXPANDER_MENU.get(),
                    (MenuScreens.ScreenConstructor<TimerSlotExpanderMenu, TimerSlotExpanderScreen>)
                            (menu, inv, title) -> new TimerSlotExpanderScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.ANALYZER_STATION_MENU.get(),
                    (MenuScreens.ScreenConstructor<AnalyzerStationMenu, AnalyzerStationScreen>)
                            (menu, inv, title) -> new AnalyzerStationScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.RESEARCH_TABLE_MENU.get(),
                    (MenuScreens.ScreenConstructor<ResearchTableMenu, ResearchTableScreen>)
                            (menu, inv, title) -> new ResearchTableScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.TIMER_CUSTOMIZER_MENU.get(),
                    (MenuScreens.ScreenConstructor<TimerCustomizerMenu, TimerCustomizerScreen>)
                            (menu, inv, title) -> new TimerCustomizerScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.QUANTUM_RECALL_STATION_MENU.get(),
                    (MenuScreens.ScreenConstructor<QuantumRecallStationMenu, QuantumRecallStationScreen>)
                            (menu, inv, title) -> new QuantumRecallStationScreen(menu, inv, title));
            // Nine menu types are paired in total. A new menu needs its own line here as well as
            // its entry in ModMenuTypes.
            MenuScreens.m_96206_(ModMenuTypes.TIMER_RECYCLER_MENU.get(),
                    (MenuScreens.ScreenConstructor<TimerRecyclerMenu, TimerRecyclerScreen>)
                            (menu, inv, title) -> new TimerRecyclerScreen(menu, inv, title));

            // Register item property for timer texture switching
            ItemProperties.register(ModItems.CUSTOM_TIMER.get(),
                    new ResourceLocation("slidersmod", "timer_appearance"),
                    (stack, level, entity, seed) -> {
                        // The value is computed from the stack's stored appearance whenever the
                        // item model's overrides are resolved. Changing that data on an existing
                        // stack therefore switches its texture without replacing the item.
                        TimerAppearance appearance = CustomTimerItem.getTimerAppearance(stack);
                        // Dividing by 10.0f maps the model index into the float range that model
                        // overrides compare against. For example, index 3 gives 0.3f, so the last
                        // override whose timer_appearance threshold is at most 0.3 is used.
                        return appearance.getModelIndex() / 10.0f;
                    });

            // Register for damaged timer variant
            ItemProperties.register(ModItems.CUSTOM_TIMER_DAMAGED.get(),
                    new ResourceLocation("slidersmod", "timer_appearance"),
                    (stack, level, entity, seed) -> {
                        // The damaged timer reads its appearance through the same CustomTimerItem
                        // helper and publishes it under the same property name. Both items' model
                        // files can therefore use identical override thresholds.
                        TimerAppearance appearance = CustomTimerItem.getTimerAppearance(stack);
                        return appearance.getModelIndex() / 10.0f;
                    });
        });

        // Register vortex beam visual effects
        MinecraftForge.EVENT_BUS.register(VortexBeamEffect.class);

        // Register Logan vortex beam visual effects
        MinecraftForge.EVENT_BUS.register(LoganVortexBeamEffect.class);
        
        // Register Exodus vortex beam visual effects
        MinecraftForge.EVENT_BUS.register(ExodusVortexBeamEffect.class);
        
        // Register Egyptian lightning visual effects
        MinecraftForge.EVENT_BUS.register(EgyptianLightningEffect.class);
        
        // Register Timer HUD overlay
        MinecraftForge.EVENT_BUS.register(TimerHudOverlay.class);

        // Register Force Vortex warning HUD
        MinecraftForge.EVENT_BUS.register(ForceVortexWarningHud.class);

        // The six EVENT_BUS.register calls above pass classes, so Forge hooks only their static
        // @SubscribeEvent methods, and it hooks them onto the game event bus rather than the mod
        // bus. They run immediately, outside enqueueWork. This log line follows them directly,
        // while the queued menu-screen and item-property work may still be pending when it prints.
        SlidersMod.LOGGER.info("VortexBeamEffect, LoganVortexBeamEffect, ExodusVortexBeamEffect, EgyptianLightningEffect, TimerHudOverlay, ForceVortexWarningHud, and ProtoSynchronizerScreen registered!");
    }
}
