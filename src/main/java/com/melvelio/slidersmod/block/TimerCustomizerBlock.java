package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.TimerCustomizerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Timer Customizer: sets the vortex model, tint and appearance of a custom timer. Its block
 * entity has no tick, so there is no ticker.
 */
public class TimerCustomizerBlock extends Block implements EntityBlock {

    public TimerCustomizerBlock() {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50012_)
                .m_60913_(3.0f, 5.0f)
                .m_60999_()
                .m_60955_());
        m_49959_(this.f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61374_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The front faces the player who places it.
        return m_49966_().m_61124_(BlockStateProperties.f_61374_, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(BlockStateProperties.f_61374_, rotation.m_55954_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The menu is opened by the server only.
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TimerCustomizerBlockEntity customizer && player instanceof ServerPlayer serverPlayer) {
            // The menu reads this position back from the buffer.
            NetworkHooks.openScreen(serverPlayer, customizer, pos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real block change drops the contents, not a change of state values.
        if (state.m_60734_() != newState.m_60734_() && !level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof TimerCustomizerBlockEntity customizer) {
                customizer.drops();
                level.m_46747_(pos);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TimerCustomizerBlockEntity(pos, state);
    }
}
