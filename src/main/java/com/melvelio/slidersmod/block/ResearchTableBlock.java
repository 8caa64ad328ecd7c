/*
 * Defines a two-cell table block whose halves, MAIN and EXTENSION, share one facing and find each
 * other by stepping one block sideways from it. Placement sets MAIN in m_5573_ only when the side
 * cell accepts a placement, then m_6402_ adds the EXTENSION. From then on m_7417_, m_7898_,
 * m_6810_ and m_5707_ keep the pair together, removing one half when the other is gone. Only MAIN
 * owns a ResearchTableBlockEntity, its ticker and its loot, and clicks on EXTENSION are passed to
 * MAIN, which opens the table's screen on the server.
 */
package com.melvelio.slidersmod.block;

import com.melvelio.slidersmod.block.entity.ResearchTableBlockEntity;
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

public class ResearchTableBlock extends Block implements EntityBlock {
    /**
     * The two halves are the same block and differ only in this value.
     */
    public static final EnumProperty<TimerWorkbenchPart> PART = EnumProperty.m_61587_("part", TimerWorkbenchPart.class);

    /**
     * Both halves use this full 16-unit cube as their shape from m_5940_, whatever the facing.
     */
    private static final VoxelShape FULL_SHAPE = Block.m_49796_(0, 0, 0, 16, 16, 16);

