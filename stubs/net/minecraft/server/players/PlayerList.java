// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Host-internal: a player logs in: listed, and added to the level it stands in. */
    public void standinPlaceNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.m_284548_().standinAdd(player);
    }

    /**
     * Returns a copy, where the game returns its live player list.
     */
    public List<ServerPlayer> m_11314_() { return new ArrayList<>(players); }

    public int m_11309_() { return players.size(); }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) { return m_11259_(uuid); }

    /** getPlayerAdvancements: one per player, kept. */
    public PlayerAdvancements m_11296_(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(server, player));
    }

    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : m_11314_()) p.m_5661_(message, overlay);
    }
}
