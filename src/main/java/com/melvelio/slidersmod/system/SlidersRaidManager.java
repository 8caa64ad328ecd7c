/*
 * Runs timed mob raids around players. Each server tick, tick first advances the raids already
 * queued for that level, then may start new ones. startRaid picks a spot near a player and queues
 * an ActiveRaid in the per-dimension ACTIVE_RAIDS list. updateRaids moves each raid through three
 * phases: it opens a vortex after the announcement delay, spawns mobs one at a time at its center,
 * then closes the vortex after a post-raid delay and drops the raid. PARTICIPANTS links each
 * spawned mob to its raid details, and handleMobDeath uses it to drop timers and grant the
 * clone-kill achievement. PLAYER_COOLDOWN limits how often a player can be chosen; the nested
 * enums define the themes and the timer styles.
 */
package com.melvelio.slidersmod.system;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.advancements.AchievementManager;
import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.entity.VortexEntity;
import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.init.ModSounds;
import com.melvelio.slidersmod.item.CustomTimerDamagedItem;
import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.util.ClassicTimerHelper;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the lifecycle of Sliders Mod raids. Handles trigger probability, vortex spawning,
 * mob spawning, and cleanup of raid state.
 */
public final class SlidersRaidManager {

    /**
     * Rolled once per tick for each eligible player and scaled by the config multiplier. At
     * multiplier 1 a player waits about 432000 eligible ticks on average; at multiplier 2 the
     * chance becomes 1/216000.
     */
    private static final double TRIGGER_CHANCE_PER_TICK = 1.0D / 432000.0D;
    /**
     * Minimum game-time gap between two raid starts for the same player; startRaid records it, so
     * forced raids also start the cooldown.
     */
    private static final long PLAYER_COOLDOWN_TICKS = 36000L;
    private static final int MIN_MOBS = 1;
    private static final int MAX_MOBS = 10;
    private static final int FIRST_SPAWN_DELAY = 100;
    private static final int SPAWN_DELAY_MIN = 100;
    /**
     * Equal to SPAWN_DELAY_MIN, so the range drawn in spawnNextMob always gives 100 ticks between
     * mobs.
     */
    private static final int SPAWN_DELAY_MAX = 100;
    /**
     * Ticks between the last spawn and the closing of the vortex; updateRaids logs this gap as 5s.
     */
    private static final int POST_RAID_DELAY = 100;
    /**
     * Height added to the ground position so the vortex center floats above the surface.
     */
    private static final double VORTEX_VERTICAL_OFFSET = 2.2D;
    private static final int ANNOUNCEMENT_DELAY = 140; // 7 seconds
    /**
     * After a replica raid's first replica, each later spawn makes another replica only when a
     * roll in [0,1) is at most 0.35; otherwise spawnNextMob falls back to createMob.
     */
    private static final double EXTRA_REPLICA_CHANCE = 0.35D;
    /**
     * Boolean NBT key set to true on every timer that handleMobDeath drops.
     */
    public static final String RAID_DROP_TAG = "RaidFreshDrop";

    /**
     * Raids keyed by dimension; updateRaids removes a dimension's entry once its list becomes
     * empty.
     */
    private static final Map<ResourceKey<Level>, List<ActiveRaid>> ACTIVE_RAIDS = new HashMap<>();
    /**
     * Game time of the last raid start, keyed by player UUID; maybeStartRandomRaid compares it
     * with the current time.
     */
    private static final Map<UUID, Long> PLAYER_COOLDOWN = new HashMap<>();
    /**
     * Raid details per spawned mob UUID; handleMobDeath removes the entry when the mob dies.
     */
    private static final Map<UUID, RaidParticipant> PARTICIPANTS = new HashMap<>();

    private SlidersRaidManager() {}

    /**
     * Entry point called every server tick per dimension.
     */
    public static void tick(ServerLevel level) {
        // Existing raids are updated before new ones are considered, so a raid started on this
        // tick gets its first update on the next tick.
        updateRaids(level);
        maybeStartRandomRaid(level);
    }

    /**
     * Force a raid for a specific player.
     * Accepts optional theme and style parameters, or defaults to random if null.
     */
    public static boolean forceRaid(ServerPlayer player, @Nullable RaidTheme forcedTheme, @Nullable TimerStyle forcedStyle) {
        // Skips both the cooldown check and the Warden config switch that random starts apply, but
        // still records the cooldown through startRaid.
        ServerLevel level = player.m_284548_();
        RaidTheme theme = (forcedTheme != null ? forcedTheme : RaidTheme.random(level.f_46441_));
        TimerStyle style = (forcedStyle != null ? forcedStyle : TimerStyle.random(level.f_46441_));
        return startRaid(level, player, theme, style);
    }

