/*
 * Each test opens a vortex from a timer held at a fresh overworld spot and runs the server for a
 * few ticks. Walking in must land the player in the vortex's cached destination, within 3 blocks,
 * with a return scheduled. A diamond item sent in must disappear and trigger the Too Rich
 * advancement. An Exodus timer with a seed upgrade must store the seed shown in chat. With
 * immersive portals off, an unused vortex must close and leave only the player nearby.
 */
package com.melvelio.slidersmod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.portal.bridge.PortalBridgeManager;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * A player who walks into an open vortex lands in its destination dimension; a diamond thrown
 * in awards Too Rich. An Exodus slide saves the arrival vortex's new seed on the held
 * timer.
 */
class VortexTravelTest extends SlideTestSupport {
    @Test
    void walkingIntoTheVortexSlidesToItsDestination() {
        // A 60 s timer, so the timer cannot run out during the test.
        VortexEntity vortex = openVortex(timerInHand(60));
        assertNotNull(vortex, "no vortex opened in front of the player");
        // The destination is read before entering, so the landing can be checked against what the
        // vortex chose in advance.
        DimensionManager.RandomDestination destination = vortex.getCachedDestination();

        walkInto(vortex);
        // Two ticks give the vortex time to catch the player and move them.
        host.tick(2);

        assertEquals(destination.dimension, player.m_9236_().m_46472_());
        // The landing is expected near the block centre (pos + 0.5) with a 3-block tolerance on x
        // and z.
        assertEquals(destination.pos.m_123341_() + 0.5D, player.m_20185_(), 3.0D);
        assertEquals(destination.pos.m_123343_() + 0.5D, player.m_20189_(), 3.0D);
        // The owner's slide schedules the return to the origin.
        assertTrue(DimensionManager.hasScheduledReturn(player.m_20148_()));
    }

    @Test
    void aDiamondThrownIntoTheVortexAwardsTooRichToThePlayerNearby() {
        VortexEntity vortex = openVortex(timerInHand(60));
        // Placed where walkInto puts the player, one block under the vortex centre, inside its
        // entry volume.
        ItemEntity diamond = new ItemEntity(overworld(), vortex.m_20185_(), vortex.m_20186_() - 1.0D, vortex.m_20189_(), new ItemStack(Items.f_42415_));
        overworld().m_7967_(diamond);
        // Collects the chat printed while the diamond passes, where the advancement message
        // appears.
        String said = captured(() -> host.tick(2));

        assertTrue(diamond.m_213877_(), "the diamond went through");
        assertTrue(said.contains("has made the advancement [Too Rich]"), said);
    }

    @Test
    void anExodusSlideSavesTheNewSeedOnTheHeldTimer() {
        // The Exodus timer goes into the selected hotbar slot, so it is the main-hand stack.
        player.m_150109_().f_35974_.set(player.m_150109_().f_35977_, new ItemStack(ModItems.EXODUS_TIMER.get()));
        ItemStack timer = player.m_21205_();
        ExodusTimerItem.setConfiguredTime(timer, 60);
        TimerUpgradeData.addSeedUpgrade(timer);
        ExodusTimerItem.onSwing(player, timer, player.m_9236_());
        // 21 ticks covers the 20-tick opening delay plus one tick for the vortex to appear.
        host.tick(21);
        // get(0) ends the test with an error if no Exodus vortex opened within 20 blocks.
        walkInto(near(ExodusVortexEntity.class, 20.0D).get(0));
        String said = captured(() -> host.tick(2));

        // The seed is read after the slide, so it is the one this trip generated and saved.
        String seed = ExodusTimerItem.getConfiguredSeed(timer);
        assertTrue(said.contains("Dimension seed generated: " + seed + " (saved to timer)"), said);
        assertTrue(ExodusTimerItem.hasStoredSeed(timer, seed));
    }

    @Test
    void withoutPortalsAnUnusedVortexClosesWithItsDecorationsAndVolumes() {
        // Portals are turned off and markConfigReady is called so the bridge picks up the change;
        // finally puts both back.
        SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.set(false);
        PortalBridgeManager.markConfigReady();
        try {
            VortexEntity vortex = openVortex(timerInHand(60));
            // The collision volumes exist while the vortex is open, so their later absence shows
            // they were removed.
            assertFalse(near(VortexCollisionObjEntity.class, 20.0D).isEmpty());
            // Waits up to 700 ticks for the unused vortex to close by itself.
            for (int i = 0; i < 700 && !vortex.m_213877_(); i++) {
                host.tick(1);
            }
            assertTrue(vortex.m_213877_(), "the unused vortex closed");
            // The player must be the only entity within 20 blocks, with no vortex part, decoration
            // or volume left.
            assertEquals(List.of(player), near(Entity.class, 20.0D), "nothing of the vortex is left");
        } finally {
            SlidersModConfig.ENABLE_IMMERSIVE_PORTALS.set(true);
            PortalBridgeManager.markConfigReady();
        }
    }
}
