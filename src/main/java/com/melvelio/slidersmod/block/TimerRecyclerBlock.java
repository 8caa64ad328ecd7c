/*
 * Connects the timer recycler block to TimerRecyclerBlockEntity through MachineBlock, using the
 * shared machine properties. It creates a fresh entity wherever the block is placed and routes
 * ticks to the entity's static tick. dropContents hands item spilling to the entity's drops(), so
 * the inventory rules stay in the entity.
 */
package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.TimerRecyclerBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Timer Recycler: breaks timers, upgrades and modules down into parts.
 */
public class TimerRecyclerBlock extends MachineBlock<TimerRecyclerBlockEntity> {

    public TimerRecyclerBlock() {
        super(machineProperties(), TimerRecyclerBlockEntity.class);
    }

    @Override
    protected void dropContents(TimerRecyclerBlockEntity blockEntity, Level level, BlockPos pos) {
        blockEntity.drops();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TimerRecyclerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // createTickerHelper receives the registered TIMER_RECYCLER type next to the requested
        // one, which keys the ticker to this block's entity type instead of any type asked for.
        return createTickerHelper(type, ModBlockEntities.TIMER_RECYCLER.get(), TimerRecyclerBlockEntity::tick);
    }
}
