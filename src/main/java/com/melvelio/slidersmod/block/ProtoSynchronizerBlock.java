/*
 * Binds the proto synchronizer block to its block entity. The constructor hands MachineBlock the
 * shared machine properties and the entity class. The factory builds a new
 * ProtoSynchronizerBlockEntity for each position, and the ticker sends ticks to its static tick
 * method. dropContents leaves spilling items to the entity's own drops().
 */
package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.ProtoSynchronizerBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Proto Synchronizer: encodes a target seed into a Quantum Relocator.
 */
public class ProtoSynchronizerBlock extends MachineBlock<ProtoSynchronizerBlockEntity> {

    public ProtoSynchronizerBlock() {
        super(machineProperties(), ProtoSynchronizerBlockEntity.class);
    }

    @Override
    protected void dropContents(ProtoSynchronizerBlockEntity blockEntity, Level level, BlockPos pos) {
        blockEntity.drops();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ProtoSynchronizerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Both the requested type and the registered PROTO_SYNCHRONIZER type go to
        // createTickerHelper, so the tick method is tied to this block's own entity type rather
        // than to whatever type the caller passes.
        return createTickerHelper(type, ModBlockEntities.PROTO_SYNCHRONIZER.get(), ProtoSynchronizerBlockEntity::tick);
    }
}
