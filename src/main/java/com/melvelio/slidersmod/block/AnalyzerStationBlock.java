/*
 * Binds the shared machine behaviour to the analyzer station's block entity. MachineBlock handles
 * facing, opening the menu and spilling contents, while this class supplies the entity, what it
 * drops and its ticker.
 */
package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.AnalyzerStationBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Analyzer Station: repairs, shortens or seeds a timer with a modulator. The ticker runs on both
 * sides; the client side drives the loop sound.
 */
public class AnalyzerStationBlock extends MachineBlock<AnalyzerStationBlockEntity> {

    public AnalyzerStationBlock() {
        // The class object lets MachineBlock check and cast the entity at a position before
        // opening its menu or spilling it.
        super(machineProperties(), AnalyzerStationBlockEntity.class);
    }

    @Override
    protected void dropContents(AnalyzerStationBlockEntity blockEntity, Level level, BlockPos pos) {
        // MachineBlock calls this on the server only when the block itself is replaced.
        blockEntity.drops();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AnalyzerStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Gives null for any other block entity type, so a ticker is attached only to
        // ANALYZER_STATION.
        return createTickerHelper(type, ModBlockEntities.ANALYZER_STATION.get(), AnalyzerStationBlockEntity::tick);
    }
}