    public ResearchTableBlock() {
        super(Properties.m_60926_(Blocks.f_50012_).m_60913_(3.0F, 5.0F).m_60999_().m_60955_());
        m_49959_(this.f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH)
                .m_61124_(PART, TimerWorkbenchPart.MAIN));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers the facing and PART; every state read or set elsewhere in this class relies on
        // both being present.
        builder.m_61104_(BlockStateProperties.f_61374_, PART);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FULL_SHAPE;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Runs only when the block itself is replaced; a change between two states of this block,
        // such as a rotation, keeps both halves and the block entity.
        if (state.m_60734_() != newState.m_60734_()) {
            // MAIN holds the only block entity, so its drops() run here once for the pair; the
            // extension cell is then cleared if it still holds this block.
            if (!level.f_46443_ && state.m_61143_(PART) == TimerWorkbenchPart.MAIN) {
                BlockEntity blockEntity = level.m_7702_(pos);
                if (blockEntity instanceof ResearchTableBlockEntity researchTable) {
                    researchTable.drops();
                    level.m_46747_(pos);
                }
                BlockPos extensionPos = getExtensionPos(pos, state.m_61143_(BlockStateProperties.f_61374_));
                BlockState extensionState = level.m_8055_(extensionPos);
                if (extensionState.m_60734_() == this) {
                    level.m_7471_(extensionPos, false);
                }
            } else if (state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
                BlockPos mainPos = getOtherHalfPos(pos, state);
                BlockState mainState = level.m_8055_(mainPos);
                if (mainState.m_60734_() == this) {
                    level.m_46961_(mainPos, true);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbourState,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        TimerWorkbenchPart part = state.m_61143_(PART);

        // Le partenaire se trouve :
        // - MAIN     : 1 bloc du côté anti-horaire de FACING
        // - EXTENSION: 1 bloc du côté horaire de FACING
        Direction expectedDirection = part == TimerWorkbenchPart.MAIN
                ? facing.m_122428_()   // anti-horaire
                : facing.m_122427_();  // horaire

        // Si le voisin dans cette direction est censé être l'autre moitié mais ne l'est plus → break
        if (direction == expectedDirection) {
            // Example: a MAIN facing NORTH has expectedDirection WEST, its extension cell; an
            // update from the west keeps it only if the block there is this block with PART
            // EXTENSION and facing NORTH, otherwise it becomes the default state of
            // Blocks.f_50016_.
            if (neighbourState.m_60734_() != this
                    || neighbourState.m_61143_(PART) == part
                    || neighbourState.m_61143_(BlockStateProperties.f_61374_) != facing) {
                return Blocks.f_50016_.m_49966_();
            }
        }
        // Updates from other sides, and a partner that still matches, fall through to the parent's
        // result.
        return super.m_7417_(state, direction, neighbourState, level, pos, neighbourPos);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        TimerWorkbenchPart part = state.m_61143_(PART);

        if (part == TimerWorkbenchPart.MAIN) {
            // L'extension est 1 bloc du côté anti-horaire de FACING.
            BlockPos extensionPos = getExtensionPos(pos, facing);
            BlockState extensionState = level.m_8055_(extensionPos);
            if (extensionState.m_60734_() == this) {
                // A block of this kind in the extension cell counts only as this table's own
                // extension with the same facing; any other state of it prevents survival.
                return extensionState.m_61143_(PART) == TimerWorkbenchPart.EXTENSION
                        && extensionState.m_61143_(BlockStateProperties.f_61374_) == facing;
            }
            // Si l'emplacement de l'extension est remplaçable, on autorise.
            return extensionState.m_247087_();
        }

        // EXTENSION : le principal est 1 bloc du côté horaire de FACING.
        BlockPos mainPos = getOtherHalfPos(pos, state);
        BlockState mainState = level.m_8055_(mainPos);
        // EXTENSION never survives alone: it needs a MAIN with the same facing in the cell
        // getOtherHalfPos gives.
        return mainState.m_60734_() == this
                && mainState.m_61143_(PART) == TimerWorkbenchPart.MAIN
                && mainState.m_61143_(BlockStateProperties.f_61374_) == facing;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking drops nothing, so MAIN is removed here before the extension's removal
        // would destroy it with its item; breaking MAIN, its m_6810_ clears the extension. Flags
        // 35 are 1|2|32: notify neighbours, update clients, suppress drops. Event 2001 plays the
        // break particles and sound.
        if (!level.f_46443_ && player.m_7500_()) {
            if (state.m_61143_(PART) == TimerWorkbenchPart.MAIN) {
                BlockPos extensionPos = getExtensionPos(pos, state.m_61143_(BlockStateProperties.f_61374_));
                BlockState extensionState = level.m_8055_(extensionPos);
                if (extensionState.m_60734_() == this
                        && extensionState.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
                    level.m_5898_(player, 2001, extensionPos, Block.m_49956_(extensionState));
                }
            } else {
                BlockPos mainPos = getOtherHalfPos(pos, state);
                BlockState mainState = level.m_8055_(mainPos);
                if (mainState.m_60734_() == this
                        && mainState.m_61143_(PART) == TimerWorkbenchPart.MAIN) {
                    level.m_7731_(mainPos, Blocks.f_50016_.m_49966_(), 35);
                    level.m_5898_(player, 2001, mainPos, Block.m_49956_(mainState));
                }
            }
        }
        // The parent step runs for the clicked half in every branch, after any partner handling.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // EXTENSION returns no items, so any loot from breaking the pair comes from MAIN.
        return state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION ? Collections.emptyList() : super.m_49635_(state, builder);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only the facing turns and PART stays; since each half finds the other relative to
        // facing, the pair keeps its layout when both cells are rotated together.
        return state.m_61124_(BlockStateProperties.f_61374_, rotation.m_55954_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation of FACING that the mirror implies; a mirror also swaps
        // the sides, so each half takes the other's part.
        BlockState mirrored = state.m_60717_(mirror.m_54846_(state.m_61143_(BlockStateProperties.f_61374_)));
        return mirror == Mirror.NONE ? mirrored : mirrored.m_61124_(PART,
                state.m_61143_(PART) == TimerWorkbenchPart.MAIN ? TimerWorkbenchPart.EXTENSION : TimerWorkbenchPart.MAIN);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING est l'opposé de la direction horizontale du joueur : la table fait face au joueur.
        // La pose échoue si l'emplacement de l'extension n'est pas remplaçable.
        Direction clickedFace = context.m_8125_();
        Direction lookDirection = clickedFace.m_122424_();
        Level level = context.m_43725_();
        BlockPos mainPos = context.m_8083_();
        BlockPos extensionPos = getExtensionPos(mainPos, lookDirection);
        BlockPlaceContext extensionContext = BlockPlaceContext.m_43644_(context, extensionPos, lookDirection);
        // The test uses a context built for the extension cell, so m_60629_ is asked about that
        // cell rather than the clicked one; returning null cancels placement. Example: if m_8125_
        // gives SOUTH, lookDirection is NORTH and the extension cell is one block west of mainPos.
        if (!level.m_8055_(extensionPos).m_60629_(extensionContext)) {
            return null;
        }
        return this.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, lookDirection)
                .m_61124_(PART, TimerWorkbenchPart.MAIN);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (!level.f_46443_) {
            // L'extension se pose 1 bloc du côté anti-horaire de FACING
            Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
            BlockPos extensionPos = getExtensionPos(pos, facing);
            BlockState extensionState = this.m_49966_()
                    .m_61124_(BlockStateProperties.f_61374_, facing)
                    .m_61124_(PART, TimerWorkbenchPart.EXTENSION);
            // Flags 3 are 1|2: notify neighbours and update clients. The cell is set without a
            // further check because m_5573_ refused placement when it could not take a block.
            level.m_7731_(extensionPos, extensionState, 3);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (state.m_61143_(PART) == TimerWorkbenchPart.EXTENSION) {
            // Rediriger le clic vers la moitié principale
            BlockPos mainPos = getOtherHalfPos(pos, state);
            BlockState mainState = level.m_8055_(mainPos);
            if (mainState.m_60734_() == this) {
                // The click is handled on MAIN at its own position; a missing MAIN gives PASS.
                return m_6227_(mainState, level, mainPos, player, hand, hit);
            }
            return InteractionResult.PASS;
        }
        // On the client the click reports SUCCESS without opening anything; the screen is opened
        // by the server call below.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ResearchTableBlockEntity researchTable) {
            if (player instanceof ServerPlayer serverPlayer) {
                // Forge's NetworkHooks.openScreen opens the table's menu for this player and sends
                // pos along with the request.
                NetworkHooks.openScreen(serverPlayer, researchTable, pos);
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only MAIN gets a block entity; EXTENSION returns null, which is why drops, the screen
        // and the ticker all go through MAIN.
        return state.m_61143_(PART) == TimerWorkbenchPart.MAIN ? new ResearchTableBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        if (state.m_61143_(PART) != TimerWorkbenchPart.MAIN) {
            return null;
        }
        // The lambda casts to ResearchTableBlockEntity; createTickerHelper hands it back only when
        // blockEntityType is the registered RESEARCH_TABLE type, the type that cast names.
        return createTickerHelper(blockEntityType, ModBlockEntities.RESEARCH_TABLE.get(),
                (tickLevel, tickPos, tickState, tickEntity) -> ResearchTableBlockEntity.tick(tickLevel, tickPos, tickState, (ResearchTableBlockEntity) tickEntity));
    }

    /**
     * For MAIN this gives the same cell as getOtherHalfPos, but needs only a facing, so it also
     * works before a state exists, as in m_5573_.
     */
    private static BlockPos getExtensionPos(BlockPos mainPos, Direction facing) {
        // À côté de la table : direction anti-horaire de FACING
        return mainPos.m_121945_(facing.m_122428_());
    }

    /**
     * Steps from either half to the other: MAIN via m_122428_ of facing, EXTENSION via m_122427_.
     * With facing NORTH, MAIN looks one block west and EXTENSION one block east, so each finds the
     * other.
     */
    private static BlockPos getOtherHalfPos(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        return state.m_61143_(PART) == TimerWorkbenchPart.MAIN
                ? pos.m_121945_(facing.m_122428_())
                : pos.m_121945_(facing.m_122427_());
    }

    @Nullable
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(
            BlockEntityType<A> type, BlockEntityType<E> expectedType, BlockEntityTicker<? super E> ticker) {
        // Returns the ticker cast to the requested type when type is the very same object as
        // expectedType, and null otherwise, so other block entity types get no ticker.
        return expectedType == type ? (BlockEntityTicker<A>) ticker : null;
    }
}
