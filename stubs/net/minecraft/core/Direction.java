// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final Vec3i normal;

    Direction(String name, int x, int y, int z) {
        this.name = name;
        this.normal = new Vec3i(x, y, z);
    }

    /** getAxis */
    public Axis m_122434_() {
        return m_122429_() != 0 ? Axis.X : m_122430_() != 0 ? Axis.Y : Axis.Z;
    }

    /** getOpposite */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Direction getOpposite() { return m_122424_(); }

    /** getClockWise (seen from above): north, east, south, west */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise (seen from above) */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** getStepX */
    public int m_122429_() { return normal.m_123341_(); }

    /** getStepY */
    public int m_122430_() { return normal.m_123342_(); }

    /** getStepZ */
    public int m_122431_() { return normal.m_123343_(); }

    public int getStepX() { return m_122429_(); }

    public int getStepZ() { return m_122431_(); }

    /** getNormal */
    public Vec3i m_122436_() { return normal; }

    public Vec3i getNormal() { return m_122436_(); }

    /** fromYRot: the horizontal direction a yaw (degrees; 0 = south, 90 = west, 180 = north, 270 = east) faces */
    public static Direction m_122364_(double yRot) {
        return switch ((int) Math.floor(yRot / 90.0D + 0.5D) & 3) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** getSerializedName */
    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }

    public enum Axis {
        X,
        Y,
        Z
    }
}
