/*
 * Runs against the shared host server from HostTestSupport. findServer keeps the server once for
 * the whole class, and each test starts with an emptied inventory. advancement looks up a
 * slidersmod advancement by path and fails if it is not loaded, and done reports whether the test
 * player has completed it. One test carries an original timer and ticks the server, and the other
 * posts login events and counts guide books.
 */
package com.melvelio.slidersmod.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.init.ModItems;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Advancements granted by the mod's code; the guide book given on the first login. */
class AdvancementsAndGuideTest extends HostTestSupport {
    /**
     * Set once before all tests and shared by the static advancement lookup.
     */
    static MinecraftServer server;

    @BeforeAll
    static void findServer() {
        server = host.server();
    }

    @BeforeEach
    void cleanInventory() {
        emptyInventory();
    }

    static Advancement advancement(String path) {
        // Looked up among the server's loaded advancements under the slidersmod namespace.
        Advancement a = server.m_129889_().m_136041_(new ResourceLocation("slidersmod", path));
        assertNotNull(a, "slidersmod:" + path + " is loaded");
        return a;
    }

    boolean done(String path) {
        return player.m_8960_().m_135996_(advancement(path)).m_8193_();
    }

    @Test
    void holdingAnOriginalTimerAwardsMotorolaMicrotacWithinASecond() {
        player.m_150109_().f_35974_.set(5, new ItemStack(ModItems.ORIGINAL_TIMER.get()));
        // 21 ticks is just over one second at 20 ticks per second.
        captured(() -> host.tick(21));
        assertTrue(done("tier_1_motorola_microtac"));
    }

    @Test
    void theGuideBookIsGivenOnceOnLogin() {
        // The persistent flag is removed first, so this login counts as the first one.
        player.getPersistentData().m_128473_("slidersmod_guide_given");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertTrue(player.getPersistentData().m_128471_("slidersmod_guide_given"));
        int books = 0;
        ItemStack book = ItemStack.f_41583_;
        for (ItemStack s : player.m_150109_().f_35974_) {
            // Only stacks whose registry key is patchouli:guide_book are counted, and the last
            // match is kept for the tag check.
            if (!s.m_41619_() && new ResourceLocation("patchouli", "guide_book").equals(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(s.m_41720_()))) {
                books++;
                book = s;
            }
        }
        assertEquals(1, books);
        // The book's tag names the mod's guide under the patchouli:book key.
        assertEquals("slidersmod:sliders_guide", book.m_41783_().m_128461_("patchouli:book"));

        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        int after = 0;
        // Every non-empty stack is counted, so any other item given at the second login would also
        // fail the check.
        for (ItemStack s : player.m_150109_().f_35974_) if (!s.m_41619_()) after++;
        assertEquals(1, after, "no second book on the next login");
    }
}