    /**
     * Ensure entity cleanup when a tracked raid mob dies.
     */
    public static void handleMobDeath(Entity entity, @Nullable Entity killer) {
        // The entry is removed before anything else runs, so each mob is handled at most once and
        // entities that are not tracked return here.
        RaidParticipant participant = PARTICIPANTS.remove(entity.m_20148_());
        if (participant == null) {
            return;
        }

        // Try to drop a timer if carrying one
        if (entity.m_9236_() instanceof ServerLevel level && participant.carriesTimer) {
            double dropRate = SlidersModConfig.RAID_DAMAGED_TIMER_DROP_RATE.get();
            // The roll lies in [0,1), so a rate of 0.25 drops about one time in four and a rate of
            // 1 or more always drops.
            if (level.m_213780_().m_188500_() <= dropRate) {
                ItemStack drop;
                // 0 selects the normal item, 2 the stuck item, and any other value the damaged
                // item, which is also initialized.
                int dropType = SlidersModConfig.RAID_TIMER_DROP_TYPE.get();

                if (dropType == 0) {
                    // Always drop normal timer
                    drop = new ItemStack(participant.style.normalItem.get());
                } else if (dropType == 2) {
                    // Always drop stuck timer
                    drop = new ItemStack(participant.style.stuckItem.get());
                } else {
                    // Always drop damaged/mini timer (default behavior)
                    drop = new ItemStack(participant.style.damagedItem.get());
                    initializeRaidDamagedTimer(drop, level);
                }

                // The tag is written after the stack is built, so it marks every drop type.
                drop.m_41784_().m_128379_(RAID_DROP_TAG, true);
                entity.m_19983_(drop);

                if (SlidersModConfig.ENABLE_DEBUG_LOGGING.get()) {
                    SlidersMod.LOGGER.info("Raid mob dropped timer type {} ({}% chance)", dropType, dropRate * 100);
                }
            }
        }

        // Only replicas from DOPPLEGANGER raids count. If no killer was passed, a living victim
        // falls back to the entity its m_21232_ returns.
        if (participant.isReplica && participant.theme == RaidTheme.DOPPLEGANGER) {
            Entity source = killer;
            if (source == null && entity instanceof LivingEntity living) {
                source = living.m_21232_();
            }
            if (source instanceof ServerPlayer killerPlayer) {
                AchievementManager.grantAchievement(killerPlayer, "tier_3_hate_myself", "kill_clone");
            }
        }
    }

    /**
     * Each raid is a small state machine inside removeIf: returning true drops the raid, returning
     * false keeps it for the next tick.
     */
    private static void updateRaids(ServerLevel level) {
        List<ActiveRaid> raids = ACTIVE_RAIDS.get(level.m_46472_());
        if (raids == null) {
            return;
        }
        long gameTime = level.m_46467_();
        raids.removeIf(raid -> {
            // A null vortexId means the raid is still in its announcement phase.
            if (raid.vortexId == null) {
                if (gameTime >= raid.vortexSpawnTick) {
                    UUID uuid = spawnRaidVortex(level, raid.center, raid.facing, raid.timerStyle);
                    if (uuid == null) {
                        return true;
                    }
                    raid.vortexId = uuid;
                    // The first mob waits at least 100 ticks after the vortex opens. Example:
                    // start at 1000, vortex at 1140, nextSpawnTick starts at 1240.
                    raid.nextSpawnTick = Math.max(gameTime + SPAWN_DELAY_MIN, raid.nextSpawnTick);
                }
                return false;
            }

            // The vortex is looked up by UUID on every tick, so a vortex that was removed any
            // other way ends the raid on its next update.
            VortexEntity vortex = getRaidVortex(level, raid);
            if (vortex == null) {
                // Vortex is gone: drop the raid.
                return true;
            }

            // At most one mob spawns per tick per raid.
            if (raid.spawnedCount < raid.totalSpawns && gameTime >= raid.nextSpawnTick) {
                spawnNextMob(level, raid);
            }

            // The last spawn and the scheduling of cleanup happen in the same pass. Example: last
            // mob at 2140 sets cleanupTick to 2240, and the vortex closes on the first update at
            // or after 2240.
            if (raid.spawnedCount >= raid.totalSpawns) {
                if (raid.cleanupTick < 0) {
                    SlidersMod.LOGGER.info("Raid {} completed all spawns ({})   closing in 5s",
                            raid.theme.name().toLowerCase(), raid.totalSpawns);
                    raid.cleanupTick = gameTime + POST_RAID_DELAY;
                } else if (gameTime >= raid.cleanupTick) {
                    vortex.closeWithAnimation();
                    level.m_6263_(null, raid.center.f_82479_, raid.center.f_82480_, raid.center.f_82481_,
                            ModSounds.VORTEX_CLOSE.get(), SoundSource.BLOCKS, 3.0F, 1.0F);
                    return true;
                }
            }
            return false;
        });

        // The empty list is removed so that later ticks return early at the null check.
        if (raids.isEmpty()) {
            ACTIVE_RAIDS.remove(level.m_46472_());
        }
    }

