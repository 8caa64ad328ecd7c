/*
 * Registers one creative-mode tab for the mod and fills it with timers, upgrade items, machine
 * items and a guide book. The builder is given the translation key
 * itemGroup.slidersmod.sliders_tab and an icon supplier that makes a stack of ORIGINAL_TIMER. The
 * contents callback adds entries in a fixed order, which is the order they show in the tab. It
 * ends with one guide stack: Patchouli's guide book when that item is registered, and
 * Items.f_42615_ otherwise.
 */
package com.melvelio.slidersmod.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    /**
     * Uses the slidersmod namespace, so the tab's id is slidersmod:sliders_tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "slidersmod");

    /**
     * The icon supplier and the contents lambda run only when the game asks for them, not at class
     * load, so the ModItems entries they read are resolved then.
     */
    public static final RegistryObject<CreativeModeTab> SLIDERS_TAB = CREATIVE_MODE_TABS.register("sliders_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.slidersmod.sliders_tab"))
                    .m_257737_(() -> new ItemStack(ModItems.ORIGINAL_TIMER.get()))
                    .m_257501_((parameters, output) -> {
                        // Each m_246326_ call appends one item, and call order is tab order. Each
                        // item must be added only once, because the tab output rejects a stack
                        // that is already present.
                        output.m_246326_(ModItems.ORIGINAL_TIMER.get());
                        output.m_246326_(ModItems.LOGAN_TIMER.get());
                        output.m_246326_(ModItems.UPGRADED_LOGAN_TIMER_TIER1.get());
                        output.m_246326_(ModItems.UPGRADED_LOGAN_TIMER_TIER2.get());
                        output.m_246326_(ModItems.UPGRADED_LOGAN_TIMER_TIER3.get());
                        output.m_246326_(ModItems.EXODUS_TIMER.get());
                        output.m_246326_(ModItems.EGYPTIAN_TIMER.get());
                        output.m_246326_(ModItems.CUSTOM_TIMER.get());
                        // Slider upgrades
                        output.m_246326_(ModItems.SLIDE_ENGINE_CORE.get());
                        output.m_246326_(ModItems.VORTEX_CALIBRATOR.get());
                        output.m_246326_(ModItems.PHASE_MODULATOR.get());
                        output.m_246326_(ModItems.CRYSTAL_BUFFER.get());
                        output.m_246326_(ModItems.ADVANCED_CRYSTAL_BUFFER.get());
                        output.m_246326_(ModItems.ULTIMATE_CRYSTAL_BUFFER.get());
                        output.m_246326_(ModItems.DIMENSIONAL_MODULE.get());
                        output.m_246326_(ModItems.QUANTUM_CELL.get());
                        output.m_246326_(ModItems.SLIDE_ENHANCEMENT_CHIP.get());
                        output.m_246326_(ModItems.QUANTUM_RELOCATOR.get());
                        output.m_246326_(ModItems.OVERHEAT_COOLDOWN_REDUCER.get());
                        output.m_246326_(ModItems.OVERHEAT_PROBABILITY_REDUCER.get());
                        output.m_246326_(ModItems.TEMPORAL_STABILIZER.get());
                        output.m_246326_(ModItems.PORTAL_STABILITY_UPGRADE.get());
                        output.m_246326_(ModItems.SPATIAL_ALIGNMENT_REGULATOR.get());
                        output.m_246326_(ModItems.EGYPTIAN_TRACKER_UPGRADE.get());
                        output.m_246326_(ModItems.EXODUS_SEED_UPGRADE.get());
                        output.m_246326_(ModItems.DIMENSIONAL_BUFFER.get());
                        output.m_246326_(ModItems.DIMENSION_ANCHOR.get());
                        output.m_246326_(ModItems.SLOT_EXPANSER_UPGRADE.get());
                        // Creative versions
                        output.m_246326_(ModItems.CREATIVE_OVERHEAT_COOLDOWN_REDUCER.get());
                        output.m_246326_(ModItems.CREATIVE_OVERHEAT_PROBABILITY_REDUCER.get());
                        output.m_246326_(ModItems.CREATIVE_TEMPORAL_STABILIZER.get());
                        output.m_246326_(ModItems.CREATIVE_DIMENSIONAL_BUFFER.get());
                        // From here the list moves to the ModItems entries named after the nine
                        // ModBlocks machines, followed by QUANTUM_MARKER.
                        output.m_246326_(ModItems.QUANTUM_GATE_PROTOTYPE.get());
                        output.m_246326_(ModItems.PROTO_SYNCHRONIZER.get());
                        output.m_246326_(ModItems.TIMER_WORKBENCH.get());
                        output.m_246326_(ModItems.TIMER_SLOT_EXPANDER.get());
                        output.m_246326_(ModItems.RESEARCH_TABLE.get());
                        output.m_246326_(ModItems.ANALYZER_STATION.get());
                        output.m_246326_(ModItems.TIMER_CUSTOMIZER.get());
                        output.m_246326_(ModItems.QUANTUM_RECALL_STATION.get());
                        output.m_246326_(ModItems.TIMER_RECYCLER.get());
                        output.m_246326_(ModItems.QUANTUM_MARKER.get());
                        // Add Patchouli guidebook via ForgeRegistries; falls back to a plain book if Patchouli is absent
                        Item guideItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("patchouli", "guide_book"));
                        // Either way the result is a stack with a count of 1, so the guide entry
                        // never depends on Patchouli being loaded.
                        ItemStack guide = guideItem != null ? new ItemStack(guideItem, 1) : new ItemStack(Items.f_42615_, 1);
                        // Only a stack for which m_41619_ returns false is tagged and added.
                        // Otherwise the tab gets no guide entry.
                        if (!guide.m_41619_()) {
                            CompoundTag tag = guide.m_41784_();
                            // Patchouli's guide book reads the key patchouli:book to choose which
                            // book to open, here sliders_guide in the slidersmod namespace. The
                            // tag is also written on the fallback stack.
                            tag.m_128359_("patchouli:book", "slidersmod:sliders_guide");
                            output.m_246342_(guide);
                        }
                    })
                    .m_257652_());
}
