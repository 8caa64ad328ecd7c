/*
 * Declares the mod's nine machine blocks in a deferred block register under the slidersmod
 * namespace. Each entry is a supplier, so its block object is built only when the register fires.
 * ModBlockEntities reads these entries with get() inside its own suppliers, and the ids here match
 * the block entity ids there.
 */
package com.melvelio.slidersmod.init;

import com.melvelio.slidersmod.block.AnalyzerStationBlock;
import com.melvelio.slidersmod.block.ProtoSynchronizerBlock;
import com.melvelio.slidersmod.block.QuantumGatePrototypeBlock;
import com.melvelio.slidersmod.block.QuantumRecallStationBlock;
import com.melvelio.slidersmod.block.ResearchTableBlock;
import com.melvelio.slidersmod.block.TimerCustomizerBlock;
import com.melvelio.slidersmod.block.TimerRecyclerBlock;
import com.melvelio.slidersmod.block.TimerSlotExpanderBlock;
import com.melvelio.slidersmod.block.TimerWorkbenchBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    /**
     * Entries become reachable as slidersmod:<id>, such as slidersmod:research_table, once this
     * register is attached to the mod event bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "slidersmod");

    /**
     * Only this block is given its properties here: 3.5 and 10.0 go to m_60913_, with m_60999_ and
     * m_60955_ chained on the same Properties. The other blocks use no-argument constructors and
     * take whatever those constructors supply.
     */
    public static final RegistryObject<Block> QUANTUM_GATE_PROTOTYPE =
            BLOCKS.register("quantum_gate_prototype",
                    () -> new QuantumGatePrototypeBlock(BlockBehaviour.Properties.m_284310_().m_60913_(3.5f, 10.0f)
                    .m_60999_()
                    .m_60955_()));

    /**
     * DeferredRegister calls this supplier once at registration, so the new here does not make a
     * block per get(). Every caller shares the one registered instance.
     */
    public static final RegistryObject<Block> PROTO_SYNCHRONIZER =
            BLOCKS.register("proto_synchronizer",
                    () -> new ProtoSynchronizerBlock());
    
    // Timer Workbench Block
    public static final RegistryObject<Block> TIMER_WORKBENCH =
            BLOCKS.register("timer_workbench",
                    () -> new TimerWorkbenchBlock());
    
    // Timer Slot Expander Block
    public static final RegistryObject<Block> TIMER_SLOT_EXPANDER =
            BLOCKS.register("timer_slot_expander",
                    () -> new TimerSlotExpanderBlock());
    
    // Research Table Block
    public static final RegistryObject<Block> RESEARCH_TABLE =
            BLOCKS.register("research_table",
                    () -> new ResearchTableBlock());
    
    // Analyzer Station Block
    public static final RegistryObject<Block> ANALYZER_STATION =
            BLOCKS.register("analyzer_station",
                    () -> new AnalyzerStationBlock());

    /**
     * ModBlockEntities.TIMER_CUSTOMIZER reads this entry, so renaming or removing it breaks that
     * supplier.
     */
    public static final RegistryObject<Block> TIMER_CUSTOMIZER =
            BLOCKS.register("timer_customizer",
                    () -> new TimerCustomizerBlock());

    // Quantum Recall Station Block
    public static final RegistryObject<Block> QUANTUM_RECALL_STATION =
            BLOCKS.register("quantum_recall_station",
                    () -> new QuantumRecallStationBlock());

    // Timer Recycler Block
    public static final RegistryObject<Block> TIMER_RECYCLER =
            BLOCKS.register("timer_recycler",
                    () -> new TimerRecyclerBlock());
}
