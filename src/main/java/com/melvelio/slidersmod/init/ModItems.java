/*
 * Declares the items of the slidersmod namespace as lazily built registry entries. Each field
 * binds an id to a supplier on the shared ITEMS DeferredRegister, and the supplier runs only when
 * Forge fires the item registry event after ITEMS has been attached to the mod event bus. Other
 * code reaches the items through the RegistryObject fields, whose get() works only after that
 * registration has happened. The timers come in families of a working, a damaged and a stuck
 * class, all built with m_41487_(1) and m_41503_(0). Components and upgrades use m_41487_ alone, a
 * few plain Item entries use other m_41487_ values, and the block entries wrap ModBlocks blocks in
 * BlockItem.
 */
package com.melvelio.slidersmod.init;

import com.melvelio.slidersmod.item.AdvancedCrystalBufferItem;
import com.melvelio.slidersmod.item.CreativeDimensionalBufferItem;
import com.melvelio.slidersmod.item.CreativeOverheatCooldownReducerItem;
import com.melvelio.slidersmod.item.CreativeOverheatProbabilityReducerItem;
import com.melvelio.slidersmod.item.CreativeTemporalStabilizerItem;
import com.melvelio.slidersmod.item.CrystalBufferItem;
import com.melvelio.slidersmod.item.CustomTimerDamagedItem;
import com.melvelio.slidersmod.item.CustomTimerItem;
import com.melvelio.slidersmod.item.CustomTimerStuckItem;
import com.melvelio.slidersmod.item.DimensionAnchorItem;
import com.melvelio.slidersmod.item.DimensionalBufferItem;
import com.melvelio.slidersmod.item.DimensionalModuleItem;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.item.EgyptianTimerStuckItem;
import com.melvelio.slidersmod.item.EgyptianTrackerUpgradeItem;
import com.melvelio.slidersmod.item.ExodusSeedUpgradeItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.item.ExodusTimerStuckItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerItem;
import com.melvelio.slidersmod.item.LoganTimerStuckItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.item.OriginalTimerStuckItem;
import com.melvelio.slidersmod.item.OverheatCooldownReducerItem;
import com.melvelio.slidersmod.item.OverheatProbabilityReducerItem;
import com.melvelio.slidersmod.item.PhaseModulatorItem;
import com.melvelio.slidersmod.item.PortalStabilityUpgradeItem;
import com.melvelio.slidersmod.item.QuantumMarkerItem;
import com.melvelio.slidersmod.item.QuantumRelocatorItem;
import com.melvelio.slidersmod.item.SlideEngineCoreItem;
import com.melvelio.slidersmod.item.SpatialAlignmentRegulatorItem;
import com.melvelio.slidersmod.item.TemporalStabilizerItem;
import com.melvelio.slidersmod.item.UltimateCrystalBufferItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1StuckItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2StuckItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3StuckItem;
import com.melvelio.slidersmod.item.VortexCalibratorItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state. ITEMS has to be registered on the mod event bus before the item
 * registry event fires, or none of these entries are ever created.
 */
