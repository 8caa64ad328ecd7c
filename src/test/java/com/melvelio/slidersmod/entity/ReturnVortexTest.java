package com.melvelio.slidersmod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** After the configured time a return vortex opens; it brings the owner back, or a missed one damages the timer. */
class ReturnVortexTest extends SlideTestSupport {
    private ItemStack timer;
    private double originX;
    private double originZ;

    private DimensionManager.ReturnVortexEntity slideAndWaitForReturn() {
        originX = player.m_20185_();
        originZ = player.m_20189_();
        timer = timerInHand(30);
        VortexEntity vortex = openVortex(timer);
        assertNotNull(vortex);
        walkInto(vortex);
        host.tick(2);
        assertNotEquals(Level.f_46428_, player.m_9236_().m_46472_(), "the slide did not happen");
        for (int i = 0; i < 30 * 20 + 40; i++) {
            host.tick(1);
            var found = near(DimensionManager.ReturnVortexEntity.class, 10.0D);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    @Test
    void returnVortexBringsTheOwnerBack() {
        DimensionManager.ReturnVortexEntity ret = slideAndWaitForReturn();
        assertNotNull(ret, "no return vortex opened after the configured 30 s");
        // The vortex pulls its owner in; passing through ends at the origin.
        String said = captured(() -> {
            for (int i = 0; i < 200 && player.m_9236_().m_46472_() != Level.f_46428_; i++) {
                host.tick(1);
            }
        });
        assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
        // The timer's own cooldown starts: 10 minutes with no cooldown upgrade.
        assertTrue(said.contains("Returned to origin - Timer cooling down (10min)"), said);
        // Back where the outbound vortex stood, a few blocks in front of the swing spot.
        assertEquals(originX, player.m_20185_(), 3.0D);
        assertEquals(originZ, player.m_20189_(), 10.0D);
        ItemStack held = player.m_150109_().f_35974_.get(0);
        assertFalse(held.m_41784_().m_128471_("IsActive"), "timer still active after the return");
        // The passed return vortex closes at the end of its 200 ticks.
        host.tick(220);
        assertTrue(ret.m_213877_(), "return vortex still open");
    }

    @Test
    void missedReturnVortexDamagesTheTimer() {
        DimensionManager.ReturnVortexEntity ret = slideAndWaitForReturn();
        assertNotNull(ret);
        // Run away before the pull catches the player, and let the vortex time out.
        player.m_6034_(player.m_20185_() + 40.0D, player.m_20186_(), player.m_20189_());
        host.tick(260);
        assertNotEquals(Level.f_46428_, player.m_9236_().m_46472_());
        assertTrue(player.m_150109_().f_35974_.get(0).m_41720_() instanceof OriginalTimerDamagedItem,
            "timer not damaged: " + player.m_150109_().f_35974_.get(0));
        assertTrue(ret.m_213877_(), "return vortex still open");
    }

    @Test
    void aMissedReturnLeavesWhatTookTheTimersSlotAlone() {
        ItemStack held = timerInHand(30);
        held.m_41784_().m_128359_("ReturnDimension", "minecraft:overworld");
        held.m_41784_().m_128347_("ReturnX", player.m_20185_());
        DimensionManager.scheduleReturn(player, held, Level.f_46428_, player.m_20183_());
        // The timer is gone and a diamond now sits in its slot.
        player.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42415_, 5));
        var ret = near(DimensionManager.ReturnVortexEntity.class, 10.0D);
        for (int i = 0; i < 30 * 20 && ret.isEmpty(); i++) {
            host.tick(1);
            ret = near(DimensionManager.ReturnVortexEntity.class, 10.0D);
        }
        assertFalse(ret.isEmpty(), "no return vortex opened");
        player.m_6034_(player.m_20185_() + 40.0D, player.m_20186_(), player.m_20189_());
        host.tick(260);
        assertTrue(ret.get(0).m_213877_(), "return vortex still open");
        assertEquals(Items.f_42415_, player.m_150109_().f_35974_.get(0).m_41720_());
        assertEquals(5, player.m_150109_().f_35974_.get(0).m_41613_());
    }
}
