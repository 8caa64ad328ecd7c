package com.melvelio.slidersmod.system;

import com.melvelio.slidersmod.SlidersMod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Manages per-player seed discovery tracking.
 * Each player maintains a list of seeds they've visited/discovered.
 * Server-side persistent storage using Minecraft's SavedData system.
 */
public class PlayerSeedRegistry extends SavedData {
    /**
     * Key under which this data is stored; renaming it leaves previously saved discoveries unread.
     */
    private static final String DATA_NAME = "slidersmod_player_seeds";
    
    // UUID string -> Set of discovered seeds
    private final Map<String, Set<String>> playerSeeds = new HashMap<>();
    
    /**
     * Get or create the player seed registry for a server.
     */
    public static PlayerSeedRegistry get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        // load runs when stored data already exists under DATA_NAME; otherwise the constructor
        // yields an empty registry.
        return storage.m_164861_(
            PlayerSeedRegistry::load,
            PlayerSeedRegistry::new,
            DATA_NAME
        );
    }
    
    /**
     * Load player seeds from NBT.
     */
    public static PlayerSeedRegistry load(CompoundTag tag) {
        PlayerSeedRegistry registry = new PlayerSeedRegistry();
        ListTag playerList = tag.m_128437_("Players", 10); // Compound type for each player
        
        for (int i = 0; i < playerList.size(); i++) {
            CompoundTag playerTag = playerList.m_128728_(i);
            String playerUUID = playerTag.m_128461_("UUID");
            ListTag seedList = playerTag.m_128437_("Seeds", 8); // String type
            
            Set<String> seeds = new HashSet<>();
            for (int j = 0; j < seedList.size(); j++) {
                seeds.add(seedList.m_128778_(j));
            }
            
            // A UUID listed twice replaces its earlier entry, and repeated seeds within one list
            // collapse in the set.
            registry.playerSeeds.put(playerUUID, seeds);
        }
        
        SlidersMod.LOGGER.info("Loaded player seed registry: {} players with discovered seeds", 
            registry.playerSeeds.size());
        return registry;
    }
    
    /**
     * Save player seeds to NBT.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag playerList = new ListTag();
        
        // HashMap order, so the order of players and seeds in the saved lists can differ between
        // saves.
        for (Map.Entry<String, Set<String>> entry : playerSeeds.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128359_("UUID", entry.getKey());
            
            ListTag seedList = new ListTag();
            for (String seed : entry.getValue()) {
                seedList.add(StringTag.m_129297_(seed));
            }
            playerTag.m_128365_("Seeds", seedList);
            
            playerList.add(playerTag);
        }
        
        tag.m_128365_("Players", playerList);
        SlidersMod.LOGGER.info("Saved player seed registry: {} players", playerSeeds.size());
        return tag;
    }
    
    /**
     * Add a discovered seed to a player's collection.
     */
    public void addSeedToPlayer(java.util.UUID playerUUID, String seed) {
        String uuidString = playerUUID.toString();
        // Keys are always UUID.toString(), so every lookup must convert the same way. The set is
        // created empty here and the add below fills it.
        Set<String> seeds = playerSeeds.computeIfAbsent(uuidString, k -> new HashSet<>());
        boolean wasNew = seeds.add(seed);
        
        // Re-adding a known seed neither marks the data for saving nor logs.
        if (wasNew) {
            m_77762_(); // Mark for save
            SlidersMod.LOGGER.info("Player {} discovered new seed: {} (total: {})", 
                playerUUID, seed, seeds.size());
        }
    }
    
    /**
     * Check if player has discovered a seed.
     */
    public boolean hasPlayerDiscoveredSeed(java.util.UUID playerUUID, String seed) {
        String uuidString = playerUUID.toString();
        Set<String> seeds = playerSeeds.get(uuidString);
        if (seeds == null) return false;
        return seeds.contains(seed);
    }
    
    /**
     * Get all seeds discovered by a player.
     */
    public Set<String> getPlayerSeeds(java.util.UUID playerUUID) {
        String uuidString = playerUUID.toString();
        Set<String> seeds = playerSeeds.get(uuidString);
        if (seeds == null) return new HashSet<>();
        // Callers get a copy; editing it changes nothing stored and schedules no save.
        return new HashSet<>(seeds); // Return copy for safety
    }
    
    /**
     * Get count of discovered seeds for a player.
     */
    public int getPlayerSeedCount(java.util.UUID playerUUID) {
        String uuidString = playerUUID.toString();
        Set<String> seeds = playerSeeds.get(uuidString);
        if (seeds == null) return 0;
        return seeds.size();
    }
    
    /**
     * Remove a discovered seed from a player.
     */
    public void removeSeedFromPlayer(java.util.UUID playerUUID, String seed) {
        String uuidString = playerUUID.toString();
        Set<String> seeds = playerSeeds.get(uuidString);
        // Removing the last seed keeps the empty set, so the player still counts in getPlayerCount
        // and is saved with an empty Seeds list.
        if (seeds != null && seeds.remove(seed)) {
            m_77762_();
            SlidersMod.LOGGER.info("Removed seed {} from player {}", seed, playerUUID);
        }
    }
    
    /**
     * Clear all seeds for a player.
     */
    public void clearPlayerSeeds(java.util.UUID playerUUID) {
        String uuidString = playerUUID.toString();
        // Unlike removing seeds one by one, this drops the key, so the player stops counting.
        if (playerSeeds.remove(uuidString) != null) {
            m_77762_();
            SlidersMod.LOGGER.info("Cleared all seeds for player {}", playerUUID);
        }
    }
    
    /**
     * Get total number of players tracking seeds.
     */
    public int getPlayerCount() {
        return playerSeeds.size();
    }
    
    /**
     * Get total count of all seeds discovered server-wide.
     */
    public int getTotalSeedCount() {
        // Counts per player, so a seed found by two players counts twice: {a, b} and {b} give 3.
        return playerSeeds.values().stream().mapToInt(Set::size).sum();
    }
}
