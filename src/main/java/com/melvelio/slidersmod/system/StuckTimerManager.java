/*
 * Turns a damaged timer item in a player's inventory into its stuck counterpart and then shows a
 * short smoke effect around the player. executeStuckTransformation locates the stack's slot, swaps
 * in the stuck item, fires the stuck advancement, and records a particle end tick in the shared
 * static map keyed by player UUID. tick must be called once per server tick so that it emits smoke
 * for each pending entry and removes entries that are finished or whose player is offline. There
 * is one pending effect per player, and a second transformation replaces the earlier end tick.
 */
package com.melvelio.slidersmod.system;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Handles timer burnout and conversion to stuck variants.
 */
public final class StuckTimerManager {
    /**
     * Player UUID mapped to the game tick at which that player's smoke stops; only
     * executeStuckTransformation adds entries, and only tick removes them.
     */
    private static final Map<UUID, ParticleInfo> scheduledParticles = new HashMap<>();

    private StuckTimerManager() {
    }

    /**
     * The slot search compares by reference, so the argument must be the exact stack instance held
     * in the inventory, not a copy.
     */
    public static void executeStuckTransformation(ServerPlayer player, ItemStack damagedTimerStack) {
        int slot = findDamagedTimerSlot(player, damagedTimerStack);
        executeStuckTransformation(player, damagedTimerStack, slot);
    }

    public static void executeStuckTransformation(ServerPlayer player, ItemStack damagedTimerStack, int slotIndex) {
        SlidersMod.LOGGER.info("Executing stuck transformation for player {}", player.m_7755_().getString());

        // The burnout sound plays at the player's position before any slot is validated.
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.TIMER_BURNOUT.get(), SoundSource.PLAYERS, 1.5f, 1.0f);

        // Slot 40 is the offhand
        if (slotIndex < 0 || (slotIndex != 40 && slotIndex >= player.m_150109_().f_35974_.size())) {
            // A negative index, or one past the main list other than 40, falls back to the
            // reference search; index 40 is kept even though it lies beyond the main list.
            slotIndex = findDamagedTimerSlot(player, damagedTimerStack);
        }

        if (slotIndex < 0) {
            SlidersMod.LOGGER.warn("Unable to locate damaged timer in {}'s inventory for stuck conversion.", player.m_7755_().getString());
            return;
        }

        // swapTimerToStuck does not report failure, so the advancement and particle scheduling
        // below run whether or not a stuck variant existed.
        swapTimerToStuck(player, damagedTimerStack, slotIndex);

        AchievementManager.triggerStuckInDimension(player);

        ServerLevel level = (ServerLevel) player.m_9236_();
        // The end tick is 40 ticks after the current game time; for example, a call at tick 1000
        // stores 1040.
        scheduledParticles.put(player.m_20148_(), new ParticleInfo(level.m_46467_() + 40L));
    }

    public static void tick(ServerLevel level) {
        // The cutoff uses the passed level's time, while each player's particles spawn in that
        // player's own level.
        long currentTime = level.m_46467_();

        Iterator<Map.Entry<UUID, ParticleInfo>> iterator = scheduledParticles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ParticleInfo> entry = iterator.next();
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(entry.getKey());

            // Players the server no longer lists are dropped without spawning anything.
            if (player == null) {
                iterator.remove();
                continue;
            }

            // With end tick 1040, calls at ticks 1000 through 1039 spawn smoke, and the call at
            // 1040 removes the entry.
            if (currentTime < entry.getValue().particleEndTime) {
                spawnSmokeParticles(player);
            } else {
                iterator.remove();
                SlidersMod.LOGGER.info("Stuck transformation particles finished for {}", entry.getKey());
            }
        }
    }

    private static void spawnSmokeParticles(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        double baseX = player.m_20185_();
        double baseY = player.m_20186_() + 1.2;
        double baseZ = player.m_20189_();

        // Each call emits three single particles, offset up to ±0.15 on X and Z and 0 to 0.3
        // upward from 1.2 above the player's position.
        for (int i = 0; i < 3; i++) {
            double offsetX = (Math.random() - 0.5) * 0.3;
            double offsetY = Math.random() * 0.3;
            double offsetZ = (Math.random() - 0.5) * 0.3;

            level.m_8767_(
                ParticleTypes.f_123762_,
                baseX + offsetX,
                baseY + offsetY,
                baseZ + offsetZ,
                1,
                0, 0.05, 0,
                0.01
            );
        }
    }

    private static void swapTimerToStuck(ServerPlayer player, ItemStack damagedTimerStack, int slotIndex) {
        ItemStack replacement = createStuckReplacement(damagedTimerStack);
        if (replacement == null) {
            SlidersMod.LOGGER.warn("Unknown damaged timer type {}. Cannot create stuck variant.", damagedTimerStack.m_41720_());
            return;
        }

        // Index 40 addresses the offhand through the inventory's combined slot numbering, so both
        // main and offhand slots go through this one call.
        player.m_150109_().m_6836_(slotIndex, replacement);

        player.m_5661_(
            Component.m_237113_("\u00A74\u00A7l  Timer is permanently STUCK! It cannot be used anymore."),
            false
        );

        SlidersMod.LOGGER.info("Timer transformed to stuck at slot {} for {}", slotIndex, player.m_7755_().getString());
    }

    /**
     * The instanceof checks run in order and the first match wins; any item not listed yields
     * null, which makes the caller skip the swap.
     */
    private static ItemStack createStuckReplacement(ItemStack damagedTimerStack) {
        if (damagedTimerStack.m_41720_() instanceof OriginalTimerDamagedItem) {
            return new ItemStack(ModItems.ORIGINAL_TIMER_STUCK.get());
        }
        if (damagedTimerStack.m_41720_() instanceof LoganTimerDamagedItem) {
            return new ItemStack(ModItems.LOGAN_TIMER_STUCK.get());
        }
        if (damagedTimerStack.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem) {
            return new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER1_STUCK.get());
        }
        if (damagedTimerStack.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem) {
            return new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER2_STUCK.get());
        }
        if (damagedTimerStack.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) {
            return new ItemStack(ModItems.UPGRADED_LOGAN_TIMER_TIER3_STUCK.get());
        }
        if (damagedTimerStack.m_41720_() instanceof ExodusTimerDamagedItem) {
            return new ItemStack(ModItems.EXODUS_TIMER_STUCK.get());
        }
        if (damagedTimerStack.m_41720_() instanceof EgyptianTimerDamagedItem) {
            return new ItemStack(ModItems.EGYPTIAN_TIMER_STUCK.get());
        }
        return null;
    }

    /**
     * Only the main list and the first offhand entry are searched, both by reference; an offhand
     * match is reported as 40 and no match as -1.
     */
    private static int findDamagedTimerSlot(ServerPlayer player, ItemStack damagedTimerStack) {
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == damagedTimerStack) {
                return i;
            }
        }
        if (player.m_150109_().f_35976_.get(0) == damagedTimerStack) {
            return 40;
        }
        return -1;
    }

    private static class ParticleInfo {
        final long particleEndTime;

        ParticleInfo(long endTick) {
            this.particleEndTime = endTick;
        }
    }
}
