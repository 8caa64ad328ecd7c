// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<Long> forcedChunks = new LinkedHashSet<>();
    private int clearWeatherTime;
    private int rainTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, null);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public MinecraftServer getServer() { return m_7654_(); }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** setDayTime */
    public void m_8615_(long time) { standinSetDayTime(time); }

    /** setWeatherParameters(clearTime, rainTime, raining, thundering) */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        m_46734_(raining ? 1.0F : 0.0F);
        m_46707_(thundering ? 1.0F : 0.0F);
    }

    /** setChunkForced: whether the set changed. */
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) {
        long k = ChunkPos.m_45589_(chunkX, chunkZ);
        return add ? forcedChunks.add(k) : forcedChunks.remove(k);
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : standinEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : m_6907_()) if (filter.test(p)) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity e : standinEntities()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    public Entity getEntity(UUID uuid) { return m_8791_(uuid); }

    public Iterable<Entity> getAllEntities() { return standinEntities(); }

    /** sendParticles: nothing is drawn; answers how many would have been sent. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * Host-internal: one tick of this level: time, LevelTickEvent START, every entity's tick,
     * the block entity tickers, LevelTickEvent END.
     */
    public void standinTick() {
        standinAdvanceTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        for (Entity e : standinEntities()) {
            if (e.m_213877_() || e.m_9236_() != this) continue;
            e.m_8119_();
        }
        standinTickBlockEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }

    /**
     * Host-internal: a player breaks the block at pos, as the server's game mode does: the held
     * item's canAttackBlock (false keeps the block), BlockEvent.BreakEvent (a cancel keeps the block),
     * the held item's onBlockStartBreak (true keeps the block), playerWillDestroy, removal, then
     * (survival only) the drops, when the block needs no special tool (the stand-in has no tool tiers).
     */
    public boolean standinBreakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = m_8055_(pos);
        ItemStack held = player.m_21205_();
        if (state.m_60795_()) return false;
        if (!held.m_41619_() && !held.m_41720_().m_6777_(state, this, pos, player)) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, state, player))) return false;
        if (!held.m_41619_() && held.m_41720_().onBlockStartBreak(held, pos, player)) return false;
        BlockEntity blockEntity = m_7702_(pos);
        state.m_60734_().m_5707_(this, pos, state, player);
        boolean removed = m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (removed && !player.m_7500_() && state.canHarvestBlock(this, pos, player)) {
            Block.m_49881_(state, this, pos, blockEntity, player, player.m_21205_());
        }
        return removed;
    }

    /**
     * Host-internal: one natural spawn attempt of a mob at a position, through the spawn events as
     * the game's spawner makes it (placement check, then finalize). Returns the mob, or null when an
     * event denied it.
     */
    public <T extends Mob> T standinSpawnNatural(EntityType<T> type, BlockPos pos) {
        MobSpawnEvent.SpawnPlacementCheck check = new MobSpawnEvent.SpawnPlacementCheck(type, this, MobSpawnType.NATURAL, pos, m_213780_());
        MinecraftForge.EVENT_BUS.post(check);
        if (check.getResult() == Event.Result.DENY) return null;
        T mob = type.m_20615_(this);
        if (mob == null) return null;
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, m_213780_().m_188501_() * 360.0F, 0.0F);
        MobSpawnEvent.FinalizeSpawn fin = new MobSpawnEvent.FinalizeSpawn(mob, this, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(fin);
        if (fin.isSpawnCancelled()) return null;
        return m_7967_(mob) ? mob : null;
    }
}
