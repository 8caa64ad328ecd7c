// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;
    private static final int Z_SHIFT = Y_BITS;
    private static final int X_SHIFT = Y_BITS + XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing(x, y, z): the block holding the point */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing(Vec3) */
    public static BlockPos m_274446_(Vec3 v) {
        return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public static BlockPos containing(Vec3 v) { return m_274446_(v); }

    /** asLong: x 26 bits, z 26 bits, y 12 bits */
    public long m_121878_() {
        return ((long) m_123341_() & XZ_MASK) << X_SHIFT | ((long) m_123343_() & XZ_MASK) << Z_SHIFT | ((long) m_123342_() & Y_MASK);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? m_7949_() : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** relative(direction) */
    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    public BlockPos relative(Direction d) { return m_121945_(d); }

    /** above */
    public BlockPos m_7494_() { return m_121945_(Direction.UP); }

    /** below */
    public BlockPos m_7495_() { return m_121945_(Direction.DOWN); }

    /** immutable */
    public BlockPos m_7949_() { return this; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** move(direction) */
        public MutableBlockPos m_122173_(Direction d) {
            standinSet(m_123341_() + d.m_122429_(), m_123342_() + d.m_122430_(), m_123343_() + d.m_122431_());
            return this;
        }

        @Override
        public BlockPos m_7949_() { return new BlockPos(m_123341_(), m_123342_(), m_123343_()); }
    }
}
