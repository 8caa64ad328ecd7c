/*
 * Checks what happens on the server when each kind of configured timer is swung: the tag state
 * written at the swing, then, after ticking the server, which vortex entity spawns and where it
 * leads. Before each test the player is moved to a new, distant spot in the overworld, so vortices
 * from earlier tests are out of range. The vortices helper counts only entities of exactly the
 * requested class within 15 blocks of the player. The run override adds captured output to out, so
 * messages from the swing and from the ticks can be checked together. The tests also cover forcing
 * a vortex, overheat cooldowns, damaged timer windows and expiry into a stuck item.
 */
package com.melvelio.slidersmod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvelio.slidersmod.HostTestSupport;
import com.melvelio.slidersmod.dimension.DimKeys;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.entity.CustomVortexEntity;
import com.melvelio.slidersmod.entity.EgyptianVortexEntity;
import com.melvelio.slidersmod.entity.ExodusVortexEntity;
import com.melvelio.slidersmod.entity.LoganVortexEntity;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.system.DimensionSeedRegistry;
import com.melvelio.slidersmod.system.VortexRegistry;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.melvelio.slidersmod.util.CustomVortexVisuals;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Server side of the timer items: a configured timer swung at a fresh spot in
 * the overworld, then the server ticked until the scheduled vortex spawns.
 */
class TimerSwingTest extends HostTestSupport {
    /**
     * Increased before every test and never reset, so each test gets its own x coordinate for the
     * whole run.
     */
    static int spot;

    @BeforeEach
    void freshSpot() {
        emptyInventory();
        spot++;
        // Spots lie 3000 blocks apart starting near x = 200000; for example, the third test stands
        // at x = 209000, far outside the 15-block search box of any earlier spot.
        player.teleportTo(host.server().m_129783_(), 200_000 + spot * 3000, 64, 0, 0f, 0f);
    }

