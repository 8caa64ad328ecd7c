// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level of the stand-in: blocks per position (air by default, stone below y 64), block entities,
 * entities, game and day time, weather. A client level can share the storage of a server level.
 */
public abstract class Level implements LevelAccessor, LevelData {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;

    /** Below this y the stand-in terrain is a flat stone floor. */
    public static final int STANDIN_FLOOR_TOP = 64;

    public final boolean f_46443_;
    public final boolean isClientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final Level shared;
    private final Map<Long, BlockState> blocks;
    private final Map<Long, BlockEntity> blockEntities;
    private final List<Entity> entities;
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;
    private DamageSources damageSources;

    /**
     * @param shareWith null for a level with its own storage; otherwise the level whose blocks, block
     *                  entities, entities and time this one sees (a client view of a server level).
     */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Level shareWith) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.isClientSide = isClientSide;
        this.shared = shareWith;
        if (shareWith != null) {
            this.blocks = shareWith.blocks;
            this.blockEntities = shareWith.blockEntities;
            this.entities = shareWith.entities;
        } else {
            this.blocks = new LinkedHashMap<>();
            this.blockEntities = new LinkedHashMap<>();
            this.entities = new ArrayList<>();
        }
    }

    /** A client view of another level: same storage objects, same dimension, time read from it. */
    protected Level(Level shared, boolean clientSide) {
        this(shared.dimension, clientSide, shared);
    }

    // ---- identity -------------------------------------------------------------------------

    public ResourceKey<Level> m_46472_() { return dimension; }

    public ResourceKey<Level> dimension() { return m_46472_(); }

    public boolean m_5776_() { return f_46443_; }

    public MinecraftServer m_7654_() { return null; }

    public MinecraftServer getServer() { return m_7654_(); }

    public LevelData m_6106_() { return this; }

    @Override
    public RandomSource m_213780_() { return f_46441_; }

    public GameRules m_46469_() {
        MinecraftServer server = m_7654_();
        return server != null ? server.m_129900_() : standinClientRules;
    }

    private final GameRules standinClientRules = new GameRules();

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }

    // ---- time and weather -----------------------------------------------------------------

    @Override
    public long m_46467_() { return shared != null ? shared.m_46467_() : gameTime; }

    public long getGameTime() { return m_46467_(); }

    public long m_46468_() { return shared != null ? shared.m_46468_() : dayTime; }

    protected void standinSetDayTime(long time) { this.dayTime = time; }

    /** Host-internal: one tick of game time, and of day time when the daylight cycle runs. */
    protected void standinAdvanceTime() {
        this.gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) this.dayTime++;
    }

    public boolean m_46461_() {
        // Day here is day time mod 24000 below 12300 or above 23850, in every dimension. For
        // example, 13000 is night and 23900 is day. Minecraft derives day from sky darkening,
        // which rain and thunder raise, and fixed-time dimensions such as the Nether never count
        // as day.
        long t = m_46468_() % 24000L;
        return t < 12300L || t > 23850L;
    }

    public void m_46734_(float level) { this.rainLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    public void m_46707_(float level) { this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    /** Host-internal: the weather, for printing. */
    public String standinWeather() { return "rain " + rainLevel + ", thunder " + thunderLevel; }

    // ---- blocks ---------------------------------------------------------------------------

    private static long key(BlockPos pos) {
        return key(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    private BlockState terrain(int y) {
        return y >= m_141937_() && y < STANDIN_FLOOR_TOP ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : terrain(pos.m_123342_());
    }

    /** setBlock: stores the state, runs the old block's onRemove, makes the new block's block entity. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored. Minecraft would notify neighbours (1), send the change to clients
        // (2) and update neighbour shapes; none of that happens here.
        if (m_151570_(pos)) return false;
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (old == state) return false;
        long k = key(at);
        if (state == terrain(at.m_123342_())) blocks.remove(k); else blocks.put(k, state);
        if (!f_46443_) {
            old.m_60734_().m_6810_(old, this, at, state, false);
        }
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(k);
            if (be != null && be.m_58903_().m_155262_(state)) {
                be.m_155250_(state);
            } else {
                if (be != null) m_46747_(at);
                BlockEntity created = entityBlock.m_142194_(at, state);
                if (created != null) standinSetBlockEntity(created);
            }
        } else if (blockEntities.containsKey(k)) {
            m_46747_(at);
        }
        if (!f_46443_) {
            state.m_60734_().m_6807_(state, this, at, old, false);
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** destroyBlock: the block's drops when asked, then air in its place. */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (dropBlock) Block.m_49881_(state, this, pos, m_7702_(pos), null, net.minecraft.world.item.ItemStack.f_41583_);
        // This always leaves air. Minecraft puts back the position's fluid, such as the water of a
        // waterlogged block, and plays the break effect, which this skips.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * This always leaves air and never uses isMoving; Minecraft puts the position's fluid back.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(key(pos));
        return be != null && !be.m_58901_() ? be : null;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }

    private void standinSetBlockEntity(BlockEntity be) {
        long k = key(be.m_58899_());
        BlockEntity old = blockEntities.get(k);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        blockEntities.put(k, be);
        be.onLoad();
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(key(pos));
        if (be != null) be.m_7651_();
    }

    /** Host-internal: the block entities now in the level. */
    public List<BlockEntity> standinBlockEntities() { return new ArrayList<>(blockEntities.values()); }

    /** Host-internal: runs the ticker (Block.m_142354_) of every block entity once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standinTickBlockEntities() {
        for (BlockEntity be : standinBlockEntities()) {
            if (be.m_58901_() || blockEntities.get(key(be.m_58899_())) != be) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (!(state.m_60734_() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.m_142354_(this, state, be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
        }
    }

    /**
     * This does nothing; in Minecraft a server level sends the change to watching clients.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { m_7260_(pos, oldState, newState, flags); }

    public void m_5898_(Player player, int type, BlockPos pos, int data) {
    }

    /**
     * Every column counts as loaded, so only the height range can make this false, unlike
     * Minecraft, where unloaded chunks give false.
     */
    public boolean m_46749_(BlockPos pos) { return !m_151570_(pos); }

    public boolean m_46805_(BlockPos pos) { return m_46749_(pos); }

    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /**
     * This builds a new LevelChunk object on each call, unlike Minecraft, which returns the loaded
     * chunk instance.
     */
    public LevelChunk m_6325_(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(STANDIN_FLOOR_TOP, m_141937_());
        for (long k : blocks.keySet()) {
            int bx = (int) (k >> 38);
            int bz = (int) (k << 26 >> 38);
            if (bx == x && bz == z) {
                int by = (int) (k << 52 >> 52);
                if (by + 1 > top) top = by + 1;
            }
        }
        for (int y = top; y > m_141937_(); y--) {
            if (type.standinCounts(m_8055_(new BlockPos(x, y - 1, z)))) return y;
        }
        return m_141937_();
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** getMaxLocalRawBrightness: sky light reaches the open column (darker at night), none below. */
    public int m_46803_(BlockPos pos) {
        // Block light, such as a torch's, never counts here, and sky light does not spread
        // sideways under overhangs, unlike Minecraft.
        if (pos.m_123342_() < m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_())) return 0;
        return m_46461_() ? 15 : 4;
    }

    // ---- ray casts ------------------------------------------------------------------------

    /** clip: walks the ray block by block and stops at the first block the context counts. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_);
        int y = (int) Math.floor(from.f_82480_);
        int z = (int) Math.floor(from.f_82481_);
        Direction towardStart = nearest(-dx, -dy, -dz);
        BlockPos start = new BlockPos(x, y, z);
        if (context.standinBlock().standinStops(m_8055_(start))) {
            return new BlockHitResult(from, towardStart, start, true);
        }
        if (dx == 0 && dy == 0 && dz == 0) {
            return BlockHitResult.m_82426_(to, towardStart, BlockPos.m_274446_(to));
        }
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - (from.f_82479_ - x) : from.f_82479_ - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - (from.f_82480_ - y) : from.f_82480_ - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - (from.f_82481_ - z) : from.f_82481_ - z);
        while (true) {
            double t;
            Direction face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) break;
            BlockPos pos = new BlockPos(x, y, z);
            // Any stopping block is a full cube here, and fluids are never hit. Minecraft
            // intersects the ray with the block's shape, so hit points on slabs or stairs differ.
            if (context.standinBlock().standinStops(m_8055_(pos))) {
                Vec3 hit = new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
                return new BlockHitResult(hit, face, pos, false);
            }
        }
        return BlockHitResult.m_82426_(to, nearest(dx, dy, dz).m_122424_(), BlockPos.m_274446_(to));
    }

    public BlockHitResult clip(ClipContext context) { return m_45547_(context); }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities -------------------------------------------------------------------------

    /** Host-internal: the entities now in the level (a copy). */
    public List<Entity> standinEntities() { return new ArrayList<>(entities); }

    /**
     * Host-internal: the entity joins this level (EntityJoinLevelEvent first; a cancel keeps it out).
     * @return whether it joined
     */
    public boolean standinAdd(Entity entity) {
        // Adding an entity that is already present returns true, where Minecraft refuses a
        // duplicate UUID and returns false.
        if (entities.contains(entity)) return true;
        entity.standinSetLevel(this);
        // A client-side level posts no EntityJoinLevelEvent here, whereas Forge fires it on both
        // sides.
        if (!f_46443_ && MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Host-internal: the entity leaves this level. */
    public void standinRemove(Entity entity) { entities.remove(entity); }

    public boolean m_7967_(Entity entity) { return standinAdd(entity); }

    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    public abstract List<? extends Player> m_6907_();

    /**
     * Spectators are included; Minecraft's two-argument form filters them out with
     * EntitySelector.NO_SPECTATORS.
     */
    public <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) { return m_6443_(clazz, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return m_45976_(clazz, box); }

    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (clazz.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = clazz.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> m_142425_(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (e.m_6095_() == type && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = (T) e;
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    // ---- sounds and particles: nothing to hear or see in the stand-in ---------------------

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_5594_(player, pos, sound, source, volume, pitch);
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

}
