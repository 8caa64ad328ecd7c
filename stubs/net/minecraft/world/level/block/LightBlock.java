// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = BlockStateProperties.f_153477_;

    public LightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_153657_, 15));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only the level property is defined here; Minecraft's light block also has a waterlogged
        // property.
        builder.m_61104_(f_153657_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
