/*
 * Registers the menu types behind the mod's block screens under the slidersmod namespace. Each is
 * a lazily built DeferredRegister entry that exists once MENUS is attached to the mod event bus
 * and the menu registry event runs. Every type is made by IForgeMenuType.create, whose factory
 * takes a window id, the player inventory and a FriendlyByteBuf. Each menu constructor referenced
 * here must therefore accept those three arguments. Client-side menus are built through this
 * factory and can read extra data the server wrote into the buffer.
 */
package com.melvelio.slidersmod.init;

import com.melvelio.slidersmod.menu.AnalyzerStationMenu;
import com.melvelio.slidersmod.menu.ProtoSynchronizerMenu;
import com.melvelio.slidersmod.menu.QuantumGatePrototypeMenu;
import com.melvelio.slidersmod.menu.QuantumRecallStationMenu;
import com.melvelio.slidersmod.menu.ResearchTableMenu;
import com.melvelio.slidersmod.menu.TimerCustomizerMenu;
import com.melvelio.slidersmod.menu.TimerRecyclerMenu;
import com.melvelio.slidersmod.menu.TimerSlotExpanderMenu;
import com.melvelio.slidersmod.menu.TimerWorkbenchMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    /**
     * Shared register for all menu types. Ids are "slidersmod" plus each path, and a repeated path
     * throws at registration.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = 
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "slidersmod");
    
    /**
     * Code that needs this type must call get() at runtime, after registration. Calling it from a
     * static initialiser that runs earlier throws.
     */
    public static final RegistryObject<MenuType<QuantumGatePrototypeMenu>> QUANTUM_GATE_PROTOTYPE_MENU = 
            MENUS.register("quantum_gate_prototype_menu", 
                    () -> IForgeMenuType.create(QuantumGatePrototypeMenu::new));
    
    /**
     * Same construction as above. The constructor reference resolves to the overload taking an
     * int, an Inventory and a FriendlyByteBuf.
     */
    public static final RegistryObject<MenuType<ProtoSynchronizerMenu>> PROTO_SYNCHRONIZER_MENU = 
            MENUS.register("proto_synchronizer_menu",
                    () -> IForgeMenuType.create(ProtoSynchronizerMenu::new));
    
    // Timer Workbench menu
    public static final RegistryObject<MenuType<TimerWorkbenchMenu>> TIMER_WORKBENCH_MENU = 
            MENUS.register("timer_workbench_menu",
                    () -> IForgeMenuType.create(TimerWorkbenchMenu::new));
                    
    // Timer Slot Expander menu
    public static final RegistryObject<MenuType<TimerSlotExpanderMenu>> TIMER_SLOT_EXPANDER_MENU = 
            MENUS.register("timer_slot_expander_menu",
                    () -> IForgeMenuType.create(TimerSlotExpanderMenu::new));

    // Analyzer Station menu
    public static final RegistryObject<MenuType<AnalyzerStationMenu>> ANALYZER_STATION_MENU =
            MENUS.register("analyzer_station_menu",
                    () -> IForgeMenuType.create(AnalyzerStationMenu::new));

    // Research Table menu
    public static final RegistryObject<MenuType<ResearchTableMenu>> RESEARCH_TABLE_MENU =
            MENUS.register("research_table_menu",
                    () -> IForgeMenuType.create(ResearchTableMenu::new));

    // Timer Customizer menu
    public static final RegistryObject<MenuType<TimerCustomizerMenu>> TIMER_CUSTOMIZER_MENU =
            MENUS.register("timer_customizer_menu",
                    () -> IForgeMenuType.create(TimerCustomizerMenu::new));

    // Quantum Recall Station menu
    public static final RegistryObject<MenuType<QuantumRecallStationMenu>> QUANTUM_RECALL_STATION_MENU =
            MENUS.register("quantum_recall_station_menu",
                    () -> IForgeMenuType.create(QuantumRecallStationMenu::new));

    // Timer Recycler menu
    public static final RegistryObject<MenuType<TimerRecyclerMenu>> TIMER_RECYCLER_MENU =
            MENUS.register("timer_recycler_menu",
                    () -> IForgeMenuType.create(TimerRecyclerMenu::new));
}
