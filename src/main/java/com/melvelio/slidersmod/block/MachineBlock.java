package com.melvelio.slidersmod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A machine block whose block entity of type E is its menu: a facing property, the front turned to
 * the player who places it, a menu opened by the server on use and the contents spilled when the
 * block is replaced. Subclasses give the block entity, its ticker and what it drops.
 */
public abstract class MachineBlock<E extends BlockEntity & MenuProvider> extends Block implements EntityBlock {
    private final Class<E> entityClass;

    protected MachineBlock(BlockBehaviour.Properties properties, Class<E> entityClass) {
        super(properties);
        this.entityClass = entityClass;
        m_49959_(this.f_49792_.m_61090_().m_61124_(facing(), Direction.NORTH));
    }

    /** The properties most machines share: a copy of Blocks.f_50012_ at strength 3/5, tool required, no occlusion. */
    protected static BlockBehaviour.Properties machineProperties() {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50012_)
                .m_60913_(3.0f, 5.0f)
                .m_60999_()
                .m_60955_();
    }

    /**
     * The facing property, horizontal by default. The Block constructor asks for it before the
     * subclass fields are set, so an override returns a constant.
     */
    protected DirectionProperty facing() {
        return BlockStateProperties.f_61374_;
    }

    /** Spills what the block entity holds; called on the server when the block is replaced. */
    protected abstract void dropContents(E blockEntity, Level level, BlockPos pos);

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(facing());
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The front faces the player who places it.
        return m_49966_().m_61124_(facing(), context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(facing(), rotation.m_55954_(state.m_61143_(facing())));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(facing())));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The menu is opened by the server only.
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (entityClass.isInstance(blockEntity) && player instanceof ServerPlayer serverPlayer) {
            // The menu reads this position back from the buffer.
            NetworkHooks.openScreen(serverPlayer, entityClass.cast(blockEntity), pos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real block change drops the contents, not a change of state values.
        if (state.m_60734_() != newState.m_60734_() && !level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (entityClass.isInstance(blockEntity)) {
                dropContents(entityClass.cast(blockEntity), level, pos);
                level.m_46747_(pos);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    protected static <T extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(
            BlockEntityType<A> type, BlockEntityType<T> expectedType, BlockEntityTicker<? super T> ticker) {
        // The unchecked cast is used only when both types are the same object.
        return expectedType == type ? (BlockEntityTicker<A>) ticker : null;
    }
}
