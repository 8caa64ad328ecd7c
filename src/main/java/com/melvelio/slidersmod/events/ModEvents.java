/*
 * Routes Forge game events to the mod's timer, vortex, raid, dimension and achievement systems. On
 * the client, a left click while holding any timer item sends a TimerSwingPacket to the server,
 * and a left click on a block with a timer in hand is cancelled. Each server tick first advances
 * the dimension and vortex tracking code, then, for every loaded level, the scheduled timer spawns
 * and the force vortex, stuck timer and raid managers. Per-player ticks run staggered checks:
 * timer warnings every 10 ticks, damaged-timer expiry and achievements every 20, and a stuck-timer
 * cleanup every 100. Two static maps hold per-player warning flags, while achievement progress is
 * kept under slidersmod_ keys in each player's persistent data.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.dimension.DimensionManager;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.system.ForceVortexManager;
import com.melvelio.slidersmod.system.SlidersRaidManager;
import com.melvelio.slidersmod.system.StuckTimerManager;
import com.melvelio.slidersmod.system.VortexTrackingSystem;
import com.melvelio.slidersmod.util.ClassicTimerHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slidersmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModEvents {

    // Track if we've shown warnings for each player
    // Map key will be the player's UUID
    private static final java.util.Map<java.util.UUID, Boolean> has30SecWarning = new java.util.HashMap<>();
    /**
     * Both maps are keyed only by player UUID, so all timers a player carries share one 30-second
     * flag and one 15-second flag. Entries are added when a warning fires and are removed only by
     * the reset branches in checkDamagedTimerWarnings.
     */
    private static final java.util.Map<java.util.UUID, Boolean> has15SecWarning = new java.util.HashMap<>();

    // ========== CLIENT-SIDE EVENT: LEFT CLICK ==========

    /**
     * Handles left-click on empty air (swinging in air)
     */
    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // Forge fires LeftClickEmpty only on the client, so the packet below is sent without a
        // side check.
        Player player = event.getEntity();
        ItemStack heldItem = player.m_21205_();

        // Check if holding any timer item
        boolean isAnyTimer = ClassicTimerHelper.isBaseTimer(heldItem)
                || ClassicTimerHelper.isDamagedTimer(heldItem)
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.LoganTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.LoganTimerDamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.ExodusTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.ExodusTimerDamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.EgyptianTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.EgyptianTimerDamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.CustomTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.CustomTimerDamagedItem;

        // The same fourteen item classes and two ClassicTimerHelper checks appear in
        // onLeftClickBlock. A new timer type must be added to both lists, or clicks with it will
        // neither send the packet nor cancel block breaking.
        if (isAnyTimer) {
            // Always send packet when clicking on empty air
            com.melvelio.slidersmod.network.ModNetworking.CHANNEL.sendToServer(
                    new com.melvelio.slidersmod.network.TimerSwingPacket()
            );
        }
    }

    // ========== CLIENT-SIDE EVENT: LEFT CLICK ON BLOCK ==========

    /**
     * CANCELS block breaking when holding a timer.
     * On the client, also sends the timer swing packet.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // LeftClickBlock is fired on both logical sides. The cancel below therefore runs wherever
        // the event is handled, while the packet is limited to the copy where f_46443_ is set.
        Player player = event.getEntity();
        ItemStack heldItem = player.m_21205_();

        // Check if holding any timer item
        boolean isAnyTimer = ClassicTimerHelper.isBaseTimer(heldItem)
                || ClassicTimerHelper.isDamagedTimer(heldItem)
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.LoganTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.LoganTimerDamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.ExodusTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.ExodusTimerDamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.EgyptianTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.EgyptianTimerDamagedItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.CustomTimerItem
                || heldItem.m_41720_() instanceof com.melvelio.slidersmod.item.CustomTimerDamagedItem;

        // The cancel happens before the side check and does not depend on it, so block breaking is
        // stopped on every side that receives the event with a timer in hand.
        if (isAnyTimer) {
            // Always cancel block breaking
            event.setCanceled(true);

            // Send swing packet (client only)
            if (event.getEntity().m_9236_().f_46443_) {
                // Restricting the send to the f_46443_ copy gives one swing packet per click, the
                // same as onLeftClickEmpty.
                com.melvelio.slidersmod.network.ModNetworking.CHANNEL.sendToServer(
                        new com.melvelio.slidersmod.network.TimerSwingPacket()
                );
            }
        }
    }

    // ========== SERVER-SIDE EVENTS ==========

    /**
     * Ticks the DimensionManager, the vortex tracking states and, in every level, all scheduled
     * item spawn systems plus the force vortex, stuck timer and raid managers every server tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // All work runs only in the END phase, so each system advances once per server tick
        // instead of once per phase.
        if (event.phase == TickEvent.Phase.END) {
            DimensionManager.tick(event.getServer());
            // Tracking states are advanced with the game time of the level returned by m_129783_.
            // That single clock is read once, before any level is ticked.
            VortexTrackingSystem.tickTrackingStates(event.getServer().m_129783_().m_46467_());

            // Tick all item spawn systems in all loaded levels
            for (net.minecraft.server.level.ServerLevel level : event.getServer().m_129785_()) {
                // Base and damaged timer spawns
                ClassicTimerHelper.tickBaseTimerSpawns(level);
                ClassicTimerHelper.tickDamagedTimerSpawns(level);

                // Logan and Upgraded Logan spawns
                com.melvelio.slidersmod.item.LoganTimerItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.LoganTimerDamagedItem.tickScheduledSpawns(level);
                // Every item class's spawn schedule is ticked once per loaded level per server
                // tick, and the level is passed in so each class acts on that level's schedule.
                com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem.tickScheduledSpawns(level);

                // Exodus, Egyptian and Custom timer spawns
                com.melvelio.slidersmod.item.ExodusTimerItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.ExodusTimerDamagedItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.EgyptianTimerItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.EgyptianTimerDamagedItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.CustomTimerItem.tickScheduledSpawns(level);
                com.melvelio.slidersmod.item.CustomTimerDamagedItem.tickScheduledSpawns(level);

                // Forced vortex, stuck timer and raid systems
                ForceVortexManager.tick(level);
                // The force vortex, stuck timer and raid managers tick after all spawn schedules
                // for the same level, once per level on each server tick.
                StuckTimerManager.tick(level);
                SlidersRaidManager.tick(level);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStarted(net.minecraftforge.event.server.ServerStartedEvent event) {
        // Runs once after the server has started: the vortex showcase is prepared first, then
        // DimensionManager initializes its persistent data from the same server.
        com.melvelio.slidersmod.world.VortexShowcaseManager.ensureShowcaseReady(event.getServer());
        DimensionManager.initializePersistentData(event.getServer());
    }

    /**
     * Called every player tick (20 times/second)
     * Checks for 30 and 15 second remaining time warnings on normal and damaged timers
     * Also checks for timer expiration (failure to open vortex in time)
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase proceeds, and only where f_46443_ is false. On that side the player
        // entity is a ServerPlayer, which the cast below relies on.
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            net.minecraft.server.level.ServerPlayer player = (net.minecraft.server.level.ServerPlayer) event.player;
            // The tracking search runs on every tick, unlike the staggered checks below, and is
            // given the current game time of the player's level.
            VortexTrackingSystem.processTrackingSearch(player, player.m_9236_().m_46467_());

            // Check warnings every 10 ticks (0.5 seconds) for responsive timing
            if (player.f_19797_ % 10 == 0) {
                // The checks are spread out using f_19797_ modulo 10, 20 and 100. On ticks
                // divisible by 100 all four run, in the order warnings, expiry, cleanup,
                // achievements.
                checkDamagedTimerWarnings(player);
            }

            // Check for timer expiration every second (failure to open vortex in time)
            if (player.f_19797_ % 20 == 0) {
                // One call transforms at most one damaged timer, so several timers that expire
                // together are handled one per second.
                checkDamagedTimerExpiration(player);
            }

            // Cleanup stuck active timers every 5 seconds (safety net)
            if (player.f_19797_ % 100 == 0) {
                // Active base timers older than 2400 ticks are reset here unless DimensionManager
                // has a return scheduled for the player.
                cleanupStuckTimers(player);
            }

            // Achievements are checked once per second, which matches the 20-tick amount passed to
            // trackDimensionTime.
            if (player.f_19797_ % 20 == 0) {
                trackAchievements(player);
            }
        }
    }

    /**
     * Once per second, updates achievement progress from four sources: the chip count in the
     * inventory, dimension changes, time spent in a dimension, and items held. Each is reported to
     * AchievementManager. Progress markers are stored under slidersmod_ keys in the player's
     * persistent data, so they stay with the player.
     */
    private static void trackAchievements(net.minecraft.server.level.ServerPlayer player) {
        // --- Check Slide Enhancement Chip count (once per second) ---
        int currentCount = 0;
        // Sums the stack sizes of every chip stack in f_35974_. Stacks in f_35976_ are not
        // counted.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() == com.melvelio.slidersmod.init.ModItems.SLIDE_ENHANCEMENT_CHIP.get()) {
                currentCount += stack.m_41613_();
            }
        }

        // The stored count acts as a high-water mark: only chips beyond it are reported as new.
        int trackedCount = player.getPersistentData().m_128451_("slidersmod_chips_tracked");
        if (currentCount > trackedCount) {
            // Each new chip is reported once. For example, with 2 tracked and 5 held,
            // addChipCollected is called three times (i = 2, 3, 4) and 5 is stored. The stored
            // count is never lowered, so losing chips and regaining them back up to 5 reports
            // nothing.
            for (int i = trackedCount; i < currentCount; i++) {
                AchievementManager.addChipCollected(player);
            }
            player.getPersistentData().m_128405_("slidersmod_chips_tracked", currentCount);
            // Show popup notification
            player.m_5661_(
                    net.minecraft.network.chat.Component.m_237115_("message.slidersmod.slide_chip_found"),
                    true // Show in action bar (above hotbar)
            );

            // Grant first chip achievement if not done
            if (!player.getPersistentData().m_128471_("slidersmod_ach_first_chip") && currentCount > 0) {
                // Guarded by its own persistent flag, so this branch grants the first-chip
                // achievement only once per player.
                AchievementManager.grantAchievement(player, "tier_1_gg_qball", "chip_first");
                player.getPersistentData().m_128379_("slidersmod_ach_first_chip", true);
            }
        }

        // Also grant chip achievement if they have one in inventory
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.SLIDE_ENHANCEMENT_CHIP.get())) {
            // Runs every second while a chip is held, whatever the flag above says, so
            // AchievementManager.grantAchievement receives repeated calls for an achievement it
            // has already granted.
            AchievementManager.grantAchievement(player, "tier_1_gg_qball", "chip_first");
        }

        // The dimension id string, such as "slidersmod:felina", is the key for visit tracking, the
        // per-dimension grants and the time tracking below. The time tracking adds 20 ticks per
        // call because this method runs every 20 ticks.
        String dimId = player.m_9236_().m_46472_().m_135782_().toString();

        // Dimension visits
        String lastDim = player.getPersistentData().m_128461_("slidersmod_last_dimension");
        // A visit is counted only when the id differs from the last stored one. Staying in one
        // dimension counts once, while leaving and returning counts again.
        if (!dimId.equals(lastDim)) {
            AchievementManager.trackDimensionVisit(player, dimId);
            player.getPersistentData().m_128359_("slidersmod_last_dimension", dimId);

            // Each call grants only when the current dimension equals its target. The four targets
            // are distinct, so at most one of these grants on any change.
            grantOnceForDimension(player, dimId, "slidersmod:felina", "tier_2_meow");
            grantOnceForDimension(player, dimId, "slidersmod:eldoggo", "tier_2_not_dog");
            grantOnceForDimension(player, dimId, "slidersmod:eclipse", "tier_2_oh_no");
            grantOnceForDimension(player, dimId, "slidersmod:badlands", "tier_2_not_here_long");
        }

        // Dimension time tracking (every second)
        AchievementManager.trackDimensionTime(player, dimId, 20L);

        // Item/Block Acquisition achievements
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.LOGAN_TIMER.get())) {
            AchievementManager.grantAchievement(player, "tier_1_overworld_enjoyer", "logan_timer");
        }
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.ORIGINAL_TIMER.get())) {
            AchievementManager.grantAchievement(player, "tier_1_motorola_microtac", "original_timer");
        }
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.EGYPTIAN_TIMER.get())) {
            AchievementManager.grantAchievement(player, "tier_2_egyptian", "egyptian_timer");
        }
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.EXODUS_TIMER.get())) {
            AchievementManager.grantAchievement(player, "tier_2_exodus", "exodus_timer");
        }

        // Holding any one of the three upgraded tiers earns the same achievement.
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.UPGRADED_LOGAN_TIMER_TIER1.get()) ||
                containsItem(player, com.melvelio.slidersmod.init.ModItems.UPGRADED_LOGAN_TIMER_TIER2.get()) ||
                containsItem(player, com.melvelio.slidersmod.init.ModItems.UPGRADED_LOGAN_TIMER_TIER3.get())) {
            AchievementManager.grantAchievement(player, "tier_3_logan_tier1", "logan_upgraded");
        }

        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.TIMER_WORKBENCH.get())) {
            AchievementManager.grantAchievement(player, "tier_1_soldering_iron", "workbench_inv");
        }
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.QUANTUM_GATE_PROTOTYPE.get())) {
            AchievementManager.grantAchievement(player, "tier_1_its_u4", "qgp_inv");
        }
        if (containsItem(player, com.melvelio.slidersmod.init.ModItems.PROTO_SYNCHRONIZER.get())) {
            AchievementManager.grantAchievement(player, "tier_1_made_in_minecraft", "proto_inv");
        }
    }

    /**
     * Returns true at the first stack in f_35974_ that is not empty per m_41619_ and matches
     * target per m_150930_. Stacks in f_35976_ are not scanned.
     */
    private static boolean containsItem(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.item.Item target) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(target)) return true;
        }
        return false;
    }

    /**
     * Grants achievementId the first time the player is seen in targetDim. A persistent boolean
     * per dimension blocks any later grant for the same dimension.
     */
    private static void grantOnceForDimension(net.minecraft.server.level.ServerPlayer player, String currentDim, String targetDim, String achievementId) {
        if (!currentDim.equals(targetDim)) return;
        // The colon is replaced in the tag name, so "slidersmod:felina" becomes
        // "slidersmod_ach_dim_slidersmod_felina".
        String tag = "slidersmod_ach_dim_" + targetDim.replace(":", "_");
        if (player.getPersistentData().m_128471_(tag)) return;
        AchievementManager.grantAchievement(player, achievementId, "enter_dim");
        player.getPersistentData().m_128379_(tag, true);
    }

    /**
     * HELPER: Get remaining time for a normal timer
     */
    private static long getRemainingTimeForNormalTimer(ItemStack timerItem, net.minecraft.server.level.ServerPlayer player) {
        // Timer state is read from the stack's NBT: ConfiguredTime in seconds and ActivationTime
        // in game ticks.
        net.minecraft.nbt.CompoundTag tag = timerItem.m_41784_();

        // An inactive timer reports zero ticks left.
        if (!tag.m_128471_("IsActive")) return 0;

        long configuredSeconds = tag.m_128454_("ConfiguredTime");
        long activationTime = tag.m_128454_("ActivationTime");
        long currentTime = player.m_9236_().m_46467_();

        long elapsed = currentTime - activationTime;
        // For example, ConfiguredTime 60 with activation at tick 1000, checked at tick 1400:
        // elapsed is 400, so remaining is 60*20 - 400 = 800 ticks, or 40 seconds.
        long remainingTicks = (configuredSeconds * 20) - elapsed;

        // Clamped so a timer past its configured time reports 0 instead of a negative count.
        return Math.max(0, remainingTicks);
    }

    /**
     * Checks ALL timers (BOTH NORMAL and DAMAGED) in player's inventory for 30/15 second warnings
     */
    private static void checkDamagedTimerWarnings(net.minecraft.server.level.ServerPlayer player) {
        // Combine main inventory AND offhand for checking
        java.util.List<ItemStack> allSlots = new java.util.ArrayList<>(player.m_150109_().f_35974_);
        // allSlots is a new ArrayList, so appending f_35976_ leaves the inventory's own lists
        // unchanged.
        allSlots.addAll(player.m_150109_().f_35976_);

        for (ItemStack stack : allSlots) {
            // playerId is the same on every pass and keys both warning maps.
            java.util.UUID playerId = player.m_20148_();

            // --- TIMER CHECK: CHECK NORMAL ACTIVE TIMERS ---
            boolean isActiveNormalTimer =
                    (ClassicTimerHelper.isBaseTimer(stack) && stack.m_41784_().m_128471_("IsActive"))
                            || (stack.m_41720_() instanceof com.melvelio.slidersmod.item.LoganTimerItem && stack.m_41784_().m_128471_("IsActive"))
                            || (stack.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item && stack.m_41784_().m_128471_("IsActive"))
                            || (stack.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item && stack.m_41784_().m_128471_("IsActive"))
                            || (stack.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item && stack.m_41784_().m_128471_("IsActive"))
                            || (stack.m_41720_() instanceof com.melvelio.slidersmod.item.ExodusTimerItem && stack.m_41784_().m_128471_("IsActive"))
                            || (stack.m_41720_() instanceof com.melvelio.slidersmod.item.EgyptianTimerItem && stack.m_41784_().m_128471_("IsActive"));

            // The active-normal test covers the base timer and six undamaged types (Logan, the
            // three upgraded Logan tiers, Exodus, Egyptian), each only while its IsActive flag is
            // set.
            if (isActiveNormalTimer) {
                // NORMAL timer - time comes from the configured time and activation time
                long remainingTicks = getRemainingTimeForNormalTimer(stack, player);
                // Integer division truncates, so secondsLeft is 30 for remainingTicks from 600
                // through 619.
                long secondsLeft = remainingTicks / 20;

                // 30-second warning for normal timer
                if (secondsLeft <= 30 && secondsLeft > 29 && !has30SecWarning.getOrDefault(playerId, false)) {
                    // Reached only when secondsLeft is exactly 30, a 20-tick window. Checks run
                    // every 10 ticks, so the flag stops a second check inside that window from
                    // warning again.
                    has30SecWarning.put(playerId, true);

                    player.m_9236_().m_5594_(
                            null,
                            player.m_20183_(),
                            ModSounds.REMAINING_TIME_30SEC.get(),
                            net.minecraft.sounds.SoundSource.PLAYERS,
                            1.0F,
                            1.0F
                    );

                    // The packet goes only to this player. Its boolean pair is (true, false) for
                    // this warning and (false, true) for the 15-second warning below.
                    com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                            new com.melvelio.slidersmod.network.ShowTimerHudPacket(remainingTicks, true, false)
                    );

                    SlidersMod.LOGGER.info("30 second warning for player {} (NORMAL TIMER)", player.m_7755_().getString());
                }

                // 15-second warning for normal timer
                if (secondsLeft <= 15 && secondsLeft > 14 && !has15SecWarning.getOrDefault(playerId, false)) {
                    // Likewise reached only when secondsLeft is exactly 15, meaning remainingTicks
                    // 300 through 319, and the flag limits it to one warning.
                    has15SecWarning.put(playerId, true);

                    player.m_9236_().m_5594_(
                            null,
                            player.m_20183_(),
                            ModSounds.REMAINING_TIME_15SEC.get(),
                            net.minecraft.sounds.SoundSource.PLAYERS,
                            1.0F,
                            1.0F
                    );

                    com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                            new com.melvelio.slidersmod.network.ShowTimerHudPacket(remainingTicks, false, true)
                    );

                    SlidersMod.LOGGER.info("15 second warning for player {} (NORMAL TIMER)", player.m_7755_().getString());
                }

                // Reset warnings once enough time remains again
                if (secondsLeft > 30) {
                    // More than 30 seconds left clears both flags, so a later countdown for this
                    // player can warn again. From 16 to 30 seconds, only the 15-second flag is
                    // cleared. Because flags are per player, this applies to all of that player's
                    // timers.
                    has30SecWarning.remove(playerId);
                    has15SecWarning.remove(playerId);
                } else if (secondsLeft > 15) {
                    has15SecWarning.remove(playerId);
                }

                // The continue keeps an active normal timer from also going through the damaged
                // branch.
                continue; // Move to next item stack
            }

            // --- DAMAGED TIMER CHECKS ---
            if (ClassicTimerHelper.isDamagedTimer(stack)) {
                // Only stacks that ClassicTimerHelper.isDamagedTimer accepts reach this branch.
                // Their time comes from ClassicTimerHelper.getDamagedRemainingTime rather than the
                // NBT fields read for normal timers, and no IsActive test is made.
                long remainingTicks = ClassicTimerHelper.getDamagedRemainingTime(stack, player.m_9236_());
                long secondsLeft = remainingTicks / 20;

                // 30-second warning
                if (secondsLeft <= 30 && secondsLeft > 29 && !has30SecWarning.getOrDefault(playerId, false)) {
                    // Uses the same exact-second windows and the same two maps as the normal
                    // branch, so a warning from either kind of timer sets the flag for both.
                    has30SecWarning.put(playerId, true);

                    player.m_9236_().m_5594_(
                            null,
                            player.m_20183_(),
                            ModSounds.REMAINING_TIME_30SEC.get(),
                            net.minecraft.sounds.SoundSource.PLAYERS,
                            1.0F, 1.0F
                    );

                    com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                            new com.melvelio.slidersmod.network.ShowTimerHudPacket(remainingTicks, true, false)
                    );

                    SlidersMod.LOGGER.info("30 second warning for player {} (DAMAGED TIMER)", player.m_7755_().getString());
                }

                // 15-second warning
                if (secondsLeft <= 15 && secondsLeft > 14 && !has15SecWarning.getOrDefault(playerId, false)) {
                    has15SecWarning.put(playerId, true);

                    player.m_9236_().m_5594_(
                            null,
                            player.m_20183_(),
                            ModSounds.REMAINING_TIME_15SEC.get(),
                            net.minecraft.sounds.SoundSource.PLAYERS,
                            1.0F, 1.0F
                    );

                    com.melvelio.slidersmod.network.ModNetworking.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                            new com.melvelio.slidersmod.network.ShowTimerHudPacket(remainingTicks, false, true)
                    );

                    SlidersMod.LOGGER.info("15 second warning for player {} (DAMAGED TIMER)", player.m_7755_().getString());
                }

                // Reset warnings if time becomes > 30 seconds
                if (secondsLeft > 30) {
                    // The reset mirrors the normal branch: more than 30 seconds clears both flags,
                    // and 16 to 30 seconds clears only the 15-second flag.
                    has30SecWarning.remove(playerId);
                    has15SecWarning.remove(playerId);
                } else if (secondsLeft > 15) {
                    has15SecWarning.remove(playerId);
                }
            }
        }
    }

    /**
     * Checks if any DAMAGED timer in player's INVENTORY (main or offhand slot) has expired
     * If expired, transform to stuck timer
     */
    private static void checkDamagedTimerExpiration(net.minecraft.server.level.ServerPlayer player) {
        // Check main inventory AND offhand slot
        java.util.List<net.minecraft.core.NonNullList<ItemStack>> inventories = java.util.List.of(
                player.m_150109_().f_35974_,
                player.m_150109_().f_35976_
        );

        // Walks f_35974_ and then f_35976_ by index, so a slot number can be passed to
        // StuckTimerManager.
        for (java.util.List<ItemStack> inventory : inventories) {
            for (int i = 0; i < inventory.size(); i++) {
                ItemStack stack = inventory.get(i);

                if (stack.m_41619_()) {
                    continue;
                }

                // Long.MAX_VALUE stands for "no time read". Every branch that does not set a time
                // continues, so for the stacks that remain, the test below comes down to
                // remainingTicks <= 0.
                long remainingTicks = Long.MAX_VALUE;
                boolean vortexOpenedCheck = false;

                // Use the correct time check helper based on item type
                if (ClassicTimerHelper.isDamagedTimer(stack)) {
                    // Each damaged type reads its time through its own helper: ClassicTimerHelper
                    // for the classic damaged timer, and getRemainingTime for the Logan, upgraded
                    // Logan tier 1 to 3, Exodus and Egyptian damaged items. Any other stack is
                    // skipped.
                    remainingTicks = ClassicTimerHelper.getDamagedRemainingTime(stack, player.m_9236_());
                } else if (stack.m_41720_() instanceof com.melvelio.slidersmod.item.LoganTimerDamagedItem) {
                    remainingTicks = com.melvelio.slidersmod.item.LoganTimerDamagedItem.getRemainingTime(stack, player.m_9236_());
                } else if (stack.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem) {
                    remainingTicks = com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem.getRemainingTime(stack, player.m_9236_());
                } else if (stack.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem) {
                    remainingTicks = com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem.getRemainingTime(stack, player.m_9236_());
                } else if (stack.m_41720_() instanceof com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem) {
                    remainingTicks = com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem.getRemainingTime(stack, player.m_9236_());
                } else if (stack.m_41720_() instanceof com.melvelio.slidersmod.item.ExodusTimerDamagedItem) {
                    remainingTicks = com.melvelio.slidersmod.item.ExodusTimerDamagedItem.getRemainingTime(stack, player.m_9236_());
                } else if (stack.m_41720_() instanceof com.melvelio.slidersmod.item.EgyptianTimerDamagedItem) {
                    remainingTicks = com.melvelio.slidersmod.item.EgyptianTimerDamagedItem.getRemainingTime(stack, player.m_9236_());
                } else {
                    continue; // Not a damaged timer, move on
                }

                // Now take the result and apply the time check and failure logic
                if (remainingTicks != Long.MAX_VALUE && remainingTicks <= 0) {
                    // At zero or fewer ticks left, the stack is transformed only if its
                    // VortexOpened NBT flag is not set.
                    vortexOpenedCheck = stack.m_41784_().m_128471_("VortexOpened");

                    // The slot passed on is 40 when the stack came from f_35976_, found by
                    // comparing references with that same list; otherwise it is the index i within
                    // f_35974_.
                    if (!vortexOpenedCheck) {
                        // Timer expired without opening vortex - TRANSFORM IT
                        int slotIndex = inventory == player.m_150109_().f_35976_ ? 40 : i;

                        SlidersMod.LOGGER.info("Player {} failed to open vortex in time! Transforming to stuck timer...",
                                player.m_7755_().getString());

                        // Execute transformation
                        StuckTimerManager.executeStuckTransformation(player, stack, slotIndex);
                        // Returning here limits each call to one transformation per player. Other
                        // expired timers are found at the next 20-tick check.
                        return; // Exit after first expired timer
                    }
                }
            }
        }
    }
    /**
     * Safety cleanup: resets any active timer that's been stuck for too long.
     */
    private static void cleanupStuckTimers(net.minecraft.server.level.ServerPlayer player) {
        // The list again joins f_35974_ and f_35976_, but only base timers that ClassicTimerHelper
        // reports as active are examined.
        java.util.List<ItemStack> allSlots = new java.util.ArrayList<>(player.m_150109_().f_35974_);
        allSlots.addAll(player.m_150109_().f_35976_);
        for (ItemStack stack : allSlots) {
            if (ClassicTimerHelper.isBaseTimer(stack) && ClassicTimerHelper.isActive(stack)) {
                long activationTime = ClassicTimerHelper.getActivationTime(stack);
                long currentTime = player.m_9236_().m_46467_();
                long timeActive = currentTime - activationTime;
                // 2400 ticks is 120 seconds, measured from getActivationTime to the current game
                // time of the player's level.
                if (timeActive > 2400) {
                    java.util.UUID playerUUID = player.m_20148_();
                    // Timers whose player has a return scheduled in DimensionManager are left
                    // running, however long they have been active.
                    if (!com.melvelio.slidersmod.dimension.DimensionManager.hasScheduledReturn(playerUUID)) {
                        ClassicTimerHelper.resetTimer(stack);
                        player.m_5661_(
                                net.minecraft.network.chat.Component.m_237113_("§eTimer auto-reset (stuck for too long)"),
                                true
                        );
                        // The log converts ticks to whole seconds; for example, timeActive 2500 is
                        // logged as 125 seconds.
                        SlidersMod.LOGGER.warn("Timer auto-reset for player " + playerUUID + " - was active for " + (timeActive / 20) + " seconds without scheduled return");
                    }
                }
            }
        }
    }

    /**
     * Handles mob deaths to track active Sliders Raid participants.
     */
    @SubscribeEvent
    public static void onLivingDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        // Raid bookkeeping runs only where f_46443_ is false. The dying entity and the entity from
        // event.getSource().m_7639_() are handed to SlidersRaidManager.
        if (!event.getEntity().m_9236_().f_46443_) {
            SlidersRaidManager.handleMobDeath(event.getEntity(), event.getSource().m_7639_());
        }
    }

    /**
     * Grants pickup achievements and handles the "Fresh Raid Drop" mechanic:
     * when a player picks up a raid Damaged Timer still flagged as a fresh drop,
     * the flag is cleared and the timer is re-initialized for that player's level.
     */
    @SubscribeEvent
    public static void onItemPickup(net.minecraftforge.event.entity.player.EntityItemPickupEvent event) {
        // The pattern match ignores any entity that is not a ServerPlayer, so all pickup handling
        // here happens on the server.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            net.minecraft.world.item.ItemStack stack = event.getItem().m_32055_();

            // The else-if chain grants at most one pickup achievement per stack, and the raid
            // check below runs whatever matched.
            if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.LOGAN_TIMER.get())) {
                AchievementManager.grantAchievement(player, "tier_1_overworld_enjoyer", "logan_timer_pickup");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.ORIGINAL_TIMER.get())) {
                AchievementManager.grantAchievement(player, "tier_1_motorola_microtac", "original_timer_pickup");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.EGYPTIAN_TIMER.get())) {
                AchievementManager.grantAchievement(player, "tier_2_egyptian", "egyptian_timer_pickup");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.EXODUS_TIMER.get())) {
                AchievementManager.grantAchievement(player, "tier_2_exodus", "exodus_timer_pickup");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.UPGRADED_LOGAN_TIMER_TIER1.get()) ||
                       stack.m_150930_(com.melvelio.slidersmod.init.ModItems.UPGRADED_LOGAN_TIMER_TIER2.get()) ||
                       stack.m_150930_(com.melvelio.slidersmod.init.ModItems.UPGRADED_LOGAN_TIMER_TIER3.get())) {
                AchievementManager.grantAchievement(player, "tier_3_logan_tier1", "logan_upgraded_pickup");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.TIMER_WORKBENCH.get())) {
                AchievementManager.grantAchievement(player, "tier_1_soldering_iron", "workbench_pickup");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.QUANTUM_GATE_PROTOTYPE.get())) {
                AchievementManager.grantAchievement(player, "tier_1_its_u4", "qgp_pickup");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.PROTO_SYNCHRONIZER.get())) {
                AchievementManager.grantAchievement(player, "tier_1_made_in_minecraft", "proto_pickup");
            }

            // Stacks that are not raid damaged timers stop here, after any achievement grant.
            if (!com.melvelio.slidersmod.system.SlidersRaidManager.isRaidDamagedTimer(stack)) {
                return;
            }

            net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
            // The flag is removed before re-initializing, so a later pickup of the same stack
            // skips this branch. The timer is initialized for the level from player.m_284548_() of
            // whoever picked it up first.
            if (tag != null && tag.m_128471_("RaidFreshDrop")) {
                // Remove flag so we don't process again or confuse other logic
                tag.m_128473_("RaidFreshDrop");

                // Re-initialize for the picking player's level
                com.melvelio.slidersmod.system.SlidersRaidManager.initializeRaidDamagedTimer(stack, player.m_284548_());
            }
        }
    }

    /**
     * Grants a craft achievement for the workbench, the quantum gate prototype, the proto
     * synchronizer or the original timer. The chain grants at most one per crafted stack, and
     * empty results are skipped.
     */
    @SubscribeEvent
    public static void onItemCrafted(net.minecraftforge.event.entity.player.PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            net.minecraft.world.item.ItemStack stack = event.getCrafting();
            if (stack.m_41619_()) return;

            if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.TIMER_WORKBENCH.get())) {
                AchievementManager.grantAchievement(player, "tier_1_soldering_iron", "workbench_craft");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.QUANTUM_GATE_PROTOTYPE.get())) {
                AchievementManager.grantAchievement(player, "tier_1_its_u4", "qgp_craft");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.PROTO_SYNCHRONIZER.get())) {
                AchievementManager.grantAchievement(player, "tier_1_made_in_minecraft", "proto_craft");
            } else if (stack.m_150930_(com.melvelio.slidersmod.init.ModItems.ORIGINAL_TIMER.get())) {
                AchievementManager.grantAchievement(player, "tier_1_motorola_microtac", "original_timer_craft");
            }
        }
    }

    /**
     * Gives the player the Patchouli guide once, recording it with slidersmod_guide_given in
     * persistent data.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            net.minecraft.nbt.CompoundTag data = player.getPersistentData();
            if (data.m_128471_("slidersmod_guide_given")) {
                return;
            }

            // Looks up patchouli:guide_book in the Forge item registry. If it is missing, or
            // resolves to Items.f_41852_, the method returns before setting the flag, so the guide
            // is attempted again at each later login.
            net.minecraft.world.item.Item patchouliGuide = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("patchouli", "guide_book"));
            if (patchouliGuide == null || patchouliGuide == net.minecraft.world.item.Items.f_41852_) {
                return;
            }

            net.minecraft.world.item.ItemStack guide = new net.minecraft.world.item.ItemStack(patchouliGuide);
            // Patchouli's generic guide item reads the patchouli:book NBT key to choose which book
            // it opens, here slidersmod:sliders_guide.
            guide.m_41784_().m_128359_("patchouli:book", "slidersmod:sliders_guide");
            // Falls back to m_36176_ when m_36054_ returns false.
            if (!player.m_150109_().m_36054_(guide)) {
                player.m_36176_(guide, false);
            }
            // The flag is set after either path, so the guide is given at most once while this key
            // stays in the player's persistent data.
            data.m_128379_("slidersmod_guide_given", true);
        }
    }
}
