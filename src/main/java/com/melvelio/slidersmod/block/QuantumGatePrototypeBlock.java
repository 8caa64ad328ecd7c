package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum Gate Prototype. The block entity reads HorizontalDirectionalBlock.f_54117_ to place the
 * vortex ahead of the block, so that property is the facing declared here. Facing the player who
 * placed it, the vortex opens between the gate and that player.
 */
public class QuantumGatePrototypeBlock extends MachineBlock<QuantumGatePrototypeBlockEntity> {

    public QuantumGatePrototypeBlock(BlockBehaviour.Properties properties) {
        super(properties, QuantumGatePrototypeBlockEntity.class);
    }

    @Override
    protected DirectionProperty facing() {
        return HorizontalDirectionalBlock.f_54117_;
    }

    @Override
    protected void dropContents(QuantumGatePrototypeBlockEntity gate, Level level, BlockPos pos) {
        // The gate's block entity has no drops(), so nothing is spilled.
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new QuantumGatePrototypeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        return createTickerHelper(type, ModBlockEntities.QUANTUM_GATE_PROTOTYPE.get(),
                QuantumGatePrototypeBlockEntity::tick);
    }
}
