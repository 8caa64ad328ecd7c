/*
 * Wires the timer slot expander block to TimerSlotExpanderBlockEntity, passing MachineBlock the
 * common machine properties and the entity class. A new entity is built per placed position. Every
 * tick goes through the ticker to the entity's static tick, and dropContents leaves the spilling
 * of held items to the entity's drops().
 */
package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.TimerSlotExpanderBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Timer Slot Expander: spends energy to add one upgrade slot to a timer.
 */
public class TimerSlotExpanderBlock extends MachineBlock<TimerSlotExpanderBlockEntity> {

    public TimerSlotExpanderBlock() {
        super(machineProperties(), TimerSlotExpanderBlockEntity.class);
    }

    @Override
    protected void dropContents(TimerSlotExpanderBlockEntity blockEntity, Level level, BlockPos pos) {
        blockEntity.drops();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TimerSlotExpanderBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The registered TIMER_SLOT_EXPANDER type is passed to createTickerHelper alongside the
        // requested type, so the tick method is matched to this block's entity type.
        return createTickerHelper(type, ModBlockEntities.TIMER_SLOT_EXPANDER.get(), TimerSlotExpanderBlockEntity::tick);
    }
}
