// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AirBlock extends Block {
    public AirBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
