/*
 * Applies per-dimension rules to the server levels of the slidersmod namespace, driven entirely by
 * Forge events. A level tick pins or speeds up the time of day, forces weather, culls mobs whose
 * type is not on a dimension's allow-list, tops up per-player mob populations and slowly converts
 * surface blocks in one dimension. A player tick applies status effects or a wind push, and other
 * handlers adjust spawns, damage, experience, dropped ore items and mob targeting. Shared state
 * lives in the constant tables below, keyed by the dimension id's path, plus the per-level
 * DimState returned by DimState.get.
 */
package com.melvelio.slidersmod.dimension;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.portal.VortexImmersivePortalHelper;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slidersmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DimRules {
    /**
     * Types that onEntityJoin equips with player-attack goals, and only inside dlrowrevo.
     */
    private static final Set<EntityType<?>> DLROWREVO_PASSIVES = Set.of(
            EntityType.f_20557_,
            EntityType.f_20510_,
            EntityType.f_20520_,
            EntityType.f_20555_,
            EntityType.f_20457_
    );

    /**
     * Allow-lists keyed by dimension path only, so the namespace is not checked here. A missing
     * key means no restriction at all, while an empty set (badlands) forbids every mob type, both
     * at spawn time and in enforceExclusivePresence.
     */
    private static final Map<String, Set<EntityType<?>>> EXCLUSIVE_SPAWNS = Map.ofEntries(
            Map.entry("alternate1", Set.of(EntityType.f_20511_, EntityType.f_20512_)),
            Map.entry("iles_inverses", Set.of(EntityType.f_20492_, EntityType.f_20553_, EntityType.f_20505_, EntityType.f_20460_, EntityType.f_20494_)),
            Map.entry("mousson", Set.of(EntityType.f_20504_)),
            Map.entry("felina", Set.of(EntityType.f_20553_, EntityType.f_20505_)),
            Map.entry("eldoggo", Set.of(EntityType.f_20499_)),
            Map.entry("vendavel", Set.of(EntityType.f_20460_, EntityType.f_20528_)),
            Map.entry("necropole", Set.of(EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20481_)),
            Map.entry("twilight_world", Set.of(EntityType.f_20511_, EntityType.f_20512_, EntityType.f_20456_, EntityType.f_20482_)),
            Map.entry("skylands_world", Set.of(EntityType.f_20453_, EntityType.f_20551_, EntityType.f_20509_)),
            Map.entry("pillager_dimension", Set.of(EntityType.f_20513_)),
            Map.entry("badlands", Set.of())

    );

    // Multiplicateurs de drops de minerais par dimension
    private static final Map<String, Map<Block, Integer>> ORE_DROP_MULTIPLIERS = Map.ofEntries(
        Map.entry("alternate1", Map.of(
            Blocks.f_49995_, 4,
            Blocks.f_152467_, 4,
            Blocks.f_50089_, 4,
            Blocks.f_152474_, 4,
            Blocks.f_49996_, 4,
            Blocks.f_152468_, 4
        )),
        Map.entry("eclipse", Map.of(
            Blocks.f_49995_, 4,
            Blocks.f_152467_, 4,
            Blocks.f_50089_, 4,
            Blocks.f_152474_, 4,
            Blocks.f_49996_, 4,
            Blocks.f_152468_, 4
        )),
        Map.entry("sablier", Map.of(
            Blocks.f_49995_, 3,
            Blocks.f_152467_, 3,
            Blocks.f_50089_, 3,
            Blocks.f_152474_, 3,
            Blocks.f_49996_, 3,
            Blocks.f_152468_, 3
        )),
        Map.entry("necropole", Map.of(
            Blocks.f_49995_, 3,
            Blocks.f_152467_, 3,
            Blocks.f_50089_, 3,
            Blocks.f_152474_, 3,
            Blocks.f_49996_, 3,
            Blocks.f_152468_, 3
        ))
    );

    /**
     * Per-player population rule: desiredPerPlayer is the count wanted around each player, and
     * minBatch is the smallest number spawned once any deficit exists.
     */
    private record PopulationTarget(EntityType<? extends Mob> type, int desiredPerPlayer, int minBatch) {
    }

    /**
     * Consumed by applyPopulationTargets. dlrowrevo has targets here but no EXCLUSIVE_SPAWNS
     * entry, so its other mobs are never culled.
     */
    private static final Map<String, List<PopulationTarget>> POPULATION_TARGETS = Map.ofEntries(
            Map.entry("alternate1", List.of(
                    new PopulationTarget(EntityType.f_20511_, 12, 6),
                    new PopulationTarget(EntityType.f_20512_, 4, 2)
            )),
            Map.entry("iles_inverses", List.of(
                    new PopulationTarget(EntityType.f_20492_, 8, 4),
                    new PopulationTarget(EntityType.f_20553_, 10, 5),
                    new PopulationTarget(EntityType.f_20460_, 4, 2)
            )),
            Map.entry("mousson", List.of(
                    new PopulationTarget(EntityType.f_20504_, 14, 6)
            )),
            Map.entry("felina", List.of(
                    new PopulationTarget(EntityType.f_20553_, 14, 6)
            )),
            Map.entry("eldoggo", List.of(
                    new PopulationTarget(EntityType.f_20499_, 14, 6)
            )),
            Map.entry("vendavel", List.of(
                    new PopulationTarget(EntityType.f_20460_, 4, 2),
                    new PopulationTarget(EntityType.f_20528_, 6, 3)
            )),
            Map.entry("necropole", List.of(
                    new PopulationTarget(EntityType.f_20501_, 10, 5),
                    new PopulationTarget(EntityType.f_20524_, 10, 5),
                    new PopulationTarget(EntityType.f_20481_, 6, 3)
            )),
            Map.entry("twilight_world", List.of(
                    new PopulationTarget(EntityType.f_20511_, 10, 4),
                    new PopulationTarget(EntityType.f_20512_, 4, 2),
                    new PopulationTarget(EntityType.f_20456_, 6, 3)
            )),
            Map.entry("skylands_world", List.of(
                    new PopulationTarget(EntityType.f_20453_, 6, 3),
                    new PopulationTarget(EntityType.f_20551_, 8, 4),
                    new PopulationTarget(EntityType.f_20509_, 6, 3)
            )),
            Map.entry("pillager_dimension", List.of(
                    new PopulationTarget(EntityType.f_20513_, 10, 5)
            )),
            Map.entry("dlrowrevo", List.of(
                    new PopulationTarget(EntityType.f_20557_, 6, 3),
                    new PopulationTarget(EntityType.f_20510_, 6, 3),
                    new PopulationTarget(EntityType.f_20520_, 6, 3),
                    new PopulationTarget(EntityType.f_20555_, 8, 4)
            ))
    );

    /**
     * Added to sablier's own day-time counter each tick, replacing the normal advance of 1. A
     * 24000-tick day therefore passes in 2400 ticks, about two minutes at 20 ticks per second.
     */
    private static final int SABLIER_DAY_INCREMENT = 10;
    /**
     * Spawn offsets are drawn from -72 to 72 on each axis around the player.
     */
    private static final int POPULATION_RADIUS = 72;
    /**
     * Offsets where both axes are under 10 are rejected, which leaves a 19 by 19 block square
     * around the player free of spawns.
     */
    private static final int POPULATION_MIN_DISTANCE = 10;
    /**
     * Attempt budget per needed mob: needing 6 mobs allows up to 36 tries.
     */
    private static final int POPULATION_MAX_ATTEMPTS = 6;
    /**
     * Read once when the class loads, so a change in the loaded mod list needs a restart to take
     * effect.
     */
    public static final boolean PD_GAMERULES_LOADED = ModList.get().isLoaded("pdgamerules");
    /**
     * Entity tag marking an item entity whose stack was already handled by onItemEntitySpawn.
     */
    private static final String ORE_DROP_HANDLED_TAG = "slidersmod_ore_drop_handled";

    /**
     * Compares the full id, namespace included, unlike the map lookups below, which use only the
     * path.
     */
    private static boolean inDim(ServerLevel sl, String id) {
        return sl.m_46472_().m_135782_().equals(new ResourceLocation("slidersmod", id));
    }

        @SubscribeEvent
        public static void onLevelTick(TickEvent.LevelTickEvent e) {
                // Only the END phase on the server side is handled, so each rule runs once per
                // server tick.
                if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel sl)) return;

        DimState st = DimState.get(sl);
        long now = sl.m_46467_();

        // ALTERNATE1 — ancre ~ minuit
        if (inDim(sl, "alternate1")) {
            // Weather call with a 600000-tick duration. Repeating it every tick keeps its timer
            // from running out.
            sl.m_8606_(0, 600_000, true, true);
            long tod = sl.m_46468_();
            // Rounds down to the start of the current 24000-tick day and pins the time at offset
            // 18000. For example, tod 30500 gives dayStart 24000 and target 42000. If tod is
            // 20000, the time is set back to 18000, so the clock stays fixed instead of advancing.
            long dayStart = tod - (tod % 24000L);
            long target = dayStart + 18000L; // midnight
            // Writing only when the value differs avoids a set call on ticks where the time is
            // already pinned.
            if (tod != target) {
                sl.m_8615_(target);
            }
        }

        // MOUSSON — forte pluie
        if (inDim(sl, "mousson")) {
            sl.m_8606_(0, 600_000, true, true);
            sl.m_46734_(1.0f);
            sl.m_46707_(1.0f);
        }

        // ECLIPSE — ancre 'nuit' permanente
        if (inDim(sl, "eclipse")) {
            long tod = sl.m_46468_();
            long dayStart = tod - (tod % 24000L);
            long target = dayStart + 18000L; // midnight
            if (tod != target) {
                sl.m_8615_(target);
            }
        }

        // TWILIGHT_WORLD — ancre 'nuit' permanente
        if (inDim(sl, "twilight_world")) {
            long tod = sl.m_46468_();
            long dayStart = tod - (tod % 24000L);
            long target = dayStart + 18000L; // midnight
            if (tod != target) {
                sl.m_8615_(target);
            }
        }

        // FROZEN_WORLD — précipitations permanentes sans orage
        if (inDim(sl, "frozen_world")) {
            // Same weather hold as mousson, but the second level is set to 0, so there is
            // precipitation without thunder.
            sl.m_8606_(0, 600_000, true, true);
            sl.m_46734_(1.0f);
            sl.m_46707_(0.0f);
        }

        // SABLIER — jour rapide + bursts de vitesse/hâte
        if (inDim(sl, "sablier")) {
            // With pdgamerules, where rules are per dimension, both rules are checked every tick
            // and forced back, so a manual gamerule change lasts only until the next tick. Without
            // it they are the whole server's and are left alone.
            if (PD_GAMERULES_LOADED) {
                // Each rule is read, then written only if it differs, so a steady state costs no
                // writes.
                GameRules.BooleanValue daylight = sl.m_46469_().m_46170_(GameRules.f_46140_);
                if (!daylight.m_46223_()) {
                    daylight.m_46246_(true, sl.m_7654_());
                }
                GameRules.IntegerValue daySpeed = sl.m_46469_().m_46170_(GameRules.f_46143_);
                if (daySpeed.m_46288_() != 30) {
                    daySpeed.m_151489_(30, sl.m_7654_());
                }
                tryEnableIndependentDayTime(sl);
            }

            // A negative value acts as the unset marker: the counter is seeded once from the
            // current day time and then owned by DimState from then on.
            if (st.sablierDayTime < 0L) {
                st.sablierDayTime = sl.m_46468_();
            }
            // The time is set from the stored counter every tick rather than from the level's own
            // clock, so sablier's pace depends only on this increment.
            st.sablierDayTime += SABLIER_DAY_INCREMENT;
            sl.m_8615_(st.sablierDayTime);

            // Toggles the burst flag on a timer: a burst lasts 900 ticks and a pause 1800, so
            // bursts cover one third of the time. Both branches call m_77762_ on the state, so it
            // runs every tick whether or not the flag changed.
            if (now >= st.nextEvent) {
                st.sablierBurst = !st.sablierBurst;
                st.nextEvent = now + (st.sablierBurst ? 900 : 1800);
                st.m_77762_();
            } else {
                st.m_77762_();
            }
        }

        // Culling runs before the top-up, so mobs spawned this tick are already of allowed types
        // when the next tick culls again.
        enforceExclusivePresence(sl);
        applyPopulationTargets(sl);

        if (inDim(sl, "twilight_world")) {
            applyTwilightCorruption(sl);
        }

        // Nettoyage périodique des portails orphelins
        if (!sl.m_6907_().isEmpty() && now % 40 == 0) {
            VortexImmersivePortalHelper.cleanupOrphanedPortals(sl, 48.0, 2.5);
        }

        // Runs on top of the unconditional call above, so on ticks divisible by 40 the population
        // targets are checked twice.
        if (now % 40 == 0) {
            applyPopulationTargets(sl);
        }
    }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Skipped on client-side levels, which makes the cast to ServerLevel on the next line
        // hold.
        if (e.phase != TickEvent.Phase.END || e.player.m_9236_().m_5776_()) return;
        ServerLevel sl = (ServerLevel) e.player.m_9236_();
        DimState st = DimState.get(sl);

        // ECLIPSE: obscurité + vision nocturne
        if (inDim(sl, "eclipse")) {
            // Effects are reapplied every tick with durations longer than one tick, so they never
            // expire while the player stays. The last two arguments mark them as ambient and hide
            // their particles.
            e.player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, true, false));
            e.player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 220, 0, true, false));
        }

        // VENDAVEL: vent latéral léger
        if (inDim(sl, "vendavel")) {
            // The angle completes one turn every 6000 ticks. For example, at tick 1500 of the
            // cycle the angle is π/2, giving dx 0 and dz 0.15. The push is applied every tick with
            // a steady upward 0.03.
            double a = (sl.m_46467_() % 6000) / 6000.0 * Math.PI * 2.0;
            double dx = Math.cos(a) * 0.15;
            double dz = Math.sin(a) * 0.15;
            e.player.m_5997_(dx, 0.03, dz);
        }

        if (inDim(sl, "sablier")) {
            // The burst flag is toggled by onLevelTick. Amplifier 1 means level II, and 120-tick
            // durations refreshed every tick outlast each burst by up to 6 seconds.
            if (st.sablierBurst) {
                // HÂTE II + VITESSE II (~6s) lors d'un burst
                e.player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 120, 1, true, false));
                e.player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 120, 1, true, false));
            }
        }

        // SOMMETS_AURORE : ralentissement en altitude dans l'obscurité
        if (inDim(sl, "sommets_aurore")) {
            // Applies only above Y 150 where the light value at the player's block is below 11.
            if (e.player.m_20186_() > 150.0 && sl.m_46803_(e.player.m_20183_()) < 11) {
                e.player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, true, false));
            }
        }

        // SKYLANDS_WORLD : boost de saut permanent
        if (inDim(sl, "skylands_world")) {
            // Amplifier 5 is level VI, renewed every tick.
            e.player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 5, true, false));
        }
    }

        @SubscribeEvent
        public static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck e) {
            // Only server levels are checked; the event's result is left untouched elsewhere.
            if (!(e.getLevel() instanceof ServerLevel sl)) return;

            EntityType<?> type = e.getEntityType();
            if (!isEntityAllowed(sl, type)) {
                // A DENY result stops this placement; allowed types keep whatever result other
                // handlers set.
                e.setResult(Event.Result.DENY);
            }
        }

        @SubscribeEvent
        public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn e) {
            if (!(e.getLevel() instanceof ServerLevel sl)) return;

            // Second gate for spawns that skip the placement check. A cancelled spawn in eldoggo
            // or felina is swapped for a wolf or cat at the same coordinates.
            if (!isEntityAllowed(sl, e.getEntity().m_6095_())) {
                e.setSpawnCancelled(true);
                // The replacements are of the only types allowed in those two dimensions, so the
                // cull never removes them.
                spawnReplacementIfNeeded(sl, e.getX(), e.getY(), e.getZ());
            }
        }

        @SubscribeEvent
        public static void onWolfHurt(LivingHurtEvent e) {
            if (!(e.getEntity().m_9236_() instanceof ServerLevel sl)) return;
            if (!inDim(sl, "eldoggo")) return;

            // The hurt wolf is inside its own box, so it gets the effects too. Every wolf within
            // 32 blocks, whatever its owner, gets both effects for 200 ticks.
            if (!(e.getEntity() instanceof Wolf)) return;

            // Quand un loup reçoit des dégâts, renforcer les loups proches
            for (Wolf w : sl.m_45976_(Wolf.class, e.getEntity().m_20191_().m_82400_(32.0))) {
                w.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 0, true, false));
                w.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0, true, false));
            }
    }

        @SubscribeEvent
        public static void onSkylandsFallDamage(LivingHurtEvent e) {
            if (!(e.getEntity().m_9236_() instanceof ServerLevel sl)) return;
            if (!(e.getEntity() instanceof Player)) return;
            // The source is compared by identity with the level's shared instance from m_268989_,
            // so an equal but separate source object would not be cancelled.
            if (!inDim(sl, "skylands_world")) return;

            // Annuler les dégâts de chute dans Skylands
            if (e.getSource() == e.getEntity().m_269291_().m_268989_()) {
                e.setCanceled(true);
            }
    }

            @SubscribeEvent
            public static void onDimensionXpMultiplier(LivingExperienceDropEvent e) {
                if (!(e.getEntity().m_9236_() instanceof ServerLevel sl)) return;
            
                // Multipliers apply to any living entity's experience drop in these dimensions.
                // For example, 7 experience in sablier becomes 35.
                String dimId = sl.m_46472_().m_135782_().m_135815_();
            
                // Multiplicateurs d'XP par dimension
                if (dimId.equals("sablier") || dimId.equals("eclipse")) {
                    e.setDroppedExperience(e.getDroppedExperience() * 5);
                } else if (dimId.equals("skylands_world")) {
                    e.setDroppedExperience(e.getDroppedExperience() * 4);
                } else if (dimId.equals("pillager_dimension")) {
                    e.setDroppedExperience(e.getDroppedExperience() * 3);
                }
    }

    private static boolean isEntityAllowed(ServerLevel sl, EntityType<?> type) {
        // No key means every type is allowed; an empty set means none are.
        Set<EntityType<?>> allowed = EXCLUSIVE_SPAWNS.get(sl.m_46472_().m_135782_().m_135815_());
        if (allowed == null) return true;
        if (allowed.isEmpty()) return false;
        return allowed.contains(type);
    }

    private static void spawnReplacementIfNeeded(ServerLevel sl, double x, double y, double z) {
        String dimId = sl.m_46472_().m_135782_().m_135815_();
        // Only two dimensions get replacements; in the others, a denied spawn simply disappears.
        if ("eldoggo".equals(dimId)) {
            spawnWolf(sl, x, y, z);
        } else if ("felina".equals(dimId)) {
            spawnFeline(sl, x, y, z);
        }
    }

    private static void spawnWolf(ServerLevel sl, double x, double y, double z) {
        // Places a new wolf at the given point with a random yaw and adds it to the level; if
        // m_20615_ returns null, nothing is spawned.
        Wolf wolf = EntityType.f_20499_.m_20615_(sl);
        if (wolf != null) {
            RandomSource rand = sl.m_213780_();
            wolf.m_7678_(x, y, z, rand.m_188501_() * 360.0f, 0.0f);
            wolf.m_21530_();
            sl.m_7967_(wolf);
        }
    }

    private static void spawnFeline(ServerLevel sl, double x, double y, double z) {
        // Same steps as spawnWolf, using the cat type.
        Cat cat = EntityType.f_20553_.m_20615_(sl);
        if (cat != null) {
            RandomSource rand = sl.m_213780_();
            cat.m_7678_(x, y, z, rand.m_188501_() * 360.0f, 0.0f);
            cat.m_21530_();
            sl.m_7967_(cat);
        }
    }

    private static void enforceExclusivePresence(ServerLevel sl) {
        Set<EntityType<?>> allowed = EXCLUSIVE_SPAWNS.get(sl.m_46472_().m_135782_().m_135815_());
        // Returning early for dimensions without a list keeps the cull from touching those worlds.
        if (allowed == null) return;
        if (sl.m_6907_().isEmpty()) return;

        for (Player player : sl.m_6907_()) {
            AABB area = new AABB(player.m_20183_()).m_82400_(96.0);
            List<Mob> mobs = sl.m_45976_(Mob.class, area);
            for (Mob mob : mobs) {
                // Any mob in a 96-block box around any player whose type is not listed is
                // discarded, passive or hostile alike. With an empty set, every mob is discarded.
                if (!allowed.isEmpty() && allowed.contains(mob.m_6095_())) continue;
                mob.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    private static void applyPopulationTargets(ServerLevel sl) {
        List<PopulationTarget> targets = POPULATION_TARGETS.get(sl.m_46472_().m_135782_().m_135815_());
        // Targets apply only in dimensions listed in POPULATION_TARGETS and only while players are
        // present.
        if (targets == null || sl.m_6907_().isEmpty()) return;

        for (PopulationTarget target : targets) {
            enforcePopulation(sl, target.type(), target.desiredPerPlayer(), target.minBatch());
        }
    }

    private static void enforcePopulation(ServerLevel sl, EntityType<? extends Mob> allowedType, int desiredPerPlayer, int minSpawnBatch) {
        if (sl.m_6907_().isEmpty()) return;

        RandomSource random = sl.m_213780_();

        for (Player player : sl.m_6907_()) {
            BlockPos playerPos = player.m_20183_();
            // Counting uses a box grown by 96 blocks, which is wider than the 72-block spawn
            // range. Mobs spawned for one player count toward any nearby player handled later in
            // the same loop.
            AABB area = new AABB(playerPos).m_82400_(96.0);
            List<Mob> mobs = sl.m_45976_(Mob.class, area);

            int current = 0;
            for (Mob mob : mobs) {
                if (mob.m_6095_() == allowedType) current++;
            }

            if (current >= desiredPerPlayer) continue;

            int deficit = desiredPerPlayer - current;
            // Once below target, at least minSpawnBatch mobs are added, which can overshoot. For
            // example, desired 12, current 9 and batch 6 give a deficit of 3 and needed 6, ending
            // at up to 15.
            int needed = Math.max(minSpawnBatch, deficit);

            int spawned = 0;
            int attempts = 0;

            // The loop stops after reaching the needed count or using up needed × 6 attempts.
            // Failed columns and null creations still use up attempts.
            while (spawned < needed && attempts < needed * POPULATION_MAX_ATTEMPTS) {
                attempts++;

                // nextInt(145) - 72 gives an offset from -72 to 72 inclusive.
                int offsetX = random.m_188503_(POPULATION_RADIUS * 2 + 1) - POPULATION_RADIUS;
                int offsetZ = random.m_188503_(POPULATION_RADIUS * 2 + 1) - POPULATION_RADIUS;

                if (Math.abs(offsetX) < POPULATION_MIN_DISTANCE && Math.abs(offsetZ) < POPULATION_MIN_DISTANCE) {
                    continue; // évite de poper directement sous le joueur
                }

                int worldX = playerPos.m_123341_() + offsetX;
                int worldZ = playerPos.m_123343_() + offsetZ;

                BlockPos spawnPos = findSpawnSurface(sl, worldX, worldZ);
                // Columns without a usable surface are skipped, which also covers columns that are
                // not loaded.
                if (spawnPos == null) continue;

                Mob mob = allowedType.m_20615_(sl);
                if (mob == null) continue;

                mob.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, random.m_188501_() * 360.0f, 0.0f);
                mob.m_21530_();
                sl.m_7967_(mob);
                spawned++;
            }
        }
    }

    private static BlockPos findSpawnSurface(ServerLevel sl, int x, int z) {
        // The heightmap height is the first Y above the topmost motion-blocking block, ignoring
        // leaves. A height at or below the minimum build height means an empty column.
        int topY = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (topY <= sl.m_141937_()) return null;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, topY, z);

        // Steps down through blocks for which m_60795_ holds until a solid one or the bottom limit
        // is reached.
        while (pos.m_123342_() > sl.m_141937_() && sl.m_8055_(pos).m_60795_()) {
            pos.m_122173_(Direction.DOWN);
        }

        // Candidate position is the block above the found one. It must be loaded and itself pass
        // m_60795_, or the column is rejected.
        BlockPos spawnPos = pos.m_7494_();
        if (!sl.m_46749_(spawnPos)) return null;
        if (!sl.m_8055_(spawnPos).m_60795_()) return null;

        // The block underneath must pass m_280296_ and have a sturdy upward face, so mobs are not
        // placed on partial blocks.
        BlockState supportState = sl.m_8055_(spawnPos.m_7495_());
        if (!supportState.m_280296_() || !supportState.m_60783_(sl, spawnPos.m_7495_(), Direction.UP)) return null;

        return spawnPos.m_7949_();
    }

    private static void applyTwilightCorruption(ServerLevel sl) {
        if (sl.m_6907_().isEmpty()) return;

        long time = sl.m_46467_();
        // Runs once every 200 ticks, that is every 10 seconds at 20 ticks per second.
        if (time % 200 != 0) return; // une corruption par joueur toutes les 10 secondes

        RandomSource random = sl.m_213780_();

        for (Player player : sl.m_6907_()) {
            int attempts = 1;
            for (int i = 0; i < attempts; i++) {
                // Picks one column per player with offsets from -32 to 32.
                int offsetX = random.m_188503_(65) - 32;
                int offsetZ = random.m_188503_(65) - 32;
                int worldX = player.m_20183_().m_123341_() + offsetX;
                int worldZ = player.m_20183_().m_123343_() + offsetZ;

                // One below the heightmap height is the topmost motion-blocking block itself, so
                // the conversion targets the exposed surface.
                int topY = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ) - 1;
                if (topY <= sl.m_141937_()) continue;

                BlockPos target = new BlockPos(worldX, topY, worldZ);
                BlockState current = sl.m_8055_(target);

                // Blocks outside the isOverworldSurface list are left alone, so repeated passes
                // never overwrite already converted blocks.
                if (!isOverworldSurface(current)) continue;

                // Flag 2 sends the change to clients without notifying neighbouring blocks.
                sl.m_7731_(target, Blocks.f_50134_.m_49966_(), 2);

                BlockPos above = target.m_7494_();
                // In one of four cases, when the space above is free, one of two plant blocks is
                // placed with equal odds.
                if (random.m_188501_() < 0.25f && sl.m_8055_(above).m_60795_()) {
                    BlockState plant = random.m_188499_()
                            ? Blocks.f_50654_.m_49966_()
                            : Blocks.f_50691_.m_49966_();
                    sl.m_7731_(above, plant, 2);
                }
            }
        }
    }

    private static boolean isOverworldSurface(BlockState state) {
        Block block = state.m_60734_();
        return block == Blocks.f_50440_
                || block == Blocks.f_50493_
                || block == Blocks.f_50546_
                || block == Blocks.f_50599_
                || block == Blocks.f_50069_
                || block == Blocks.f_49994_
                || block == Blocks.f_49992_
                || block == Blocks.f_49993_
                || block == Blocks.f_50195_;
    }

    private static void tryEnableIndependentDayTime(ServerLevel level) {
        try {
            // The pdgamerules type is looked up by name at each call, so this mod has no
            // compile-time dependency on it. The method is invoked only when the level data
            // implements that type.
            Class<?> derived = Class.forName("snownee.pdgamerules.duck.PDDerivedLevelData");
            Object levelData = level.m_6106_();
            if (derived.isInstance(levelData)) {
                Method method = derived.getMethod("pdgamerules$setIndependentDayTime", boolean.class);
                method.invoke(levelData, true);
            }
        } catch (Exception ex) {
            SlidersMod.LOGGER.debug("PDGameRules not available for independent day time.", ex);
        }
    }

    /**
     * Gère les modificateurs de drops de minerais.
     */
    @SubscribeEvent
    public static void onItemEntitySpawn(EntityJoinLevelEvent event) {
        // Any exception in this handler is swallowed, so a failure leaves the item as it was.
        try {
            if (!(event.getLevel() instanceof ServerLevel sl)) return;
            if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
            // The tag is added before any dimension check, so each item entity is considered once,
            // the first time it joins. Items that first appear elsewhere are not multiplied later
            // when they arrive in these dimensions.
            if (itemEntity.m_19880_().contains(ORE_DROP_HANDLED_TAG)) return;
            itemEntity.m_20049_(ORE_DROP_HANDLED_TAG);

            String dimId = sl.m_46472_().m_135782_().m_135815_();
            ItemStack stack = itemEntity.m_32055_();
            // Empty stacks are skipped, since multiplying a count of zero does nothing.
            if (stack == null || stack.m_41619_()) return;

            // Vérifier si cette dimension a des modificateurs de drops
            Map<Block, Integer> multipliers = ORE_DROP_MULTIPLIERS.get(dimId);
            // Dimensions missing from ORE_DROP_MULTIPLIERS leave items untouched.
            if (multipliers == null || multipliers.isEmpty()) return;

            // Vérifier si l'item correspond à un minerai modifié
            for (Map.Entry<Block, Integer> entry : multipliers.entrySet()) {
                Block ore = entry.getKey();
                int multiplier = entry.getValue();

                // Several ore blocks map to the same item, and every block within a dimension
                // shares one multiplier, so the entry that happens to match first gives the same
                // result. The count is capped at the item's max stack size: 1 item becomes 4 at
                // ×4, and 20 items would give 80, capped at 64.
                if (isFromOreBlock(ore, stack)) {
                    // Appliquer le multiplicateur (cap à la taille max du stack)
                    int newCount = Math.min(stack.m_41741_(), stack.m_41613_() * multiplier);
                    stack.m_41764_(newCount);
                    return;
                }
            }
        } catch (Exception e) {
            // Ignorer toute erreur
        }
    }

    /**
     * Items thrown by a player keep their count when they join the level.
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        event.getEntity().m_20049_(ORE_DROP_HANDLED_TAG);
    }

    /**
     * Vérifie si un item correspond au drop d'un bloc minerai.
     */
    private static boolean isFromOreBlock(Block ore, ItemStack stack) {
        // Each pair of ore blocks maps to one item; any block outside these pairs yields false.
        if (ore == Blocks.f_49996_ || ore == Blocks.f_152468_) {
            return stack.m_41720_() == Items.f_151050_;
        }
        if (ore == Blocks.f_49995_ || ore == Blocks.f_152467_) {
            return stack.m_41720_() == Items.f_151053_;
        }
        if (ore == Blocks.f_50089_ || ore == Blocks.f_152474_) {
            return stack.m_41720_() == Items.f_42415_;
        }
        if (ore == Blocks.f_49997_ || ore == Blocks.f_152469_) {
            return stack.m_41720_() == Items.f_42413_;
        }
        return false;
    }

    /**
     * Dans la dimension dlrowrevo, les mobs passifs peuvent attaquer les joueurs.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Every Mob joining a dlrowrevo level is checked here, including reloads of existing mobs.
        if (!(event.getEntity() instanceof Mob mob)) return;

        if (!isDlrowrevo(sl)) return;

        // Pour les mobs passifs dans dlrowrevo, ajouter un goal pour attaquer les joueurs
        if (DLROWREVO_PASSIVES.contains(mob.m_6095_())) {
            // Only PathfinderMob instances can take the goal, since it needs their navigation. The
            // target goal at priority 1 picks a player, and the attack goal at priority 2 acts on
            // that target.
            if (mob instanceof PathfinderMob pathMob) {
                // Ajouter un goal d'attaque aux joueurs
                pathMob.f_21345_.m_25352_(2, new PassiveAttackGoal(pathMob, 1.2, 2.0f));
                // Cibler les joueurs
                pathMob.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(pathMob, Player.class, true));
            }
        }
    }

    /**
     * Annule la cible des monstres hostiles si ils ciblent un joueur dans dlrowrevo.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (event.getNewTarget() == null) return;

        if (!(mob.m_9236_() instanceof ServerLevel sl)) return;
        // Hostile monsters lose any player target here, while the passives from
        // DLROWREVO_PASSIVES, which are not Monsters, keep theirs. Clearing the target after
        // cancelling keeps an earlier player target from lingering.
        if (!isDlrowrevo(sl)) return;

        // Si c'est un monstre hostile et qu'il cible un joueur, annuler
        if (mob instanceof Monster && event.getNewTarget() instanceof Player) {
            event.setCanceled(true);
            mob.m_6710_(null);
        }
    }

    private static boolean isDlrowrevo(ServerLevel sl) {
        return sl.m_46472_().m_135782_().equals(new ResourceLocation("slidersmod", "dlrowrevo"));
    }

    /**
     * Goal pour que les mobs passifs attaquent les joueurs dans dlrowrevo.
     */
    private static class PassiveAttackGoal extends Goal {
        private final PathfinderMob mob;
        private final double speed;
        private final float damage;
        private int attackCooldown;

        public PassiveAttackGoal(PathfinderMob mob, double speed, float damage) {
            this.mob = mob;
            this.speed = speed;
            this.damage = damage;
            // Claims the MOVE and LOOK flags, so goals using either flag cannot run alongside it.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Runs only while a living target is set, which makes continuing and starting use the
            // same condition.
            return mob.m_5448_() != null && mob.m_5448_().m_6084_();
        }

        @Override
        public boolean m_8045_() {
            return this.m_8036_();
        }

        @Override
        public void m_8041_() {
            // On stop, navigation and the target are cleared, so the mob must reacquire a target
            // through its target goal.
            this.mob.m_21573_().m_26573_();
            this.mob.m_6710_(null);
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null) return;

            // Regarder la cible
            this.mob.m_21563_().m_24960_(target, 30.0f, 30.0f);

            // Se rapprocher
            this.mob.m_21573_().m_5624_(target, this.speed);

            // Attaquer si proche
            double distSq = (double) (this.mob.m_20205_() * 2.0f) * (this.mob.m_20205_() * 2.0f) + target.m_20205_();
            // The squared reach is (mob's m_20205_ × 2)² plus the target's m_20205_. For example,
            // values of 0.9 and 0.6 give 3.24 + 0.6 = 3.84, about 1.96 blocks. Setting the
            // cooldown to 20 and decrementing on the same tick spaces hits exactly 20 ticks apart.
            if (this.mob.m_20280_(target) <= distSq && this.attackCooldown <= 0) {
                target.m_6469_(this.mob.m_269291_().m_269333_(this.mob), this.damage);
                this.attackCooldown = 20; // Attendre 1 seconde entre les attaques
            }

            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
        }
    }

        @SubscribeEvent
        public static void onPlayerDamage(LivingHurtEvent event) {
            // Dans certaines dimensions, les joueurs prennent plus de dégâts
            if (!(event.getEntity() instanceof Player player)) return;
            // Only players on server levels are affected.
            if (!(player.m_9236_() instanceof ServerLevel sl)) return;

            String dimPath = sl.m_46472_().m_135782_().m_135815_();

            // twilight_world, necropole, eclipse, alternate1 = dégâts augmentés
            if (dimPath.equals("eclipse") || dimPath.equals("alternate1") || dimPath.equals("twilight_world") || dimPath.equals("necropole")) {
                // The amount is doubled at this point. Any other handler that changes the amount
                // in the same event changes the final result depending on which runs first.
                event.setAmount(event.getAmount() * 2.0f);
            }
        }
}
