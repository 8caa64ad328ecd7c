package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.QuantumGatePrototypeBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum Gate Prototype. The block entity reads HorizontalDirectionalBlock.f_54117_ to place the
 * vortex ahead of the block, so that property is declared here. Facing the player who placed it,
 * the vortex opens between the gate and that player.
 */
public class QuantumGatePrototypeBlock extends Block implements EntityBlock {

    public QuantumGatePrototypeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(this.f_49792_.m_61090_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The front faces the player who places it.
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_, rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The menu is opened by the server only.
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof QuantumGatePrototypeBlockEntity gate && player instanceof ServerPlayer serverPlayer) {
            // The menu reads this position back from the buffer.
            NetworkHooks.openScreen(serverPlayer, gate, pos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real block change drops the contents, not a change of state values.
        if (state.m_60734_() != newState.m_60734_() && !level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof QuantumGatePrototypeBlockEntity gate) {
                // The gate has no drops(); its only held stack is the ender pearl slot.
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                        gate.getEnderPearlStack());
                level.m_46747_(pos);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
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
                (tickLevel, tickPos, tickState, tickEntity) -> QuantumGatePrototypeBlockEntity.tick(tickLevel, tickPos, tickState,
                        (QuantumGatePrototypeBlockEntity) tickEntity));
    }

    @Nullable
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(
            BlockEntityType<A> type, BlockEntityType<E> expectedType, BlockEntityTicker<? super E> ticker) {
        // The unchecked cast is used only when both types are the same object.
        return expectedType == type ? (BlockEntityTicker<A>) ticker : null;
    }
}
