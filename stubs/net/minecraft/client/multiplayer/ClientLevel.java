// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.multiplayer;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The client's view of the level the player is in. In the single-player game it sees the same
 * blocks, block entities, entities and time as the server level (shared, not copied); it is client
 * side (f_46443_ is true). Block-entity tickers run on it each client tick (Level.standinTickBlockEntities),
 * and so do the client's own copies of the entities (standinTickEntities).
 */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    private long particles;
    // The server's entity -> the client's own copy of it (the game's client builds one per entity sent).
    private final Map<Entity, Entity> copies = new IdentityHashMap<>();

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel, true);
        this.serverLevel = serverLevel;
    }

    /** players: the local player, when it is in this level */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null && mc.f_91073_ == this) {
            return List.of(mc.f_91074_);
        }
        return List.of();
    }

    /** addParticle: nothing is drawn; the particle engine only counts what it was given */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    /**
     * host-internal: one client tick of the entities: each entity of the level gets a client copy
     * of its type, kept at its position and with its synced data, and the copy runs its client-side
     * tick; a copy is removed once its entity left the level (or the client leaves it).
     */
    public void standinTickEntities(boolean leaving) {
        for (Entity entity : leaving ? List.<Entity>of() : standinEntities()) {
            if (entity instanceof Player || entity.m_213877_()) continue;
            Entity copy = copies.computeIfAbsent(entity, e -> e.m_6095_().m_20615_(this));
            if (copy == null) continue;
            copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
            copy.standinSyncFrom(entity);
            copy.m_8119_();
        }
        copies.entrySet().removeIf(e -> {
            boolean gone = leaving || e.getKey().m_213877_() || e.getKey().m_9236_() != serverLevel;
            if (gone) e.getValue().m_146870_();
            return gone;
        });
    }

    /** host-internal: how many particles were added on the client so far */
    public long standinParticleCount() {
        return particles;
    }

    /** host-internal: the server level this client level shows */
    public ServerLevel standinServerLevel() {
        return serverLevel;
    }
}
