/*
 * Grants mod advancements to server players and keeps the per-player counters that decide when to
 * grant them, all held in the player's getPersistentData() tag under keys starting with
 * slidersmod_. Every trigger and tracker ends in grantAchievement, which looks the advancement up
 * in the slidersmod namespace and awards the criteria its progress lists. Counter methods grant
 * only on the call that brings a value to its threshold. The reset methods restart a counter so it
 * can climb again.
 */
package com.melvelio.slidersmod.advancements;

import com.melvelio.slidersmod.SlidersMod;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public class AchievementManager {
    
    public static void grantAchievement(ServerPlayer player, String achievementPath, String criterionId) {
        // criterionId est ignoré : tous les critères restants sont accordés
        grantAchievement(player, achievementPath);
    }
    
    /**
     * Each step can stop the grant without effect: a null player, f_46443_ set on m_9236_(), a
     * null server, a null path, or an id with no matching advancement, which is also logged as a
     * warning.
     */
    public static void grantAchievement(ServerPlayer player, String achievementPath) {
        if (player == null || player.m_9236_().f_46443_) return;
        
        try {
            MinecraftServer server = player.m_20194_();
            if (server == null) return;
            
            if (achievementPath == null) return;
            
            // The path is always placed in the slidersmod namespace, so "tier_1_sliding_time"
            // resolves to slidersmod:tier_1_sliding_time.
            ResourceLocation advancementId = ResourceLocation.fromNamespaceAndPath("slidersmod", achievementPath);
            Advancement advancement = server.m_129889_().m_136041_(advancementId);
            
            if (advancement == null) {
                SlidersMod.LOGGER.warn("Achievement not found: {}", advancementId);
                return;
            }
            
            PlayerAdvancements advancementManager = player.m_8960_();
            AdvancementProgress progress = advancementManager.m_135996_(advancement);
            
            // Nothing is awarded once m_8193_() is true on the progress; otherwise each criterion
            // name from m_8219_() is passed to m_135988_ in turn.
            if (!progress.m_8193_()) {
                var criteria = progress.m_8219_();
                for (String criterion : criteria) {
                    advancementManager.m_135988_(advancement, criterion);
                }
            }
        } catch (Exception e) {
            // Any Exception from the lookup or the award is logged with its stack trace and kept
            // from reaching the caller.
            SlidersMod.LOGGER.error("Error granting achievement to player: {}", e.getMessage(), e);
        }
    }
    
    // === MÉTHODES POUR CHAQUE ACHIEVEMENT ===
    
    public static void trigger69SecondTimer(ServerPlayer player) {
        grantAchievement(player, "tier_2_lenny_face", "lenny");
    }
    
    public static void triggerFirstSlide(ServerPlayer player) {
        // The boolean flag limits this to one grant attempt per persistent-data tag: the first
        // call sets it, and later calls return at this check.
        if (player.getPersistentData().m_128471_("slidersmod_first_slide_done")) return;
        player.getPersistentData().m_128379_("slidersmod_first_slide_done", true);
        grantAchievement(player, "tier_1_sliding_time", "first_slide");
    }
    
    public static void triggerGoodLuckWithThat(ServerPlayer player) {
        grantAchievement(player, "tier_3_good_luck", "over_hour");
    }
    
    public static void triggerMrPatience(ServerPlayer player) {
        grantAchievement(player, "tier_3_mr_patience", "over_day");
    }
    
    public static void addChipCollected(ServerPlayer player) {
        if (player.m_9236_().f_46443_) return;
        
        int currentChips = player.getPersistentData().m_128451_("slidersmod_chips_collected");
        currentChips++;
        player.getPersistentData().m_128405_("slidersmod_chips_collected", currentChips);
        
        // Each call adds exactly one, and the grants test exact values, so the call going from 9
        // to 10 grants the first and only the call reaching 100 grants the second.
        if (currentChips == 10) {
            grantAchievement(player, "tier_3_collectionneur", "chips_collected");
        }
        
        if (currentChips == 100) {
            grantAchievement(player, "hidden_collector_crazy", "crazy_collector");
        }
    }
    
    public static void trackDimensionVisit(ServerPlayer player, String dimensionKey) {
        if (player == null || player.m_9236_().f_46443_) return;
        
        // Dimension keys are held as StringTag entries; the linear scan below looks for an equal
        // string so a key already present is not added twice.
        ListTag visitedDims = player.getPersistentData().m_128437_("slidersmod_visited_dimensions", 8);
        
        boolean alreadyVisited = false;
        for (int i = 0; i < visitedDims.size(); i++) {
            if (visitedDims.m_128778_(i).equals(dimensionKey)) {
                alreadyVisited = true;
                break;
            }
        }
        
        if (!alreadyVisited) {
            visitedDims.add(StringTag.m_129297_(dimensionKey));
            // The list is put back under its key after the append so the stored tag holds the new
            // entry.
            player.getPersistentData().m_128365_("slidersmod_visited_dimensions", visitedDims);
            
            // Checked only after a new key is added, so the grant comes on recording the tenth
            // distinct dimension.
            if (visitedDims.size() == 10) {
                grantAchievement(player, "tier_3_explorateur_dimensionnel", "dimensions_visited");
            }
        }
    }
    
    public static void trackDimensionTime(ServerPlayer player, String dimensionKey, long ticks) {
        if (player.m_9236_().f_46443_) return;
        
        // Colons are replaced so each dimension gets its own key, e.g. minecraft:overworld gives
        // slidersmod_time_in_minecraft_overworld.
        String nbtKey = "slidersmod_time_in_" + dimensionKey.replace(":", "_");
        long currentTime = player.getPersistentData().m_128454_(nbtKey);
        currentTime += ticks;
        player.getPersistentData().m_128356_(nbtKey, currentTime);
        
        // Grants only on the call that crosses 72000: with 71990 stored and ticks 20 the total is
        // 72010 and the old value 71990 is below, while the next call starts from an old value
        // already at 72000 or more.
        if (currentTime >= 72000 && (currentTime - ticks) < 72000) {
            grantAchievement(player, "hidden_marathon", "marathon");
        }
    }
    
    public static void resetDimensionTime(ServerPlayer player, String dimensionKey) {
        String nbtKey = "slidersmod_time_in_" + dimensionKey.replace(":", "_");
        // Removes the same key trackDimensionTime builds, so the time counted for that dimension
        // starts over.
        player.getPersistentData().m_128473_(nbtKey);
    }
    
    public static void triggerVortexTracked(ServerPlayer player) {
        grantAchievement(player, "tier_2_interdimensional_detective", "vortex_tracked");
    }
    
    public static void triggerDimensionSeedUsed(ServerPlayer player) {
        grantAchievement(player, "tier_2_dimension_seed", "seed_used");
    }
    
    public static void triggerItemThrownInVortex(ServerPlayer player) {
        grantAchievement(player, "tier_3_too_rich", "diamond_in_vortex");
    }
    
    public static void addResearchFailure(ServerPlayer player) {
        if (player.m_9236_().f_46443_) return;
        
        int consecutiveFailures = player.getPersistentData().m_128451_("slidersmod_research_failures");
        consecutiveFailures++;
        player.getPersistentData().m_128405_("slidersmod_research_failures", consecutiveFailures);
        
        // A streak counter: resetResearchFailures sets it back to 0, so only ten failures with no
        // reset between them reach the grant.
        if (consecutiveFailures == 10) {
            grantAchievement(player, "hidden_malchanceux", "research_failures");
        }
    }
    
    public static void resetResearchFailures(ServerPlayer player) {
        player.getPersistentData().m_128405_("slidersmod_research_failures", 0);
    }
    
    public static void triggerStuckInDimension(ServerPlayer player) {
        grantAchievement(player, "hidden_stuck", "stuck_timer");
    }
}
