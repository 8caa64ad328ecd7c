// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    /** Every block state ever made, indexed by its id (m_49956_). */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = BlockState.standinDefinition(builder);
        synchronized (STATE_IDS) {
            STATE_IDS.addAll(this.f_49792_.m_61056_());
        }
        this.m_49959_(this.f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) { this.defaultBlockState = state; }

    public final BlockState m_49966_() { return defaultBlockState; }

    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** playerWillDestroy: the break effect is only visual here. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        level.m_5898_(player, 2001, pos, m_49956_(state));
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * Ids are each state's position in construction order, found by a linear search, so they need
     * not match Minecraft's own state ids; an unlisted state gives 0, as in Minecraft.
     */
    public static int m_49956_(BlockState state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) {
            int id = STATE_IDS.indexOf(state);
            return Math.max(id, 0);
        }
    }

    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .standinWith(pos, state, blockEntity, entity, tool);
        return state.m_60734_().m_49635_(state, builder);
    }

    /** dropResources: the block's drops spawn as item entities at the block centre. */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        // Unlike Minecraft, this stub only drops items and never calls the state's after-break
        // step, so no experience is spawned.
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : m_49874_(state, serverLevel, pos, blockEntity, entity, tool)) {
                m_49840_(level, pos, stack);
            }
        }
    }

    /** popResource: one stack as an item entity at the block. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Unlike Minecraft, there is no block-drops game-rule check, and the item appears at the
        // exact centre with no random offset.
        if (level.f_46443_ || stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(item);
    }

    public ResourceLocation standinId() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id;
    }

    @Override
    public String toString() { return "Block{" + standinId() + "}"; }
}
