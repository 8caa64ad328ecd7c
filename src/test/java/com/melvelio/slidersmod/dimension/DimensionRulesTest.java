/*
 * Tests the rules attached to single slidersmod dimensions. Peaceful_overworld refuses monster
 * spawns and badlands refuses every spawn. Kills by the player give five times the experience in
 * eclipse and four times in skylands_world. Item drops in alternate1 are multiplied, but not items
 * the player throws. Eclipse and necropole apply effects that are removed on leaving. A visit to
 * sablier leaves the server's game rules unchanged. One host, server and player are shared by
 * every test, and after each test the player is moved back to the overworld.
 */
package com.melvelio.slidersmod.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.standin.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules of single dimensions (DimRules, PeacefulDimensionEvents, DimensionEffectsHandler). */
class DimensionRulesTest {
    /**
     * Kept so tests can advance the server by ticks.
     */
    static Host host;
    static MinecraftServer server;
    /**
     * The same player moves between dimensions in every test, so backToTheOverworld must run after
     * each one to give the next test a known start.
     */
    static ServerPlayer player;
    /** The experience each death finally drops, after every listener had its say. */
    static final List<Integer> droppedXp = new ArrayList<>();

    @BeforeAll
    static void boot() {
        host = Host.boot();
        server = host.server();
        player = host.player();
        // LOWEST priority makes this listener run after the others, so it records the experience
        // each death finally drops. The false flag keeps cancelled drop events out of the list.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingExperienceDropEvent.class,
                e -> droppedXp.add(e.getDroppedExperience()));
    }

    @AfterEach
    void backToTheOverworld() {
        // Teleports only when the player has left the overworld.
        if (player.m_9236_() != server.m_129783_()) {
            player.teleportTo(server.m_129783_(), 0.5, 64, 0.5, 0.0F, 0.0F);
        }
    }

    static ServerLevel dim(String path) {
        // Builds the dimension key slidersmod:path and fails the test at once if that level is not
        // loaded.
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("slidersmod", path)));
        assertNotNull(level, "slidersmod:" + path + " is loaded");
        return level;
    }

    @Test
    void peacefulOverworldRefusesMonstersButNotAnimals() {
        ServerLevel peaceful = dim("peaceful_overworld");
        // A null return means the dimension refused the spawn.
        assertNull(peaceful.standinSpawnNatural(EntityType.f_20501_, new BlockPos(10, 64, 10)), "zombie denied");
        Mob cow = peaceful.standinSpawnNatural(EntityType.f_20557_, new BlockPos(12, 64, 12));
        assertNotNull(cow, "cow allowed");
        // Checks that the allowed cow really joined the level, not just that a mob was returned.
        assertTrue(peaceful.standinEntities().contains(cow));
        // Removed so the cow does not remain in the shared level.
        cow.m_146870_();

        // Control case in the overworld, far from the other spots: the monster ban must apply only
        // in peaceful_overworld.
        Mob zombie = server.m_129783_().standinSpawnNatural(EntityType.f_20501_, new BlockPos(300, 64, 300));
        assertNotNull(zombie, "zombies still spawn in the overworld");
        zombie.m_146870_();
    }

    @Test
    void badlandsRefusesEverySpawn() {
        // Even a passive cow is refused here, unlike in peaceful_overworld.
        assertNull(dim("badlands").standinSpawnNatural(EntityType.f_20557_, new BlockPos(0, 64, 0)));
    }

    /**
     * Spawns a zombie in level, kills it with the player as the damage source, and returns the
     * experience its death dropped.
     */
    int killByPlayer(ServerLevel level) {
        Mob zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_7678_(200.5, 64, 200.5, 0.0F, 0.0F);
        level.m_7967_(zombie);
        // Cleared just before the kill, so the list holds only this death's drop.
        droppedXp.clear();
        // 1000 damage kills in one hit, and naming the player as the source makes it a player
        // kill.
        assertTrue(zombie.m_6469_(level.m_269111_().m_269333_(player), 1000.0F));
        assertTrue(zombie.m_213877_(), "the zombie died");
        // Exactly one drop event per death. Two would mean a doubled count.
        assertEquals(1, droppedXp.size());
        return droppedXp.get(0);
    }

    @Test
    void experienceIsMultipliedInEclipseAndSkylands() {
        // The overworld kill is the baseline. If it drops 5, eclipse must drop 25 and
        // skylands_world must drop 20.
        int normal = killByPlayer(server.m_129783_());
        assertTrue(normal > 0);
        assertEquals(normal * 5, killByPlayer(dim("eclipse")));
        assertEquals(normal * 4, killByPlayer(dim("skylands_world")));
    }

    @Test
    void oreDropsAreMultipliedInAlternate1() {
        ServerLevel alt = dim("alternate1");
        ItemEntity drop = new ItemEntity(alt, 30.5, 64, 30.5, new ItemStack(Items.f_151050_));
        alt.m_7967_(drop);
        // The count is read right after the drop joins the level, so the multiplier must apply on
        // entry: 1 raw iron becomes 4.
        assertEquals(4, drop.m_32055_().m_41613_(), "raw iron x4");
        ItemEntity other = new ItemEntity(alt, 31.5, 64, 31.5, new ItemStack(Items.f_42415_, 20));
        alt.m_7967_(other);
        // 20 diamonds times 4 is 80, which is held to the 64 stack limit.
        assertEquals(64, other.m_32055_().m_41613_(), "diamonds x4, capped at a full stack");
        drop.m_146870_();
        other.m_146870_();
    }

    @Test
    void breakingAnOreByHandInEclipseDropsNoExtraSet() {
        ServerLevel eclipse = dim("eclipse");
        BlockPos pos = new BlockPos(40, 64, 40);
        // Places the ore block that the player then breaks with an empty hand.
        eclipse.m_46597_(pos, Blocks.f_49996_.m_49966_());
        player.teleportTo(eclipse, 40.5, 65, 41.5, 0.0F, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertTrue(eclipse.standinBreakBlock(player, pos));
        assertTrue(eclipse.m_8055_(pos).m_60795_());
        List<ItemEntity> drops = eclipse.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1.0));
        // The box reaches one block around the broken ore. No item at all means the bare-hand
        // break dropped nothing, so the eclipse rule had no set to copy.
        assertEquals(0, drops.size(), "no normal drop by hand, so no extra set from the eclipse rule");
    }

    @Test
    void enteringEclipseOrNecropoleBringsItsEffectsAndLeavingClearsThem() {
        ServerLevel eclipse = dim("eclipse");
        player.teleportTo(eclipse, 0.5, 64, 0.5, 0.0F, 0.0F);
        assertTrue(player.m_21023_(MobEffects.f_19610_), "blindness on entering eclipse");

        // The ongoing eclipse effects only appear after a server tick, unlike blindness, which is
        // given on entry.
        host.tick(1);
        assertTrue(player.m_21023_(MobEffects.f_216964_), "darkness while in eclipse");
        assertTrue(player.m_21023_(MobEffects.f_19611_), "night vision while in eclipse");

        player.teleportTo(server.m_129783_(), 0.5, 64, 0.5, 0.0F, 0.0F);
        assertFalse(player.m_21023_(MobEffects.f_19610_), "blindness removed on leaving eclipse");

        player.teleportTo(dim("necropole"), 0.5, 64, 0.5, 0.0F, 0.0F);
        assertTrue(player.m_21023_(MobEffects.f_216964_), "darkness on entering necropole");
        player.teleportTo(server.m_129783_(), 0.5, 64, 0.5, 0.0F, 0.0F);
        assertFalse(player.m_21023_(MobEffects.f_216964_), "darkness removed on leaving necropole");
    }

    @Test
    void theSablierLeavesTheServersGameRulesAlone() {
        GameRules rules = server.m_129900_();
        // Daylight cycle is switched off first, so any change the sablier makes to it would show
        // afterwards.
        rules.m_46170_(GameRules.f_46140_).m_46246_(false, server);
        try {
            player.teleportTo(dim("sablier"), 0.5, 64, 0.5, 0.0F, 0.0F);
            // Two ticks inside sablier give any per-tick rule a chance to act.
            host.tick(2);
            player.teleportTo(server.m_129783_(), 0.5, 64, 0.5, 0.0F, 0.0F);
            assertFalse(rules.m_46207_(GameRules.f_46140_), "daylight cycle stays off");
            // The random tick speed must still be 3 after the visit.
            assertEquals(3, rules.m_46170_(GameRules.f_46143_).m_46288_(), "random tick speed");
        } finally {
            // Restored in finally, so later tests see the daylight cycle on even if an assertion
            // fails.
            rules.m_46170_(GameRules.f_46140_).m_46246_(true, server);
        }
    }

    @Test
    void rawOreThrownByThePlayerInAlternate1KeepsItsCount() {
        ServerLevel alt = dim("alternate1");
        player.teleportTo(alt, 30.5, 64, 30.5, 0.0F, 0.0F);
        // Throwing through the player goes through a different path than the directly spawned
        // drops in oreDropsAreMultipliedInAlternate1.
        ItemEntity thrown = player.m_36176_(new ItemStack(Items.f_151050_, 3), false);
        // Three thrown raw iron stay three; a multiplied stack would hold 12.
        assertEquals(3, thrown.m_32055_().m_41613_(), "thrown raw iron is not multiplied");
        thrown.m_146870_();
    }
}
