/*
 * Defines a two-cell workbench block. Each state carries a direction in
 * BlockStateProperties.f_61374_ and a PART of MAIN or EXTENSION, and only MAIN gets a
 * TimerWorkbenchBlockEntity, a ticker and item drops. Placement first checks the extension cell,
 * then the placed MAIN state writes an EXTENSION copy beside it. getExtensionPos and
 * getOtherHalfPos find the partner by stepping along a direction derived from the stored one.
 * Removal, neighbour updates and m_7898_ each look up that partner and clear or reject a half that
 * has lost it, and a click on either half is routed to MAIN, which opens the entity's screen
 * through NetworkHooks.
 */
package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.TimerWorkbenchBlockEntity;
import com.melvelio.slidersmod.init.ModBlockEntities;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class TimerWorkbenchBlock extends Block implements EntityBlock {

    /**
     * Marks which cell of the pair a state is; many methods below branch on it, and its serialized
     * values come from TimerWorkbenchPart.m_7912_.
     */
    public static final EnumProperty<TimerWorkbenchPart> PART =
            EnumProperty.m_61587_("part", TimerWorkbenchPart.class);

    /**
     * A full 16-unit cube, returned by all three shape methods for both halves, so PART never
     * changes a cell's shape.
     */
    private static final VoxelShape FULL_SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public TimerWorkbenchBlock() {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50012_)
                .m_60913_(3.0f, 5.0f)
                .m_60999_()
                .m_60955_());
        // m_5573_ sets the direction from the placement context, replacing this NORTH default.
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH)
                .m_61124_(PART, TimerWorkbenchPart.MAIN));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers the two properties that the rest of the class reads and sets with m_61143_ and
        // m_61124_.
        builder.m_61104_(BlockStateProperties.f_61374_, PART);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The stored direction is context.m_8125_() passed through m_122424_, and the extension is
        // the neighbour one step along that direction's m_122428_().
        Direction extensionDir = context.m_8125_().m_122424_();
        Level level = context.m_43725_();
        BlockPos mainPos = context.m_8083_();
        BlockPos extPos = getExtensionPos(mainPos, extensionDir);

        // Check the extension position is available
        BlockPlaceContext extContext = BlockPlaceContext.m_43644_(context, extPos, extensionDir);
        if (!level.m_8055_(extPos).m_60629_(extContext)) {
            return null; // Can't place here
        }

        return m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, extensionDir)
                .m_61124_(PART, TimerWorkbenchPart.MAIN);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                             LivingEntity placer,
                             ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The extension is written only when level.f_46443_ is false, after the MAIN state is
        // already in the world.
        if (level.f_46443_) return;

        Direction extensionDir = state.m_61143_(BlockStateProperties.f_61374_);
        BlockPos extPos = getExtensionPos(pos, extensionDir);
        // The extension copies MAIN's state, keeping the same direction, which m_7417_ and m_7898_
        // both require the halves to share.
        BlockState extState = state.m_61124_(PART, TimerWorkbenchPart.EXTENSION);
        level.m_7731_(extPos, extState, 3);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Outside creative, or when the main half is broken, the removal cascade in m_6810_ clears
        // the other half instead.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
            // The condition above guarantees part is EXTENSION here, so the check below looks for
            // a MAIN cell at the other-half position.
            TimerWorkbenchPart part = state.m_61143_(PART);
            BlockPos otherPos = getOtherHalfPos(pos, state);
            BlockState otherState = level.m_8055_(otherPos);

            if (otherState.m_60734_() == this && otherState.m_61143_(PART) != part) {
                // The partner is set to Blocks.f_50016_'s default state and event 2001 is sent
                // with that partner's state id, before super handles the clicked half.
                level.m_7731_(otherPos, Blocks.f_50016_.m_49966_(), 3);
                level.m_5898_(player, 2001, otherPos, Block.m_49956_(otherState));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when the block itself changes, so moving between states of this same block
        // triggers no cascade.
        if (state.m_60734_() != newState.m_60734_()) {
            if (!level.f_46443_ && state.m_61143_(PART) == TimerWorkbenchPart.MAIN) {
                // Drop contents and remove extension
                BlockEntity be = level.m_7702_(pos);
                // Contents drop only if the entity at pos is a TimerWorkbenchBlockEntity, and
                // m_46747_ is then called on that same position.
                if (be instanceof TimerWorkbenchBlockEntity workbench) {
                    workbench.drops();
                    level.m_46747_(pos);
                }
                BlockPos extPos = getExtensionPos(pos, state.m_61143_(BlockStateProperties.f_61374_));
                BlockState ext = level.m_8055_(extPos);
                // The extension cell is passed to m_7471_ only if it still holds this block, so a
                // partner already replaced is left alone.
                if (ext.m_60734_() == this) {
                    level.m_7471_(extPos, false);
                }
            } else if (state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
                // Remove main half, dropping its item
                BlockPos mainPos = getOtherHalfPos(pos, state);
                BlockState main = level.m_8055_(mainPos);
                if (main.m_60734_() == this) {
                    // m_46961_ is called with true, so this removal follows the drop path the
                    // comment above describes.
                    level.m_46961_(mainPos, true);
                }
            }
        }
        // super runs in every case, after the partner handling.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                                   LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Validate both halves remain connected
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        TimerWorkbenchPart part = state.m_61143_(PART);
        // Matches the position helpers: MAIN looks toward facing.m_122428_(), where
        // getExtensionPos puts the extension, and EXTENSION looks toward facing.m_122427_().
        Direction expectedDir = part == TimerWorkbenchPart.MAIN ?
                facing.m_122428_() : facing.m_122427_();
        if (direction == expectedDir) {
            if (neighborState.m_60734_() != this ||
                    neighborState.m_61143_(PART) == part ||
                    neighborState.m_61143_(BlockStateProperties.f_61374_) != facing) {
                // Only an update from the partner's side can clear this cell: it becomes
                // Blocks.f_50016_'s default state if that neighbour is not this block, has the
                // same PART, or has a different direction. Example: a MAIN cell whose partner side
                // now holds another MAIN returns that empty state.
                return Blocks.f_50016_.m_49966_();
            }
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        TimerWorkbenchPart part = state.m_61143_(PART);
        // MAIN accepts an extension cell holding this block only if it is an EXTENSION with the
        // same direction, and a cell holding any other block only if m_247087_ is true for that
        // state; EXTENSION accepts only a matching MAIN at its other-half position.
        if (part == TimerWorkbenchPart.MAIN) {
            BlockPos extPos = getExtensionPos(pos, facing);
            BlockState extState = level.m_8055_(extPos);
            if (extState.m_60734_() == this) {
                return extState.m_61143_(PART) == TimerWorkbenchPart.EXTENSION &&
                        extState.m_61143_(BlockStateProperties.f_61374_) == facing;
            }
            return extState.m_247087_();
        } else {
            BlockPos mainPos = getOtherHalfPos(pos, state);
            BlockState mainState = level.m_8055_(mainPos);
            return mainState.m_60734_() == this &&
                    mainState.m_61143_(PART) == TimerWorkbenchPart.MAIN &&
                    mainState.m_61143_(BlockStateProperties.f_61374_) == facing;
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                                CollisionContext context) {
        return FULL_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                                          CollisionContext context) {
        return FULL_SHAPE;
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return FULL_SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Extension renders nothing; main renders its model
        if (state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
            return RenderShape.INVISIBLE;
        }
        return RenderShape.MODEL;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only the direction is rotated and PART is kept; both halves rotate by the same Rotation,
        // so their directions stay equal.
        return state.m_61124_(BlockStateProperties.f_61374_,
                rotation.m_55954_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The direction is mapped through mirror.m_54846_ and applied with m_60717_; for any
        // mirror other than NONE, PART is also swapped between MAIN and EXTENSION.
        BlockState mirrored = state.m_60717_(mirror.m_54846_(state.m_61143_(BlockStateProperties.f_61374_)));
        return mirror == Mirror.NONE ? mirrored : mirrored.m_61124_(PART,
                state.m_61143_(PART) == TimerWorkbenchPart.MAIN ? TimerWorkbenchPart.EXTENSION : TimerWorkbenchPart.MAIN);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Only main half drops items
        if (state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
            return Collections.emptyList();
        }
        return super.m_49635_(state, builder);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand,
                                  BlockHitResult hit) {
        // If clicked on extension half, redirect to main half
        if (state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
            BlockPos mainPos = getOtherHalfPos(pos, state);
            BlockState mainState = level.m_8055_(mainPos);
            if (mainState.m_60734_() == this) {
                // Recurses with the partner's state and position, so the screen lookup below runs
                // at the partner cell; if the partner cell no longer holds this block, PASS is
                // returned.
                return m_6227_(mainState, level, mainPos, player, hand, hit);
            }
            return InteractionResult.PASS;
        }

        if (level.f_46443_) {
            // When level.f_46443_ is set, SUCCESS is returned before any entity lookup; the screen
            // is opened only on the other side, with pos passed to NetworkHooks.openScreen.
            return InteractionResult.SUCCESS;
        }

        BlockEntity be = level.m_7702_(pos);
        // Both a TimerWorkbenchBlockEntity and a ServerPlayer are required, otherwise PASS is
        // returned.
        if (be instanceof TimerWorkbenchBlockEntity workbench && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, workbench, pos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private static BlockPos getExtensionPos(BlockPos mainPos, Direction facing) {
        // Used by placement, removal and m_7898_; for a MAIN state, getOtherHalfPos yields the
        // same cell.
        return mainPos.m_121945_(facing.m_122428_());
    }

    private static BlockPos getOtherHalfPos(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        // From EXTENSION it steps along facing.m_122427_() instead, which m_7417_ also treats as
        // the way back to MAIN.
        return state.m_61143_(PART) == TimerWorkbenchPart.MAIN ?
                pos.m_121945_(facing.m_122428_()) :
                pos.m_121945_(facing.m_122427_());
    }

    /**
     * Returns null for EXTENSION, which is why m_6227_ redirects clicks to MAIN before it looks up
     * the entity.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only main half has a block entity
        return state.m_61143_(PART) == TimerWorkbenchPart.MAIN ?
                new TimerWorkbenchBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // EXTENSION gets no ticker; for MAIN a ticker is built only when the requested type is
        // ModBlockEntities.TIMER_WORKBENCH.
        if (state.m_61143_(PART) != TimerWorkbenchPart.MAIN) return null;
        // The lambda casts be to TimerWorkbenchBlockEntity, because createTickerHelper returns it
        // only when the types match.
        return createTickerHelper(type, ModBlockEntities.TIMER_WORKBENCH.get(),
                (level1, pos, state1, be) -> TimerWorkbenchBlockEntity.tick(level1, pos, state1,
                        (TimerWorkbenchBlockEntity) be));
    }

    @Nullable
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(
            BlockEntityType<A> actual, BlockEntityType<E> expected, BlockEntityTicker<? super E> ticker) {
        // Compares the two types by identity, so the unchecked cast happens only when A and E
        // refer to the same type; on a mismatch it returns null.
        return expected == actual ? (BlockEntityTicker<A>) ticker : null;
    }
}
