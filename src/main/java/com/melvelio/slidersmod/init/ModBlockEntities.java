/*
 * Registers one block entity type per machine block under the slidersmod namespace through a
 * single deferred register, so no type is created until that register fires during mod loading.
 * Each entry's supplier builds its type from the block entity's constructor reference and a
 * one-element array holding the matching block from ModBlocks, then passes null to m_58966_. These
 * suppliers call get() on ModBlocks entries, so the blocks must already be registered when they
 * run. Forge fires the block registry before block entity types, which keeps that order.
 */
package com.melvelio.slidersmod.init;

import com.melvelio.slidersmod.block.entity.AnalyzerStationBlockEntity;
import com.melvelio.slidersmod.block.entity.ProtoSynchronizerBlockEntity;
import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;
import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.block.entity.ResearchTableBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerCustomizerBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerRecyclerBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerSlotExpanderBlockEntity;
import com.melvelio.slidersmod.block.entity.TimerWorkbenchBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry handles. Each RegistryObject stays empty until BLOCK_ENTITIES has
 * been registered on the mod event bus and its registration has run, so calling get() on one
 * earlier fails.
 */
public class ModBlockEntities {
    /**
     * Every id passed to register becomes slidersmod:<id>, for example slidersmod:timer_recycler.
     * An id repeated in this register is rejected by DeferredRegister. All nine ids here match the
     * block ids in ModBlocks, so each block and its block entity share a name.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "slidersmod");

    // Quantum Gate Prototype Block Entity
    public static final RegistryObject<BlockEntityType<QuantumGatePrototypeBlockEntity>> QUANTUM_GATE_PROTOTYPE =
            BLOCK_ENTITIES.register("quantum_gate_prototype",
                    () -> BlockEntityType.Builder.m_155273_(
                            QuantumGatePrototypeBlockEntity::new,
                            new Block[]{ModBlocks.QUANTUM_GATE_PROTOTYPE.get()}
                    ).m_58966_(null));

    // Proto Synchronizer Block Entity
    public static final RegistryObject<BlockEntityType<ProtoSynchronizerBlockEntity>> PROTO_SYNCHRONIZER =
            BLOCK_ENTITIES.register("proto_synchronizer",
                    () -> BlockEntityType.Builder.m_155273_(
                            ProtoSynchronizerBlockEntity::new,
                            new Block[]{ModBlocks.PROTO_SYNCHRONIZER.get()}
                    ).m_58966_(null));
    
    // Timer Workbench Block Entity
    public static final RegistryObject<BlockEntityType<TimerWorkbenchBlockEntity>> TIMER_WORKBENCH =
            BLOCK_ENTITIES.register("timer_workbench",
                    () -> BlockEntityType.Builder.m_155273_(
                            TimerWorkbenchBlockEntity::new,
                            new Block[]{ModBlocks.TIMER_WORKBENCH.get()}
                    ).m_58966_(null));
    
    // Timer Slot Expander Block Entity
    public static final RegistryObject<BlockEntityType<TimerSlotExpanderBlockEntity>> TIMER_SLOT_EXPANDER =
            BLOCK_ENTITIES.register("timer_slot_expander",
                    () -> BlockEntityType.Builder.m_155273_(
                            TimerSlotExpanderBlockEntity::new,
                            new Block[]{ModBlocks.TIMER_SLOT_EXPANDER.get()}
                    ).m_58966_(null));
    
    // Analyzer Station Block Entity
    public static final RegistryObject<BlockEntityType<AnalyzerStationBlockEntity>> ANALYZER_STATION =
            BLOCK_ENTITIES.register("analyzer_station",
                    () -> BlockEntityType.Builder.m_155273_(
                            AnalyzerStationBlockEntity::new,
                            new Block[]{ModBlocks.ANALYZER_STATION.get()}
                    ).m_58966_(null));
    
    // Research Table Block Entity
    public static final RegistryObject<BlockEntityType<ResearchTableBlockEntity>> RESEARCH_TABLE =
            BLOCK_ENTITIES.register("research_table",
                    () -> BlockEntityType.Builder.m_155273_(
                            ResearchTableBlockEntity::new,
                            new Block[]{ModBlocks.RESEARCH_TABLE.get()}
                    ).m_58966_(null));

    /**
     * Like every entry here, this type lists exactly one block, so a TimerCustomizerBlockEntity
     * belongs only at a position holding ModBlocks.TIMER_CUSTOMIZER. Another block would have to
     * be added to this array before the type accepts it.
     */
    public static final RegistryObject<BlockEntityType<TimerCustomizerBlockEntity>> TIMER_CUSTOMIZER =
            BLOCK_ENTITIES.register("timer_customizer",
                    () -> BlockEntityType.Builder.m_155273_(
                            TimerCustomizerBlockEntity::new,
                            new Block[]{ModBlocks.TIMER_CUSTOMIZER.get()}
                    ).m_58966_(null));

    // Quantum Recall Station Block Entity
    public static final RegistryObject<BlockEntityType<QuantumRecallStationBlockEntity>> QUANTUM_RECALL_STATION =
            BLOCK_ENTITIES.register("quantum_recall_station",
                    () -> BlockEntityType.Builder.m_155273_(
                            QuantumRecallStationBlockEntity::new,
                            new Block[]{ModBlocks.QUANTUM_RECALL_STATION.get()}
                    ).m_58966_(null));

    // Timer Recycler Block Entity
    public static final RegistryObject<BlockEntityType<TimerRecyclerBlockEntity>> TIMER_RECYCLER =
            BLOCK_ENTITIES.register("timer_recycler",
                    () -> BlockEntityType.Builder.m_155273_(
                            TimerRecyclerBlockEntity::new,
                            new Block[]{ModBlocks.TIMER_RECYCLER.get()}
                    ).m_58966_(null));
}
