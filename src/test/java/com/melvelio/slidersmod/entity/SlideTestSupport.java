package com.melvelio.slidersmod.entity;

import java.util.List;
import java.util.Set;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.OriginalTimerItem;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Shared set-up for the vortex jobs: one booted host, the player alone at a fresh overworld spot. */
abstract class SlideTestSupport extends HostTestSupport {
    private static int nextSpot = 1;

    @BeforeEach
    void freshSpot() {
        reset();
        // Far from spawn and from earlier tests, so no vortex or raid of theirs is near.
        double x = 20000.5D + 1000.0D * nextSpot++ + 100000.0D * (getClass().getSimpleName().length());
        player.m_264318_(overworld(), x, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F);
        player.m_20334_(0.0D, 0.0D, 0.0D);
    }

    @AfterEach
    void backToSpawn() {
        reset();
        player.m_264318_(overworld(), 0.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F);
    }

    private static void reset() {
        DimensionManager.clearScheduledReturn(player);
        emptyInventory();
    }

    static ServerLevel overworld() {
        return host.server().m_129783_();
    }

    /** An original timer set to the given seconds, in the player's main hand (the stack in the slot). */
    static ItemStack timerInHand(long seconds) {
        player.m_150109_().f_35974_.set(player.m_150109_().f_35977_, new ItemStack(ModItems.ORIGINAL_TIMER.get()));
        ItemStack timer = player.m_21205_();
        OriginalTimerItem.setConfiguredTime(timer, seconds);
        return timer;
    }

    static <T extends Entity> List<T> near(Class<T> type, double radius) {
        return player.m_9236_().m_45976_(type, new AABB(
            player.m_20185_() - radius, player.m_20186_() - radius, player.m_20189_() - radius,
            player.m_20185_() + radius, player.m_20186_() + radius, player.m_20189_() + radius));
    }

    /** Swings the timer and waits for its vortex (the 20-tick opening delay). */
    static VortexEntity openVortex(ItemStack timer) {
        OriginalTimerItem.onSwing(player, timer, player.m_9236_());
        for (int i = 0; i < 60; i++) {
            host.tick(1);
            for (VortexEntity v : near(VortexEntity.class, 20.0D)) {
                if (v.getClass() == VortexEntity.class) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Walks the player into the vortex (feet one block under its centre, inside the front volume). */
    static void walkInto(VortexEntity vortex) {
        player.m_6034_(vortex.m_20185_(), vortex.m_20186_() - 1.0D, vortex.m_20189_());
    }
}
