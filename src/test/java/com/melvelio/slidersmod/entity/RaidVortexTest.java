/*
 * Starts raids with the "/sliders forceraid" command and runs the server tick by tick to watch
 * them. The first test checks that a zombie raid opens its vortex, releases only zombie-type mobs
 * with no more than one new mob per 20-tick sample, then closes. The second sets the damaged-timer
 * drop rate to 1.0, kills the mob carrying the stuck timer, and checks that the damaged timer it
 * drops, flagged RaidFreshDrop, loses that flag and gets a new ActivationTime when picked up.
 * SlideTestSupport supplies the shared player, the fresh spot and near().
 */
package com.melvelio.slidersmod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/**
 * A raid opens its vortex, then its themed mobs come out one by one, then the vortex closes;
 * the timer carrier drops a fresh damaged timer that is re-initialised when picked up.
 */
class RaidVortexTest extends SlideTestSupport {
    @Test
    void forcedZombieRaidOpensVortexAndSpawnsZombiesOverTime() {
        // A result of 1 means the command succeeded.
        assertEquals(1, host.runCommand("/sliders forceraid zombie original"));
        // The only mob types a zombie raid may bring.
        Set<EntityType<?>> zombies = Set.of(EntityType.f_20501_, EntityType.f_20458_, EntityType.f_20562_);

        boolean vortexSeen = false;
        List<Integer> counts = new ArrayList<>();
        int lastVortexTick = -1;
        // Upper bound of 1600 ticks, so a raid that never ends cannot hang the test.
        for (int t = 1; t <= 1600; t++) {
            host.tick(1);
            // Only raid portals count; any other vortex near the player is ignored.
            boolean open = near(VortexEntity.class, 30.0D).stream().anyMatch(VortexEntity::isRaidPortal);
            if (open) {
                vortexSeen = true;
                lastVortexTick = t;
            }
            // Samples the mob count once every 20 ticks, building the growth history checked
            // below.
            if (t % 20 == 0) {
                counts.add(near(Mob.class, 40.0D).size());
            }
            // Stops once the vortex has been seen and then stays shut for more than 20 ticks after
            // it was last open.
            if (vortexSeen && !open && t > lastVortexTick + 20) {
                break;
            }
        }
        List<Mob> mobs = near(Mob.class, 40.0D);
        assertTrue(vortexSeen, "the raid vortex never opened");
        assertFalse(mobs.isEmpty(), "no raid mob came out");
        for (Mob mob : mobs) {
            assertTrue(zombies.contains(mob.m_6095_()), "not a zombie-theme mob: " + mob.m_6095_());
        }
        // One mob per 100 ticks: the count grows step by step, never all at once.
        assertEquals(0, (int) counts.get(0));
        // The last sample must already match the final count, so no mob appeared after sampling
        // ended.
        assertEquals(mobs.size(), (int) counts.get(counts.size() - 1));
        for (int i = 1; i < counts.size(); i++) {
            // Counts of 0, 0, 1, 1, 2 pass; a jump from 0 to 2 fails.
            assertTrue(counts.get(i) - counts.get(i - 1) <= 1, "more than one mob in 20 ticks: " + counts);
        }
        // The first mob carries the raid's stuck timer; the vortex closed after the last one.
        assertEquals(1, mobs.stream().filter(m -> m.m_21205_().m_41720_() == ModItems.ORIGINAL_TIMER_STUCK.get()).count());
        // After the loop the raid vortex must be gone, not just out of range.
        assertTrue(near(VortexEntity.class, 30.0D).stream().noneMatch(VortexEntity::isRaidPortal));
        // Removes the raid mobs so they do not reach later tests.
        mobs.forEach(Mob::m_146870_);
    }

    @Test
    void killedTimerCarrierDropsAFreshDamagedTimer() {
        // Saved here and restored in finally, since the config value is shared by the whole run.
        double rate = SlidersModConfig.RAID_DAMAGED_TIMER_DROP_RATE.get();
        // A rate of 1.0 makes the damaged timer drop every time, so the test does not depend on
        // luck.
        SlidersModConfig.RAID_DAMAGED_TIMER_DROP_RATE.set(1.0D);
        try {
            assertEquals(1, host.runCommand("/sliders forceraid skeleton original"));
            Mob carrier = null;
            // Looks for up to 400 ticks for the mob holding the raid's stuck timer.
            for (int t = 0; t < 400 && carrier == null; t++) {
                host.tick(1);
                carrier = near(Mob.class, 40.0D).stream()
                    .filter(m -> m.m_21205_().m_41720_() == ModItems.ORIGINAL_TIMER_STUCK.get()).findFirst().orElse(null);
            }
            assertTrue(carrier != null, "no timer carrier came out of the raid vortex");
            host.tick(20);

            // Out of pickup reach until the drop has lain there a while.
            player.m_6034_(carrier.m_20185_() + 20.0D, carrier.m_20186_(), carrier.m_20189_());
            // Lethal damage from a generic source, so the drop does not depend on a player kill.
            carrier.m_6469_(carrier.m_269291_().m_269425_(), 1000.0F);
            assertFalse(carrier.m_6084_());
            // Game time at the drop, used to prove the timer is set again at pickup rather than at
            // the drop.
            long dropTime = player.m_9236_().m_46467_();
            ItemEntity drop = near(ItemEntity.class, 40.0D).stream()
                .filter(i -> i.m_32055_().m_41720_() instanceof OriginalTimerDamagedItem).findFirst().orElse(null);
            assertTrue(drop != null, "the carrier dropped no damaged timer");
            assertTrue(drop.m_32055_().m_41784_().m_128471_("RaidFreshDrop"));

            // These 20 ticks make the pickup time at least dropTime + 20. For example, a drop at
            // 1000 must give ActivationTime 1020 or later.
            host.tick(20);
            player.m_6034_(drop.m_20185_(), drop.m_20186_(), drop.m_20189_());
            host.tick(5);
            assertTrue(drop.m_213877_(), "the timer was not picked up");
            ItemStack picked = player.m_150109_().f_35974_.stream()
                .filter(st -> st.m_41720_() instanceof OriginalTimerDamagedItem).findFirst().orElse(ItemStack.f_41583_);
            assertFalse(picked.m_41619_(), "the picked-up timer is not in the inventory");
            assertFalse(picked.m_41784_().m_128471_("RaidFreshDrop"));
            assertTrue(picked.m_41784_().m_128454_("ActivationTime") >= dropTime + 20, "not re-initialised at pickup");
        } finally {
            // Runs even when an assertion fails, so the drop rate and leftover mobs do not carry
            // into other tests.
            SlidersModConfig.RAID_DAMAGED_TIMER_DROP_RATE.set(rate);
            near(Mob.class, 40.0D).forEach(Mob::m_146870_);
        }
    }
}
