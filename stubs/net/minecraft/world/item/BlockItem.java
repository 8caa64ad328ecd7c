// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    // Places the block on the clicked face's side, if that spot can be replaced and the block
    // agrees to a state there. The client shares the server's world and inventory in the
    // stand-in, so on the client side the placement is only checked: the server does it.
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        if (!level.m_8055_(pos).m_60629_(place)) {
            return InteractionResult.FAIL;
        }
        BlockState state = this.block.m_5573_(place);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!level.m_7731_(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        Player player = place.m_43723_();
        ItemStack stack = place.m_43722_();
        this.block.m_6402_(level, pos, state, player, stack);
        if (player == null || !player.m_7500_()) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
