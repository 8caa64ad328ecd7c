// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    public BlockPlaceContext(UseOnContext context) {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.m_82425_().m_121945_(hitResult.m_82434_());
    }

    // A context for placing at pos, as if the face "direction" of the block behind pos was clicked.
    public static BlockPlaceContext m_43644_(BlockPlaceContext context, BlockPos pos, Direction direction) {
        BlockPos behind = pos.m_121945_(direction.m_122424_());
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D),
                direction, behind, false);
        return new BlockPlaceContext(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), hit);
    }

    // The position the block goes to: next to the clicked block, on the clicked face's side.
    @Override
    public BlockPos m_8083_() {
        return this.relativePos;
    }
}