    /**
     * Each online player gets an independent roll, so several raids can start on the same tick for
     * different players.
     */
    private static void maybeStartRandomRaid(ServerLevel level) {
        double raidMultiplier = SlidersModConfig.RAID_PROBABILITY_MULTIPLIER.get();
        double adjustedChance = TRIGGER_CHANCE_PER_TICK * raidMultiplier;
        
        RandomSource random = level.f_46441_;
        for (ServerPlayer player : level.m_6907_()) {
            // Players for whom m_5833_ is true are never chosen.
            if (player.m_5833_()) {
                continue;
            }
            // The default of minus the cooldown makes players with no record eligible at once.
            // Example: at time 500, 500 - (-36000) = 36500, which is at least 36000.
            long last = PLAYER_COOLDOWN.getOrDefault(player.m_20148_(), -PLAYER_COOLDOWN_TICKS);
            if (level.m_46467_() - last < PLAYER_COOLDOWN_TICKS) {
                continue;
            }
            if (random.m_188500_() < adjustedChance) {
                RaidTheme theme = RaidTheme.random(random);
                
                // Check if this theme is enabled in config
                if (theme == RaidTheme.WARDEN && !SlidersModConfig.ENABLE_WARDEN_RAIDS.get()) {
                    if (SlidersModConfig.ENABLE_DEBUG_LOGGING.get()) {
                        SlidersMod.LOGGER.info("Warden raid rolled but disabled in config, skipping");
                    }
                    continue;
                }
                
                TimerStyle style = TimerStyle.random(random);
                if (startRaid(level, player, theme, style)) {
                    // Rewrites the same timestamp that startRaid has just stored.
                    PLAYER_COOLDOWN.put(player.m_20148_(), level.m_46467_());
                    if (SlidersModConfig.ENABLE_DEBUG_LOGGING.get()) {
                        SlidersMod.LOGGER.info("Raid started with multiplier {}: theme={}, player={}", 
                            raidMultiplier, theme.name(), player.m_7755_().getString());
                    }
                }
            }
        }
    }

    private static boolean startRaid(ServerLevel level, ServerPlayer source, RaidTheme theme, TimerStyle style) {
        // Returns null only when findSpawnLocation fails, which makes startRaid return false with
        // nothing queued.
        Vec3 center = findSpawnLocation(level, source);
        if (center == null) {
            return false;
        }
        // Unit vector from the vortex center toward the player. It usually points downward,
        // because the center sits 2.2 blocks above the ground.
        Vec3 facing = source.m_20182_().m_82546_(center).m_82541_();
        // A squared length under 0.0001 means the two points nearly coincide, so the player's
        // m_20154_ vector is used instead, then +Z as a last resort.
        if (facing.m_82556_() < 0.0001D) {
            facing = source.m_20154_().m_82541_();
        }
        if (facing.m_82556_() < 0.0001D) {
            facing = new Vec3(0, 0, 1);
        }
        facing = facing.m_82541_();
        // The vortex itself appears 140 ticks later; only the announcement sound plays now.
        long vortexSpawnTick = level.m_46467_() + ANNOUNCEMENT_DELAY;
        int mobCount = sampleMobCount(level, theme);
        ActiveRaid raid = new ActiveRaid(level.m_46472_(), center, facing, theme, style, mobCount, vortexSpawnTick, source.m_20148_());
        ACTIVE_RAIDS.computeIfAbsent(level.m_46472_(), key -> new ArrayList<>()).add(raid);

        SlidersMod.LOGGER.info("Sliders raid started: theme={}, style={}, mobs={}",
                theme.name().toLowerCase(), style.name().toLowerCase(), mobCount);

        // Announce raid with sound (vortex will spawn after delay)
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.VORTEX_ANNOUNCEMENT.get(), SoundSource.BLOCKS, 3.0F, 1.0F);

        // The player is looked up again by UUID in the server's player list, and the achievement
        // is granted only if that lookup finds them.
        ServerPlayer target = level.m_7654_().m_6846_().m_11259_(source.m_20148_());
        if (target != null) {
            AchievementManager.grantAchievement(target, "tier_3_the_timer_is_aggressive", "raid_spawned");
        }
        
