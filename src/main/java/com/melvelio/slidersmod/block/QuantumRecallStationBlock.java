package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.QuantumRecallStationBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum Recall Station. FACING is the six-way BlockStateProperties.f_61372_ that the block
 * entity reads (as FACING), placed horizontally only; the renderer turns the model by it. It is set
 * to the placer's look direction, so the station vortex (opposite FACING) opens towards the player.
 * The model is drawn by the block entity renderer alone.
 */
public class QuantumRecallStationBlock extends MachineBlock<QuantumRecallStationBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public QuantumRecallStationBlock() {
        super(machineProperties(), QuantumRecallStationBlockEntity.class);
    }

    @Override
    protected DirectionProperty facing() {
        return FACING;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void dropContents(QuantumRecallStationBlockEntity station, Level level, BlockPos pos) {
        station.drops();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new QuantumRecallStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        return createTickerHelper(type, ModBlockEntities.QUANTUM_RECALL_STATION.get(),
                QuantumRecallStationBlockEntity::tick);
    }
}