    /**
     * Puts a new stack with the given ConfiguredTime into the main hand and returns the stack the
     * hand holds afterwards, which is the one the tests then change.
     */
    ItemStack hold(Item item, long seconds) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128356_("ConfiguredTime", seconds);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player.m_21205_();
    }

    /**
     * Adds to out rather than replacing it, so one assertion can see output from several steps.
     */
    void run(Runnable action) {
        out += captured(action);
    }

    static Level level() {
        return player.m_9236_();
    }

    static <T extends VortexEntity> List<T> vortices(Class<T> type) {
        // A cube 30 blocks on a side, centred on the player's current position.
        AABB box = new AABB(player.m_20185_() - 15, player.m_20186_() - 15, player.m_20189_() - 15,
                player.m_20185_() + 15, player.m_20186_() + 15, player.m_20189_() + 15);
        // The exact-class filter keeps subclasses out, so asking for VortexEntity does not also
        // count Logan, Exodus, Egyptian or custom vortices.
        return level().m_45976_(type, box).stream().filter(v -> v.getClass() == type).toList();
    }

    /**
     * Fails the test unless exactly one vortex of that class is nearby; the class name serves as
     * the failure message.
     */
    static <T extends VortexEntity> T only(Class<T> type) {
        List<T> found = vortices(type);
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }

    @Test
    void originalTimerOpensAVortexToAnotherDimension() {
        ItemStack timer = hold(ModItems.ORIGINAL_TIMER.get(), 60);
        run(() -> OriginalTimerItem.onSwing(player, timer, level()));
        assertTrue(out.contains("Vortex opening..."), out);
        assertTrue(OriginalTimerItem.isActive(timer));
        assertEquals("minecraft:overworld", timer.m_41783_().m_128461_("ReturnDimension"));
        // The swing only schedules the vortex, so no entity exists yet at this point.
        assertTrue(vortices(VortexEntity.class).isEmpty(), "the vortex waits one second");

        // 21 ticks covers the one-second delay of 20 ticks, plus one more.
        run(() -> host.tick(21));
        VortexEntity vortex = only(VortexEntity.class);
        DimensionManager.RandomDestination dest = vortex.getCachedDestination();
        assertNotNull(dest);
        assertNotEquals(Level.f_46428_, dest.dimension);
        // The vortex spawns one block above the VortexY stored on the timer.
        assertEquals(timer.m_41783_().m_128459_("VortexY") + 1.0, vortex.m_20186_(), 1e-6);
    }

    @Test
    void customTimerVortexWearsTheChosenSkin() {
        ItemStack timer = hold(ModItems.CUSTOM_TIMER.get(), 60);
        // The variant and tint are set before the swing, so the spawned vortex has to pick them up
        // from the timer.
        CustomTimerItem.setModelVariant(timer, CustomVortexVisuals.ModelVariant.CUSTOM_EXODUS);
        CustomTimerItem.setCustomTint(timer, 0x33AA55);
        run(() -> CustomTimerItem.onSwing(player, timer, level()));
        run(() -> host.tick(21));

        CustomVortexEntity vortex = only(CustomVortexEntity.class);
        assertEquals("custom_exodus", vortex.getCustomModelId());
        assertEquals(0x33AA55, vortex.getCustomTint());
        // the statue slot in the void dimension is kept on the timer
        assertNotNull(CustomTimerItem.tryReadCustomSlot(timer));
    }

    @Test
    void loganTimerHopsWithinTheOverworld() {
        ItemStack timer = hold(ModItems.LOGAN_TIMER.get(), 60);
        run(() -> LoganTimerItem.onSwing(player, timer, level()));
        // The Logan flag is already written at swing time, before the vortex spawns.
        assertTrue(timer.m_41783_().m_128471_("IsLoganVortex"));
        run(() -> host.tick(21));

        LoganVortexEntity vortex = only(LoganVortexEntity.class);
        assertTrue(vortex.isLoganVortex());
        // Unlike the Original vortex, the Logan destination stays in the overworld level,
        // Level.f_46428_.
        assertEquals(Level.f_46428_, vortex.getCachedDestination().dimension);
    }

    @Test
    void upgradedLoganTier2LandsNearTheConfiguredCoordinates() {
        ItemStack timer = hold(ModItems.UPGRADED_LOGAN_TIMER_TIER2.get(), 60);
        // Coordinates far from the player are used, so landing near them cannot be a coincidence
        // of the current position.
        UpgradedLoganTimerTier2Item.setConfiguredX(timer, 40_000);
        UpgradedLoganTimerTier2Item.setConfiguredZ(timer, -25_000);
        run(() -> UpgradedLoganTimerTier2Item.onSwing(player, timer, level()));
        run(() -> host.tick(21));

        BlockPos target = only(LoganVortexEntity.class).getCachedDestination().pos;
        // The landing point may drift up to 1200 blocks on each axis from the configured X and Z.
        assertTrue(Math.abs(target.m_123341_() - 40_000) <= 1200, target.toString());
        assertTrue(Math.abs(target.m_123343_() + 25_000) <= 1200, target.toString());
    }

    @Test
    void exodusTimerFollowsItsSeed() {
        // The seed is first registered in the server's seed registry with a fixed position; the
        // vortex must lead to exactly that dimension and block.
        DimensionSeedRegistry.get(host.server()).registerSeed("73051946", DimKeys.SABLIER, new BlockPos(12, 80, -7));
        ItemStack timer = hold(ModItems.EXODUS_TIMER.get(), 60);
        ExodusTimerItem.setConfiguredSeed(timer, "73051946");
        run(() -> ExodusTimerItem.onSwing(player, timer, level()));
        run(() -> host.tick(21));

        ExodusVortexEntity vortex = only(ExodusVortexEntity.class);
        assertTrue(vortex.isExodusVortex());
        assertEquals(DimKeys.SABLIER, vortex.getCachedDestination().dimension);
        assertEquals(new BlockPos(12, 80, -7), vortex.getCachedDestination().pos);
    }

    @Test
    void egyptianTimerWithoutTrackingOpensAnEgyptianVortex() {
        ItemStack timer = hold(ModItems.EGYPTIAN_TIMER.get(), 60);
        run(() -> EgyptianTimerItem.onSwing(player, timer, level()));
        run(() -> host.tick(21));

        EgyptianVortexEntity vortex = only(EgyptianVortexEntity.class);
        assertTrue(vortex.isEgyptianVortex());
        // The registry, which tracking timers follow, holds the vortex's own destination.
        VortexRegistry.VortexRecord record = VortexRegistry.findNearestVortex(vortex.m_20183_(), level().m_46467_());
        assertEquals(vortex.getCachedDestination().pos, record.destinationPosition);
    }

    @Test
    void secondSwingAwayFromOriginForcesTheVortex() {
        ItemStack timer = hold(ModItems.ORIGINAL_TIMER.get(), 60);
        CompoundTag tag = timer.m_41784_();
        // The timer is put into an already active state whose return dimension differs from the
        // overworld where the player stands.
        tag.m_128379_("IsActive", true);
        tag.m_128356_("ActivationTime", level().m_46467_());
        tag.m_128359_("ReturnDimension", "minecraft:the_nether");

        // Both swings read the held stack again, because the stack may have been replaced in the
        // hand between calls.
        run(() -> OriginalTimerItem.onSwing(player, player.m_21205_(), level()));
        run(() -> host.tick(5));
        run(() -> OriginalTimerItem.onSwing(player, player.m_21205_(), level()));
        assertTrue(out.contains("Vortex forced!"), out);

        ItemStack held = player.m_21205_();
        assertTrue(held.m_41783_().m_128471_("IsForcedVortex"));
        // Forcing rewrites the return dimension to the level the player is in now.
        assertEquals("minecraft:overworld", held.m_41783_().m_128461_("ReturnDimension"));
        run(() -> host.tick(21));
        // After the force exactly one vortex spawns, not one per swing.
        assertEquals(1, vortices(VortexEntity.class).size());
    }

    @Test
    void cooldownOverheatBlocksTheSwingThenClearsItself() {
        ItemStack timer = hold(ModItems.ORIGINAL_TIMER.get(), 60);
        // The overheat is started directly and returns its length in ticks, which must be
        // positive.
        int ticks = ClassicTimerHelper.startCooldownOverheat(timer, level());
        assertTrue(ticks > 0);
        assertTrue(OriginalTimerItem.isOverheated(timer));

        run(() -> OriginalTimerItem.onSwing(player, timer, level()));
        // An overheated timer refuses the swing with an action bar message and does not become
        // active.
        assertTrue(out.contains("[action bar] The timer is overheated!"), out);
        assertFalse(OriginalTimerItem.isActive(timer));

        // The inventory tick lifts it once the cooldown end time is reached.
        timer.m_41783_().m_128356_("CooldownEndTime", level().m_46467_() + 3);
        run(() -> host.tick(4));
        assertFalse(OriginalTimerItem.isOverheated(timer));
        assertTrue(out.contains("[action bar] Timer cooldown complete"), out);
    }

    @Test
    void damagedTimerOpensItsVortexInTheLastThreeSeconds() {
        // A damaged timer needs no configured time; its countdown comes from RemainingTime and
        // ActivationTime.
        ItemStack timer = hold(ModItems.ORIGINAL_TIMER_DAMAGED.get(), 0);
        CompoundTag tag = timer.m_41784_();
        // 40 ticks is 2 seconds, which is inside the last three seconds, so the swing opens at
        // once and sets VortexOpened.
        tag.m_128356_("RemainingTime", 40L);
        tag.m_128356_("ActivationTime", level().m_46467_());
        run(() -> OriginalTimerDamagedItem.onSwing(player, timer, level()));
        assertTrue(out.contains("Damaged vortex opening!"), out);
        assertTrue(tag.m_128471_("VortexOpened"));

        run(() -> host.tick(21));
        assertNotNull(only(VortexEntity.class).getCachedDestination());
    }

    @Test
    void expiredDamagedTimerBecomesStuckAndUseless() {
        ItemStack damaged = new ItemStack(ModItems.LOGAN_TIMER_DAMAGED.get());
        damaged.m_41784_().m_128356_("RemainingTime", 20L);
        // Only 20 ticks remain, but the timer was activated 200 ticks ago, so it is already past
        // its end.
        damaged.m_41784_().m_128356_("ActivationTime", level().m_46467_() - 200);
        // The damaged timer sits in slot 5 and is not held; ticking the inventory alone is enough
        // to replace it with the stuck item.
        player.m_150109_().f_35974_.set(5, damaged);

        run(() -> host.tick(21));
        ItemStack stuck = player.m_150109_().f_35974_.get(5);
        // The slot now holds a LoganTimerStuckItem, a different item altogether, not just the same
        // stack with a flag set.
        assertTrue(stuck.m_41720_() instanceof LoganTimerStuckItem, stuck.toString());
        assertTrue(out.contains("STUCK"), out);
    }

    @Test
    void secondSwingBeforeTheSpawnOpensNoSecondVortex() {
        ItemStack timer = hold(ModItems.ORIGINAL_TIMER.get(), 60);
        run(() -> OriginalTimerItem.onSwing(player, timer, level()));
        run(() -> host.tick(5));
        // The second swing comes 5 ticks in, while the first vortex is still pending, and it adds
        // no second vortex.
        run(() -> OriginalTimerItem.onSwing(player, player.m_21205_(), level()));
        run(() -> host.tick(21));
        assertEquals(1, vortices(VortexEntity.class).size());
    }

    @Test
    void damagedTier1VortexOpensInTheDimensionItWasSwungIn() {
        // The player moves to level f_46429_ at the same x, so the check is that the damaged tier
        // 1 vortex opens in the level where it was swung.
        player.teleportTo(host.server().m_129880_(Level.f_46429_), player.m_20185_(), 64, 0, 0f, 0f);
        ItemStack timer = hold(ModItems.UPGRADED_LOGAN_TIMER_TIER1_DAMAGED.get(), 0);
        timer.m_41784_().m_128356_("RemainingTime", 40L);
        timer.m_41784_().m_128356_("ActivationTime", level().m_46467_());
        run(() -> UpgradedLoganTimerTier1DamagedItem.onSwing(player, timer, level()));
        run(() -> host.tick(21));
        // The vortex's own level key must be f_46429_, not the overworld where the test spot lies.
        assertEquals(Level.f_46429_, only(LoganVortexEntity.class).m_9236_().m_46472_());
    }
}
