// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    /** Six-way facing. */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_156018_("facing", Direction.values());
    public static final DirectionProperty FACING = f_61372_;
    /** Horizontal facing. */
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156018_("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    /** Light level 0..15 of the light block. */
    public static final IntegerProperty f_153477_ = IntegerProperty.m_61631_("level", 0, 15);
}
