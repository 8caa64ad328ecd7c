// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The logged-in player: survival, op level 4; chat and action-bar text go to stdout. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // Starts at a fixed 0, 64, 0 facing yaw 0, where the game places a new player at the
        // level's shared spawn point.
        super(level, new BlockPos(0, 64, 0), 0.0F, profile);
        this.server = server;
    }

    /** getServer */
    @Override
    public MinecraftServer m_20194_() {
        return this.server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() {
        return this.server.m_6846_().m_11296_(this);
    }

    /** playNotifySound: no sound here. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void m_213846_(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** teleportTo(level, x, y, z, yRot, xRot) */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.m_264318_(level, x, y, z, java.util.Set.of(), yRot, xRot);
    }

    @Override
    protected void standinChangedLevel(@Nullable Level from, Level to) {
        if (from != null) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
        }
    }
}