        PLAYER_COOLDOWN.put(source.m_20148_(), level.m_46467_());
        return true;
    }

    /**
     * Decides how many spawn slots the raid has, which becomes totalSpawns.
     */
    private static int sampleMobCount(ServerLevel level, RaidTheme theme) {
        RandomSource random = level.f_46441_;
        if (theme.replicaOnly()) {
            if (theme == RaidTheme.DOPPLEGANGER && level.m_7654_() != null) {
                int playerCount = Math.max(1, level.m_7654_().m_6846_().m_11309_());
                // DOPPLEGANGER clamps the player count between its min and max, both 1. Example: 5
                // players gives min(5,1)=1, then max(1,1)=1.
                return Math.max(theme.getMinSpawns(), Math.min(playerCount, theme.getMaxSpawns()));
            }
            return theme.getMinSpawns();
        }
        // Other themes draw from [max(1,min), max(min,max)] via Mth.m_216271_. Example: CREEPER
        // uses 2 and 5; WARDEN uses 1 and 1, which always gives 1.
        int min = Math.max(MIN_MOBS, theme.getMinSpawns());
        int max = Math.max(min, theme.getMaxSpawns());
        return Mth.m_216271_(random, min, max);
    }

    /**
     * Recognises exactly the five damaged-timer item classes.
     */
    public static boolean isRaidDamagedTimer(ItemStack stack) {
        return stack.m_41720_() instanceof OriginalTimerDamagedItem
                || stack.m_41720_() instanceof CustomTimerDamagedItem
                || stack.m_41720_() instanceof LoganTimerDamagedItem
                || stack.m_41720_() instanceof EgyptianTimerDamagedItem
                || stack.m_41720_() instanceof ExodusTimerDamagedItem;
    }

    /**
     * Sends the stack to the initializer of its item class. Any stack that matches none of the
     * five classes goes to ClassicTimerHelper.
     */
    public static void initializeRaidDamagedTimer(ItemStack stack, ServerLevel level) {
        if (stack.m_41720_() instanceof OriginalTimerDamagedItem) {
            OriginalTimerDamagedItem.initializeDamagedTimer(stack, level);
        } else if (stack.m_41720_() instanceof CustomTimerDamagedItem) {
            CustomTimerDamagedItem.initializeDamagedTimer(stack, level);
        } else if (stack.m_41720_() instanceof LoganTimerDamagedItem) {
            LoganTimerDamagedItem.initializeDamagedTimer(stack, level);
        } else if (stack.m_41720_() instanceof EgyptianTimerDamagedItem) {
            EgyptianTimerDamagedItem.initializeDamagedTimer(stack, level);
        } else if (stack.m_41720_() instanceof ExodusTimerDamagedItem) {
            ExodusTimerDamagedItem.initializeDamagedTimer(stack, level, "");
        } else {
            // Use appropriate classic timer depending on its type
            ClassicTimerHelper.initializeDamagedTimer(stack, level);
        }
    }

    /**
     * Builds the vortex at the raid center, passing two fixed true flags and the style's four
     * flags. It returns the UUID that getRaidVortex uses on later ticks to find the vortex.
     */
    private static UUID spawnRaidVortex(ServerLevel level, Vec3 center, Vec3 facing, TimerStyle style) {
        VortexEntity vortex = new VortexEntity(level, center.f_82479_, center.f_82480_, center.f_82481_, 
            true, true,
            style.isLogan, style.isExodus, style.isEgyptian, style.isProto);
        
        // Désactive les collisions AVANT d'ajouter au niveau
        vortex.setFrontCollisionEnabled(false);
        vortex.setBackCollisionEnabled(false);
        vortex.setRaidPortal(true); // Marque comme portail de raid
        level.m_7967_(vortex);
        // Invert facing for portal visuals
        Vec3 visualFacing = facing.m_82490_(-1.0D);
        // Visuals are drawn with the facing reversed, so they face away from the player direction
        // that the mobs use.
        vortex.spawnOgVisuals(level, center, visualFacing);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.VORTEX_INCOMING.get(), SoundSource.BLOCKS, 3.0F, 1.0F);
        return vortex.m_20148_();
    }

    @Nullable
    private static Vec3 findSpawnLocation(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.f_46441_;
        // Tries 12 random columns within 12 blocks on x and z, snapped to the
        // MOTION_BLOCKING_NO_LEAVES heightmap. Example: player at (100,64,200) with offsets (5,-3)
        // and ground at y 70 gives (105.5, 72.2, 197.5).
        BlockPos playerPos = player.m_20183_();
        for (int i = 0; i < 12; i++) {
            BlockPos base = playerPos.m_7918_(
                    Mth.m_216271_(random, -12, 12), 0, Mth.m_216271_(random, -12, 12));
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
            // Columns that fail m_46749_ are skipped.
            if (!level.m_46749_(ground)) {
                continue;
            }
            BlockState below = level.m_8055_(ground.m_7495_());
            // A column is accepted when the block beneath the ground position fails the m_60795_
            // test.
            if (!below.m_60795_()) {
                double y = (double) ground.m_123342_() + VORTEX_VERTICAL_OFFSET;
                return new Vec3(ground.m_123341_() + 0.5D, y, ground.m_123343_() + 0.5D);
            }
        }
        // After 12 misses the vortex goes above the player's own position, so the shown paths
        // always return a position.
        return new Vec3(player.m_20185_(), player.m_20186_() + VORTEX_VERTICAL_OFFSET, player.m_20189_());
    }

    /**
     * Returns null when the raid has no vortexId yet or when the UUID no longer resolves to a
     * VortexEntity.
     */
    private static VortexEntity getRaidVortex(ServerLevel level, ActiveRaid raid) {
        if (raid.vortexId == null) {
            return null;
        }
        Entity entity = level.m_8791_(raid.vortexId);
        if (entity instanceof VortexEntity vortex) {
            return vortex;
        }
        return null;
    }

    /**
     * Spawns the mob for the next slot at the vortex center. Replica themes try a replica first,
     * and any theme falls back to createMob.
     */
    private static void spawnNextMob(ServerLevel level, ActiveRaid raid) {
        Mob mob = null;
        boolean isReplica = false;
        if (raid.theme.replicaOnly()) {
            mob = spawnReplicaMob(level, raid);
            isReplica = (mob != null);
        }
        if (mob == null) {
            mob = raid.theme.createMob(level, level.f_46441_);
        }
        // A slot that yields no mob is still counted and waits 100 ticks, so the raid can still
        // reach totalSpawns and close.
        if (mob == null) {
            raid.spawnedCount++;
            raid.nextSpawnTick = level.m_46467_() + SPAWN_DELAY_MIN;
            return;
        }
        Vec3 spawnPos = raid.center;
        // Converts the facing to a yaw in degrees. Example: facing (0,0,1) gives 0, and facing
        // (1,0,0) gives atan2(-1,0) = -90.
        float yaw = (float) (Math.atan2(-raid.facing.f_82479_, raid.facing.f_82481_) * (180.0D / Math.PI));
        mob.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, yaw, mob.m_146909_());
        mob.m_5616_(yaw);
        mob.m_5618_(yaw);
        mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(spawnPos)), MobSpawnType.EVENT, null, null);
        // Launches the mob along the facing at 0.4 plus 0.3 upward. Example: facing (0,0,1) gives
        // velocity (0, 0.3, 0.4).
        mob.m_20256_(raid.facing.m_82490_(0.4D).m_82520_(0D, 0.3D, 0D));
        level.m_7967_(mob);
        level.m_8767_(ParticleTypes.f_123759_, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 15, 0.3D, 0.3D, 0.3D, 0.05D);
        SlidersMod.LOGGER.info("Raid {} spawning entity {}/{}: {}",
                raid.theme.name().toLowerCase(), raid.spawnedCount + 1, raid.totalSpawns,
                EntityType.m_20613_(mob.m_6095_()));

        // Grant tier_2 achievement on first mob spawn
        if (!raid.achievementGranted && level.m_7654_() != null) {
            ServerPlayer target = level.m_7654_().m_6846_().m_11259_(raid.targetPlayer);
            if (target != null) {
                AchievementManager.grantAchievement(target, "tier_2_dont_slide_alone", "raid_mob_seen");
                raid.achievementGranted = true;
            }
        }

        playVortexExitSound(level, spawnPos);

        // First mob: give a timer of the chosen style
        boolean carriesTimer = !raid.timerGiven;
        if (carriesTimer) {
            ItemStack stuck = new ItemStack(raid.timerStyle.stuckItem.get());
            mob.m_8061_(EquipmentSlot.MAINHAND, stuck);
            mob.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
            raid.timerGiven = true;
        }
        // Replaces any entry that createReplicaMob registered, so the timer flag stored for a
        // replica comes from here.
        registerParticipant(mob, raid.timerStyle, carriesTimer, raid.theme, isReplica, raid.lastReplicaSource);
        raid.spawnedCount++;
        // Both bounds are 100, so the next spawn always comes 100 ticks later.
        raid.nextSpawnTick = level.m_46467_() + Mth.m_216271_(level.f_46441_, SPAWN_DELAY_MIN, SPAWN_DELAY_MAX);

        // Special logic for Traders: spawn camel after trader
        if (raid.theme == RaidTheme.TRADER && !raid.camelSpawned) {
            spawnCamelCompanion(level, raid);
        }
    }

    /**
     * The first call always targets the raid's player and sets replicaSpawned even when it returns
     * null; later calls go to the 35% extra-replica path.
     */
    @Nullable
    private static Mob spawnReplicaMob(ServerLevel level, ActiveRaid raid) {
        if (!raid.replicaSpawned) {
            Mob first = createTargetReplica(level, raid);
            raid.replicaSpawned = true;
            return first;
        }
        return maybeCreateAdditionalReplica(level, raid);
    }

    /**
     * Spawns at the same spot and yaw as the raid's mobs with a gentler push (0.3 forward, 0.2
     * up). The camel is not registered as a participant.
     */
    private static void spawnCamelCompanion(ServerLevel level, ActiveRaid raid) {
        Camel camel = EntityType.f_243976_.m_20615_(level);
        if (camel == null) return;
        
        Vec3 spawnPos = raid.center;
        float yaw = (float) (Math.atan2(-raid.facing.f_82479_, raid.facing.f_82481_) * (180.0D / Math.PI));
        camel.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, yaw, camel.m_146909_());
        camel.m_6518_(level, level.m_6436_(BlockPos.m_274446_(spawnPos)), MobSpawnType.EVENT, null, null);
        camel.m_20256_(raid.facing.m_82490_(0.3D).m_82520_(0D, 0.2D, 0D));
        
        level.m_7967_(camel);
        playVortexExitSound(level, spawnPos);
        raid.camelSpawned = true;
    }

    /**
     * put replaces any earlier entry for the same mob UUID.
     */
    private static void registerParticipant(Mob mob, TimerStyle style, boolean carriesTimer, RaidTheme theme, boolean isReplica, @Nullable UUID clonedPlayer) {
        PARTICIPANTS.put(mob.m_20148_(), new RaidParticipant(style, carriesTimer, theme, isReplica, clonedPlayer));
    }

    /**
     * Returns null when the level has no server. Otherwise it clones the target player if online
     * and not yet cloned, and else a random other player.
     */
    @Nullable
    private static Mob createTargetReplica(ServerLevel level, ActiveRaid raid) {
        if (level.m_7654_() == null) {
            return null;
        }
        PlayerList list = level.m_7654_().m_6846_();
        ServerPlayer target = list.m_11259_(raid.targetPlayer);
        // Set.add returns false for a UUID already in the set, which sends a target cloned before
        // to the random path.
        if (target != null && raid.clonedPlayers.add(target.m_20148_())) {
            return createReplicaMob(level, target.m_36316_(), target.m_20148_(), raid);
        }
        return createRandomReplica(level, raid, list);
    }

    @Nullable
    private static Mob maybeCreateAdditionalReplica(ServerLevel level, ActiveRaid raid) {
        if (level.m_7654_() == null) {
            return null;
        }
        if (level.f_46441_.m_188500_() > EXTRA_REPLICA_CHANCE) {
            return null;
        }
        PlayerList list = level.m_7654_().m_6846_();
        return createRandomReplica(level, raid, list);
    }

    @Nullable
    private static Mob createRandomReplica(ServerLevel level, ActiveRaid raid, PlayerList list) {
        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : list.m_11314_()) {
            if (!raid.clonedPlayers.contains(player.m_20148_())) {
                candidates.add(player);
            }
        }
        // Once every player has been cloned, a profile with a random UUID and the fixed name is
        // used, and no player UUID is recorded.
        if (candidates.isEmpty()) {
            // Fall back to a neutral doppelganger head if all players already had clones
            return createReplicaMob(level, new GameProfile(UUID.randomUUID(), "Intrus"), null, raid);
        }
        ServerPlayer randomPlayer = candidates.get(level.f_46441_.m_188503_(candidates.size()));
        raid.clonedPlayers.add(randomPlayer.m_20148_());
        return createReplicaMob(level, randomPlayer.m_36316_(), randomPlayer.m_20148_(), raid);
    }

    @Nullable
    private static Mob createReplicaMob(ServerLevel level, GameProfile profile, @Nullable UUID clonedPlayer, ActiveRaid raid) {
        Mob mob = (Mob) EntityType.f_20493_.m_20615_(level);
        if (mob == null) {
            return null;
        }
        mob.m_6593_(Component.m_237113_(profile.getName()));
        ItemStack head = createPlayerHead(profile);
        mob.m_8061_(EquipmentSlot.HEAD, head);
        mob.m_21409_(EquipmentSlot.HEAD, 0.0F);
        raid.lastReplicaSource = clonedPlayer;
        registerParticipant(mob, raid.timerStyle, false, raid.theme, true, clonedPlayer);
        return mob;
    }

    /**
     * Builds an f_42680_ stack whose "SkullOwner" tag holds the profile, written by NbtUtils into
     * a new CompoundTag.
     */
    private static ItemStack createPlayerHead(GameProfile profile) {
        ItemStack stack = new ItemStack(Items.f_42680_);
        CompoundTag skullOwner = NbtUtils.m_129230_(new CompoundTag(), profile);
        stack.m_41784_().m_128365_("SkullOwner", skullOwner);
        return stack;
    }

    private static void playVortexExitSound(ServerLevel level, Vec3 pos) {
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.VORTEX_GO.get(), SoundSource.BLOCKS, 3.0F, 1.0F);
    }

    /**
     * Mutable state of one raid, changed only on server ticks through updateRaids and
     * spawnNextMob.
     */
    private static class ActiveRaid {
        final ResourceKey<Level> dimension;
        /**
         * Stays null until the vortex spawns; updateRaids uses this to tell the announcement phase
         * from the spawning phase.
         */
        UUID vortexId;
        final Vec3 center;
        final Vec3 facing;
        final RaidTheme theme;
        final TimerStyle timerStyle;
        final int totalSpawns;
        final long vortexSpawnTick;
        final UUID targetPlayer;
        long nextSpawnTick;
        /**
         * -1 means cleanup has not been scheduled yet.
         */
        long cleanupTick = -1L;
        int spawnedCount = 0;
        boolean timerGiven = false;
        boolean camelSpawned = false;
        /**
         * Players already cloned in this raid, used to avoid duplicate replicas.
         */
        final Set<UUID> clonedPlayers = new HashSet<>();
        boolean replicaSpawned = false;
        boolean achievementGranted = false;
        /**
         * Source player of the latest replica, or null for a fallback clone.
         */
        UUID lastReplicaSource = null;

        ActiveRaid(ResourceKey<Level> dimension, Vec3 center, Vec3 facing, RaidTheme theme, TimerStyle timerStyle,
                   int totalSpawns, long vortexSpawnTick, UUID targetPlayer) {
            this.dimension = dimension;
            this.center = center;
            this.facing = facing;
            this.theme = theme;
            this.timerStyle = timerStyle;
            this.totalSpawns = totalSpawns;
            this.vortexSpawnTick = vortexSpawnTick;
            this.targetPlayer = targetPlayer;
            // The first mob is due 100 ticks after the planned vortex time; updateRaids may push
            // it later if the vortex opens late.
            this.nextSpawnTick = vortexSpawnTick + SPAWN_DELAY_MIN;
        }
    }

    /**
     * Each theme holds a hostile flag, a replica-only flag, a spawn-count range, a selection
     * weight and the entity types createMob chooses from.
     */
    public enum RaidTheme {
        /**
         * The short constructor gives hostile themes 1 to 10 spawns and weight 1.0.
         */
        SKELETON(true, false, EntityType.f_20524_, EntityType.f_20481_, EntityType.f_20497_),
        PIGLIN(true, false, EntityType.f_20511_, EntityType.f_20512_, EntityType.f_20531_),
        ZOMBIE(true, false, EntityType.f_20501_, EntityType.f_20458_, EntityType.f_20562_),
        CREEPER(true, false, 2, 5, 1.0D, EntityType.f_20558_),
        ENDERMAN(true, false, 1, 10, 1.0D, EntityType.f_20566_),
        /**
         * Weight 0.25 makes WARDEN four times rarer than a theme of weight 1.
         */
        WARDEN(true, false, 1, 1, 0.25D, EntityType.f_217015_),
        VILLAGER(false, false, 2, 5, 1.0D, EntityType.f_20492_),
        TRADER(false, false, 1, 2, 1.0D, EntityType.f_20494_),
        /**
         * No entity types and replicaOnly set, so it spawns only replicas and is left out of
         * random selection.
         */
        DOPPLEGANGER(true, true, 1, 1, 1.0D);

        private final EntityType<? extends Mob>[] variants;
        private final boolean hostile;
        private final boolean replicaOnly;
        private final int minSpawns;
        private final int maxSpawns;
        private final double weight;
        private static final RaidTheme[] NATURAL_THEMES;
        private static final double NATURAL_WEIGHT_SUM;

        static {
            // Static init runs after all constants exist. It collects the non-replica themes and
            // sums their weights: seven at 1.0 plus WARDEN's 0.25 gives 7.25.
            List<RaidTheme> filtered = new ArrayList<>();
            double sum = 0.0D;
            for (RaidTheme theme : values()) {
                if (theme.replicaOnly) {
                    continue;
                }
                filtered.add(theme);
                sum += theme.weight;
            }
            NATURAL_THEMES = filtered.toArray(new RaidTheme[0]);
            NATURAL_WEIGHT_SUM = sum;
        }

        @SafeVarargs
        RaidTheme(boolean hostile, boolean replicaOnly, EntityType<? extends Mob>... variants) {
            // MIN_MOBS is chosen either way, so only the maximum depends on hostility: 10 if
            // hostile, otherwise 2.
            this(hostile, replicaOnly, hostile ? MIN_MOBS : MIN_MOBS, hostile ? MAX_MOBS : 2, 1.0D, variants);
        }

        @SafeVarargs
        RaidTheme(boolean hostile, boolean replicaOnly, int minSpawns, int maxSpawns, double weight,
                  EntityType<? extends Mob>... variants) {
            this.variants = variants;
            this.hostile = hostile;
            this.replicaOnly = replicaOnly;
            this.minSpawns = minSpawns;
            this.maxSpawns = maxSpawns;
            this.weight = weight;
        }

        @Nullable
        public Mob createMob(ServerLevel level, RandomSource random) {
            if (replicaOnly || variants.length == 0) {
                return null;
            }
            EntityType<? extends Mob> type = variants[random.m_188503_(variants.length)];
            Mob mob = type.m_20615_(level);
            if (mob instanceof Villager villager) {
                villager.m_34375_(villager.m_7141_().m_35565_(VillagerProfession.f_35585_));
            }
            if (mob instanceof WanderingTrader trader) {
                trader.m_35891_(72000);
            }
            return mob;
        }

        /**
         * Weighted pick over NATURAL_THEMES. Example: a roll of 5.1 minus 1 five times leaves 0.1,
         * and minus WARDEN's 0.25 gives -0.15, so WARDEN is picked; its overall chance is
         * 0.25/7.25, about 3.4%.
         */
        public static RaidTheme random(RandomSource random) {
            // Select a theme using weighted random, excluding replica-only themes
            if (NATURAL_THEMES.length == 0) {
                return values()[0];
            }
            double totalWeight = NATURAL_WEIGHT_SUM <= 0.0D ? NATURAL_THEMES.length : NATURAL_WEIGHT_SUM;
            double roll = random.m_188500_() * totalWeight;
            for (RaidTheme theme : NATURAL_THEMES) {
                double w = theme.weight <= 0.0D ? 1.0D : theme.weight;
                roll -= w;
                if (roll <= 0.0D) {
                    return theme;
                }
            }
            // Reached only if rounding leaves the roll just above zero after the last theme.
            return NATURAL_THEMES[NATURAL_THEMES.length - 1];
        }

        public boolean isHostile() {
            return hostile;
        }

        public boolean replicaOnly() {
            return replicaOnly;
        }

        /**
         * Get theme by name (case-insensitive).
         */
        public static RaidTheme fromName(String name) {
            // Returns null when no theme matches.
            for (RaidTheme theme : values()) {
                if (theme.name().equalsIgnoreCase(name)) {
                    return theme;
                }
            }
            return null;
        }

        /**
         * Get all theme names as a lowercase array.
         */
        public static String[] names() {
            return Arrays.stream(values())
                    .map(theme -> theme.name().toLowerCase())
                    .toArray(String[]::new);
        }

        public int getMinSpawns() {
            return minSpawns;
        }

        public int getMaxSpawns() {
            return maxSpawns;
        }
    }

    /**
     * Each style carries four vortex flags plus suppliers for its normal, stuck and damaged timer
     * items: the stuck item is held by the first mob and the damaged item can be dropped.
     */
    public enum TimerStyle {
        ORIGINAL(false, false, false, false,
                ModItems.ORIGINAL_TIMER, ModItems.ORIGINAL_TIMER_STUCK, ModItems.ORIGINAL_TIMER_DAMAGED),
        CUSTOM(false, false, false, false,
                ModItems.CUSTOM_TIMER, ModItems.CUSTOM_TIMER_STUCK, ModItems.CUSTOM_TIMER_DAMAGED),
        LOGAN(true, false, false, false,
                ModItems.LOGAN_TIMER, ModItems.LOGAN_TIMER_STUCK, ModItems.LOGAN_TIMER_DAMAGED),
        EGYPTIAN(false, false, true, false,
                ModItems.EGYPTIAN_TIMER, ModItems.EGYPTIAN_TIMER_STUCK, ModItems.EGYPTIAN_TIMER_DAMAGED),
        EXODUS(false, true, false, false,
                ModItems.EXODUS_TIMER, ModItems.EXODUS_TIMER_STUCK, ModItems.EXODUS_TIMER_DAMAGED);

        final boolean isLogan;
        final boolean isExodus;
        final boolean isEgyptian;
        final boolean isProto;
        final Supplier<Item> normalItem;
        final Supplier<Item> stuckItem;
        final Supplier<Item> damagedItem;

        TimerStyle(boolean logan, boolean exodus, boolean egyptian, boolean proto,
                   Supplier<Item> normalItem, Supplier<Item> stuckItem, Supplier<Item> damagedItem) {
            this.isLogan = logan;
            this.isExodus = exodus;
            this.isEgyptian = egyptian;
            this.isProto = proto;
            this.normalItem = normalItem;
            this.stuckItem = stuckItem;
            this.damagedItem = damagedItem;
        }

        /**
         * Uniform pick, so each of the five styles has a 1 in 5 chance.
         */
        public static TimerStyle random(RandomSource random) {
            TimerStyle[] values = values();
            return values[random.m_188503_(values.length)];
        }

        /**
         * Get style by name (case-insensitive).
         */
        @Nullable
        public static TimerStyle fromName(String name) {
            for (TimerStyle style : values()) {
                if (style.name().equalsIgnoreCase(name)) {
                    return style;
                }
            }
            return null;
        }

        /**
         * Get all style names as a lowercase array.
         */
        public static String[] names() {
            return Arrays.stream(values())
                    .map(style -> style.name().toLowerCase())
                    .toArray(String[]::new);
        }
    }

    private record RaidParticipant(TimerStyle style, boolean carriesTimer, RaidTheme theme, boolean isReplica,
                                   @Nullable UUID clonedPlayer) {
        @Nullable
        @Override
        public UUID clonedPlayer() {
            return clonedPlayer;
        }
    }
}