public class ModItems {
    /**
     * Single register shared by every field below. The "slidersmod" string becomes the namespace
     * of each id, so "original_timer" ends up as slidersmod:original_timer. Registering the same
     * path twice on one DeferredRegister throws, so every string below has to stay unique.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "slidersmod");
    
    /**
     * The id string, not the field name, is what item stacks store in saved worlds, so renaming
     * the string leaves existing stacks of this timer without a match. Each lambda builds a fresh
     * Item.Properties when it runs, so no two entries share a builder.
     */
    public static final RegistryObject<Item> ORIGINAL_TIMER = ITEMS.register("original_timer",
            () -> new OriginalTimerItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * The damaged state gets its own class and id but the same m_41487_(1) and m_41503_(0) calls
     * as the working timer. Any difference in behaviour between the three states therefore comes
     * only from their item classes.
     */
    public static final RegistryObject<Item> ORIGINAL_TIMER_DAMAGED = ITEMS.register("original_timer_damaged",
            () -> new OriginalTimerDamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * Nothing here links the working, damaged and stuck entries to each other. Code that turns one
     * state into another has to pick the matching field of the same family by itself.
     */
    public static final RegistryObject<Item> ORIGINAL_TIMER_STUCK = ITEMS.register("original_timer_stuck",
            () -> new OriginalTimerStuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * The custom timer family repeats the three-entry pattern with identical properties: working,
     * damaged, stuck.
     */
    public static final RegistryObject<Item> CUSTOM_TIMER = ITEMS.register("custom_timer",
            () -> new CustomTimerItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * Damaged state of the custom timer, built with the same property calls as the working one.
     */
    public static final RegistryObject<Item> CUSTOM_TIMER_DAMAGED = ITEMS.register("custom_timer_damaged",
            () -> new CustomTimerDamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * Stuck state of the custom timer. Its id ends in _stuck like every other stuck entry, which
     * keeps the id pattern consistent across families.
     */
    public static final RegistryObject<Item> CUSTOM_TIMER_STUCK = ITEMS.register("custom_timer_stuck",
            () -> new CustomTimerStuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    // Logan Timer series
    public static final RegistryObject<Item> LOGAN_TIMER = ITEMS.register("logan_timer",
            () -> new LoganTimerItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * Damaged state of the Logan timer, with the same two property calls as the other timers.
     */
    public static final RegistryObject<Item> LOGAN_TIMER_DAMAGED = ITEMS.register("logan_timer_damaged",
            () -> new LoganTimerDamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * Stuck state of the Logan timer.
     */
    public static final RegistryObject<Item> LOGAN_TIMER_STUCK = ITEMS.register("logan_timer_stuck",
            () -> new LoganTimerStuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    // Upgraded Logan Timer series - Tier 1
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER1 = ITEMS.register("upgraded_logan_timer_tier1",
            () -> new UpgradedLoganTimerTier1Item(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    // Upgraded Logan Timer series - Tier 2
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER2 = ITEMS.register("upgraded_logan_timer_tier2",
            () -> new UpgradedLoganTimerTier2Item(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    // Upgraded Logan Timer series - Tier 3
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER3 = ITEMS.register("upgraded_logan_timer_tier3",
            () -> new UpgradedLoganTimerTier3Item(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    // Upgraded Logan Timer Tier 1 - damaged/stuck variants
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER1_DAMAGED = ITEMS.register("upgraded_logan_timer_tier1_damaged",
            () -> new UpgradedLoganTimerTier1DamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * The tier variants are grouped by tier after all three tier base items. Ids depend only on
     * the strings, not on the order of declaration, so entries can be regrouped without changing
     * saved data.
     */
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER1_STUCK = ITEMS.register("upgraded_logan_timer_tier1_stuck",
            () -> new UpgradedLoganTimerTier1StuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    // Upgraded Logan Timer Tier 2 - damaged/stuck variants
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER2_DAMAGED = ITEMS.register("upgraded_logan_timer_tier2_damaged",
            () -> new UpgradedLoganTimerTier2DamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * Stuck state of tier 2. It uses the same class-per-state pattern as tier 1 and tier 3.
     */
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER2_STUCK = ITEMS.register("upgraded_logan_timer_tier2_stuck",
            () -> new UpgradedLoganTimerTier2StuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    // Upgraded Logan Timer Tier 3 - damaged/stuck variants
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER3_DAMAGED = ITEMS.register("upgraded_logan_timer_tier3_damaged",
            () -> new UpgradedLoganTimerTier3DamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    
    /**
     * Stuck state of tier 3, the last of the upgraded Logan entries.
     */
    public static final RegistryObject<Item> UPGRADED_LOGAN_TIMER_TIER3_STUCK = ITEMS.register("upgraded_logan_timer_tier3_stuck",
            () -> new UpgradedLoganTimerTier3StuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    /**
     * The Exodus timer family follows the same working/damaged/stuck layout and passes both
     * m_41487_(1) and m_41503_(0).
     */
    public static final RegistryObject<Item> EXODUS_TIMER = ITEMS.register("exodus_timer",
            () -> new ExodusTimerItem(new Item.Properties().m_41487_(1).m_41503_(0)));

    /**
     * Damaged Exodus timer with its own class and id.
     */
    public static final RegistryObject<Item> EXODUS_TIMER_DAMAGED = ITEMS.register("exodus_timer_damaged",
            () -> new ExodusTimerDamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));

    /**
     * Stuck Exodus timer.
     */
    public static final RegistryObject<Item> EXODUS_TIMER_STUCK = ITEMS.register("exodus_timer_stuck",
            () -> new ExodusTimerStuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));

    /**
     * The Egyptian timer family is the last timer group and again has three entries with identical
     * properties.
     */
    public static final RegistryObject<Item> EGYPTIAN_TIMER = ITEMS.register("egyptian_timer",
            () -> new EgyptianTimerItem(new Item.Properties().m_41487_(1).m_41503_(0)));

    /**
     * Damaged Egyptian timer.
     */
    public static final RegistryObject<Item> EGYPTIAN_TIMER_DAMAGED = ITEMS.register("egyptian_timer_damaged",
            () -> new EgyptianTimerDamagedItem(new Item.Properties().m_41487_(1).m_41503_(0)));

    /**
     * Stuck Egyptian timer. After this entry no item calls m_41503_.
     */
    public static final RegistryObject<Item> EGYPTIAN_TIMER_STUCK = ITEMS.register("egyptian_timer_stuck",
            () -> new EgyptianTimerStuckItem(new Item.Properties().m_41487_(1).m_41503_(0)));
    /**
     * From here on the components pass only m_41487_(1) and never m_41503_, unlike every timer
     * entry above.
     */
    public static final RegistryObject<Item> SLIDE_ENGINE_CORE = ITEMS.register("slide_engine_core",
            () -> new SlideEngineCoreItem(new Item.Properties().m_41487_(1)));
    
    /**
     * Own item class with the same single m_41487_(1) call as the slide engine core.
     */
    public static final RegistryObject<Item> VORTEX_CALIBRATOR = ITEMS.register("vortex_calibrator",
            () -> new VortexCalibratorItem(new Item.Properties().m_41487_(1)));
    
    /**
     * Same construction as the other one-off components.
     */
    public static final RegistryObject<Item> PHASE_MODULATOR = ITEMS.register("phase_modulator",
            () -> new PhaseModulatorItem(new Item.Properties().m_41487_(1)));
    
    /**
     * The reusable crystal buffers come in three grades, each with its own class. The matching
     * single-use entries further down are plain Item instances instead.
     */
    public static final RegistryObject<Item> CRYSTAL_BUFFER = ITEMS.register("crystal_buffer",
            () -> new CrystalBufferItem(new Item.Properties().m_41487_(1)));
    
    /**
     * Second grade of the reusable buffer, with its own class and m_41487_(1).
     */
    public static final RegistryObject<Item> ADVANCED_CRYSTAL_BUFFER = ITEMS.register("advanced_crystal_buffer",
            () -> new AdvancedCrystalBufferItem(new Item.Properties().m_41487_(1)));
    
    /**
     * Top grade of the reusable buffer.
     */
    public static final RegistryObject<Item> ULTIMATE_CRYSTAL_BUFFER = ITEMS.register("ultimate_crystal_buffer",
            () -> new UltimateCrystalBufferItem(new Item.Properties().m_41487_(1)));

    /**
     * Plain Item with no subclass, so it has only base Item behaviour. Its m_41487_ argument is
     * 16, where the reusable buffer of the same grade uses 1.
     */
    public static final RegistryObject<Item> SINGLE_USE_CRYSTAL_BUFFER = ITEMS.register("single_use_crystal_buffer",
            () -> new Item(new Item.Properties().m_41487_(16)));
    /**
     * The field name shortens "advanced" but the registered id spells it out. Any lookup by string
     * must use single_use_advanced_crystal_buffer.
     */
    public static final RegistryObject<Item> SINGLE_USE_ADV_CRYSTAL_BUFFER = ITEMS.register("single_use_advanced_crystal_buffer",
            () -> new Item(new Item.Properties().m_41487_(16)));
    /**
     * Third single-use grade, again a plain Item with m_41487_(16).
     */
    public static final RegistryObject<Item> SINGLE_USE_ULTIMATE_CRYSTAL_BUFFER = ITEMS.register("single_use_ultimate_crystal_buffer",
            () -> new Item(new Item.Properties().m_41487_(16)));
    
    /**
     * Own item class with m_41487_(1), like the other one-off components.
     */
    public static final RegistryObject<Item> QUANTUM_RELOCATOR = ITEMS.register("quantum_relocator",
            () -> new QuantumRelocatorItem(new Item.Properties().m_41487_(1)));

    /**
     * Own item class with m_41487_(1).
     */
    public static final RegistryObject<Item> DIMENSIONAL_MODULE = ITEMS.register("dimensional_module",
            () -> new DimensionalModuleItem(new Item.Properties().m_41487_(1)));
    
    /**
     * Plain Item like the single-use buffers, but built with m_41487_(1) instead of 16.
     */
    public static final RegistryObject<Item> QUANTUM_CELL = ITEMS.register("quantum_cell",
            () -> new Item(new Item.Properties().m_41487_(1)));
    
    /**
     * Plain Item whose m_41487_ argument is 5. No other entry uses that value.
     */
    public static final RegistryObject<Item> SLIDE_ENHANCEMENT_CHIP = ITEMS.register("slide_enhancement_chip",
            () -> new Item(new Item.Properties().m_41487_(5)));

    // Overheat upgrades
    public static final RegistryObject<Item> OVERHEAT_COOLDOWN_REDUCER = ITEMS.register("overheat_cooldown_reducer",
            () -> new OverheatCooldownReducerItem(new Item.Properties().m_41487_(1)));

    /**
     * Has its own class, paired with the cooldown reducer above. The creative counterpart further
     * down has a separate class and id.
     */
    public static final RegistryObject<Item> OVERHEAT_PROBABILITY_REDUCER = ITEMS.register("overheat_probability_reducer",
            () -> new OverheatProbabilityReducerItem(new Item.Properties().m_41487_(1)));

    /**
     * Standard temporal stabilizer. CREATIVE_TEMPORAL_STABILIZER is a distinct entry, so code
     * checking for one does not match the other.
     */
    public static final RegistryObject<Item> TEMPORAL_STABILIZER = ITEMS.register("temporal_stabilizer",
            () -> new TemporalStabilizerItem(new Item.Properties().m_41487_(1)));

    /**
     * Own item class with m_41487_(1).
     */
    public static final RegistryObject<Item> PORTAL_STABILITY_UPGRADE = ITEMS.register("portal_stability_upgrade",
            () -> new PortalStabilityUpgradeItem(new Item.Properties().m_41487_(1)));

    /**
     * Own item class with m_41487_(1).
     */
    public static final RegistryObject<Item> SPATIAL_ALIGNMENT_REGULATOR = ITEMS.register("spatial_alignment_regulator",
            () -> new SpatialAlignmentRegulatorItem(new Item.Properties().m_41487_(1)));

    /**
     * Upgrade item whose name ties it to the Egyptian timer family. Nothing in this registration
     * links the two.
     */
    public static final RegistryObject<Item> EGYPTIAN_TRACKER_UPGRADE = ITEMS.register("egyptian_tracker_upgrade",
            () -> new EgyptianTrackerUpgradeItem(new Item.Properties().m_41487_(1)));

    /**
     * Upgrade item whose name ties it to the Exodus timer family. As above, nothing in this
     * registration links the two.
     */
    public static final RegistryObject<Item> EXODUS_SEED_UPGRADE = ITEMS.register("exodus_seed_upgrade",
            () -> new ExodusSeedUpgradeItem(new Item.Properties().m_41487_(1)));

    /**
     * Standard dimensional buffer. Its creative variant below is a separate class and id.
     */
    public static final RegistryObject<Item> DIMENSIONAL_BUFFER = ITEMS.register("dimensional_buffer",
            () -> new DimensionalBufferItem(new Item.Properties().m_41487_(1)));

    /**
     * Own item class with m_41487_(1).
     */
    public static final RegistryObject<Item> DIMENSION_ANCHOR = ITEMS.register("dimension_anchor",
            () -> new DimensionAnchorItem(new Item.Properties().m_41487_(1)));

    /**
     * Plain Item with m_41487_(16). Its id, slot_expanser_upgrade, differs from the
     * timer_slot_expander block item below, so the two do not collide.
     */
    public static final RegistryObject<Item> SLOT_EXPANSER_UPGRADE = ITEMS.register("slot_expanser_upgrade",
            () -> new Item(new Item.Properties().m_41487_(16)));

    // Creative variants
    public static final RegistryObject<Item> CREATIVE_OVERHEAT_COOLDOWN_REDUCER = ITEMS.register("creative_overheat_cooldown_reducer",
            () -> new CreativeOverheatCooldownReducerItem(new Item.Properties().m_41487_(1)));

    /**
     * Creative variants reuse the base names with a creative_ prefix and have their own classes,
     * so each is a separate item rather than a property of the standard one.
     */
    public static final RegistryObject<Item> CREATIVE_OVERHEAT_PROBABILITY_REDUCER = ITEMS.register("creative_overheat_probability_reducer",
            () -> new CreativeOverheatProbabilityReducerItem(new Item.Properties().m_41487_(1)));

    /**
     * Creative counterpart of TEMPORAL_STABILIZER, with its own class.
     */
    public static final RegistryObject<Item> CREATIVE_TEMPORAL_STABILIZER = ITEMS.register("creative_temporal_stabilizer",
            () -> new CreativeTemporalStabilizerItem(new Item.Properties().m_41487_(1)));

    /**
     * Creative counterpart of DIMENSIONAL_BUFFER, and the last creative entry.
     */
    public static final RegistryObject<Item> CREATIVE_DIMENSIONAL_BUFFER = ITEMS.register("creative_dimensional_buffer",
            () -> new CreativeDimensionalBufferItem(new Item.Properties().m_41487_(1)));
    
    // Quantum Gate Prototype block item
    public static final RegistryObject<Item> QUANTUM_GATE_PROTOTYPE = ITEMS.register("quantum_gate_prototype",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.QUANTUM_GATE_PROTOTYPE.get(), 
                    new Item.Properties()));
    
    /**
     * ModBlocks.PROTO_SYNCHRONIZER.get() sits inside the supplier rather than in the field
     * initialiser because the block exists only after block registration. Forge registers blocks
     * before items, so the call succeeds by the time this supplier runs. Calling it eagerly at
     * class load would throw. The same holds for every BlockItem entry below.
     */
    public static final RegistryObject<Item> PROTO_SYNCHRONIZER = ITEMS.register("proto_synchronizer",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.PROTO_SYNCHRONIZER.get(),
                    new Item.Properties()));

    // Timer Workbench block item
    public static final RegistryObject<Item> TIMER_WORKBENCH = ITEMS.register("timer_workbench",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.TIMER_WORKBENCH.get(),
                    new Item.Properties()));
                    
    // Timer Slot Expander block item
    public static final RegistryObject<Item> TIMER_SLOT_EXPANDER = ITEMS.register("timer_slot_expander",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.TIMER_SLOT_EXPANDER.get(),
                    new Item.Properties()));

    // Research Table block item
    public static final RegistryObject<Item> RESEARCH_TABLE = ITEMS.register("research_table",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.RESEARCH_TABLE.get(),
                    new Item.Properties()));

    // Analyzer Station block item
    public static final RegistryObject<Item> ANALYZER_STATION = ITEMS.register("analyzer_station",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.ANALYZER_STATION.get(),
                    new Item.Properties()));

    // Timer Customizer block item
    public static final RegistryObject<Item> TIMER_CUSTOMIZER = ITEMS.register("timer_customizer",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.TIMER_CUSTOMIZER.get(),
                    new Item.Properties()));

    // Quantum Recall Station block item
    public static final RegistryObject<Item> QUANTUM_RECALL_STATION = ITEMS.register("quantum_recall_station",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.QUANTUM_RECALL_STATION.get(),
                    new Item.Properties().m_41487_(1)));

    // Quantum Marker item
    public static final RegistryObject<Item> QUANTUM_MARKER = ITEMS.register("quantum_marker",
            () -> new QuantumMarkerItem(new Item.Properties().m_41487_(1)));

    // Timer Recycler block item
    public static final RegistryObject<Item> TIMER_RECYCLER = ITEMS.register("timer_recycler",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.TIMER_RECYCLER.get(),
                    new Item.Properties()));
}
