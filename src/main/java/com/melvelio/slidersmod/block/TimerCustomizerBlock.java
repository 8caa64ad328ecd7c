package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.TimerCustomizerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Timer Customizer: sets the vortex model, tint and appearance of a custom timer. Its block
 * entity has no tick, so there is no ticker.
 */
public class TimerCustomizerBlock extends MachineBlock<TimerCustomizerBlockEntity> {

    public TimerCustomizerBlock() {
        super(machineProperties(), TimerCustomizerBlockEntity.class);
    }

    @Override
    protected void dropContents(TimerCustomizerBlockEntity blockEntity, Level level, BlockPos pos) {
        blockEntity.drops();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TimerCustomizerBlockEntity(pos, state);
    }
}
