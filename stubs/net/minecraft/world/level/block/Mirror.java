// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** getRotation: the turn that a direction undergoes in this mirror. */
    public Rotation m_54846_(Direction direction) {
        Direction.Axis axis = direction.m_122434_();
        if (this == LEFT_RIGHT && axis == Direction.Axis.Z) return Rotation.CLOCKWISE_180;
        if (this == FRONT_BACK && axis == Direction.Axis.X) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }

}
