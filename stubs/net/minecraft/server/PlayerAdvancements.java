// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** One player's progress in every advancement. */
public class PlayerAdvancements {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.m_138325_(), a.m_138329_()));
    }

    /** award: grants one criterion; when that completes the advancement, it is announced. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        if (!p.m_8196_(criterion)) return false;
        // Announces as a fixed English literal and grants no rewards; the game also checks the
        // announceAdvancements rule and sends a translated message.
        if (!wasDone && p.m_8193_() && advancement.standinAnnounce()) {
            Component msg = Component.m_237113_(player.m_36316_().getName() + " has made the advancement [" + advancement.standinTitle() + "]");
            server.m_6846_().m_240416_(msg, false);
        }
        return true;
    }

}
