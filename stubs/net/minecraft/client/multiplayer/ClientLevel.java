// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The client's view of the level the player is in. In the single-player game it sees the same
 * blocks, block entities, entities and time as the server level (shared, not copied); it is client
 * side (f_46443_ is true). Block-entity tickers run on it each client tick (Level.standinTickBlockEntities).
 */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    private long particles;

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

    /** host-internal: how many particles were added on the client so far */
    public long standinParticleCount() {
        return particles;
    }

    /** host-internal: the server level this client level shows */
    public ServerLevel standinServerLevel() {
        return serverLevel;
    }
}
