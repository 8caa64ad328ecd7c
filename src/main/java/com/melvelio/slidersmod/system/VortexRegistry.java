package com.melvelio.slidersmod.system;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Global registry for tracking all open vortexes.
 * Stores vortex location, timestamp, and destination.
 */
public class VortexRegistry {
    
    /**
     * Represents a single open vortex.
     */
    public static class VortexRecord {
        /**
         * Only openTime is ever read; registerVortex sets creationGameTime to the same value.
         */
        public final long openTime;                    // World game time when opened
        public final BlockPos openLocation;            // Where the player was standing when opening
        public final ResourceKey<Level> destinationDimension;
        public final BlockPos destinationPosition;     // Target position
        public final long creationGameTime;            // Track age of this record
        
        public VortexRecord(long openTime, BlockPos openLocation, 
                           ResourceKey<Level> destinationDimension, 
                           BlockPos destinationPosition, long creationGameTime) {
            this.openTime = openTime;
            this.openLocation = openLocation;
            this.destinationDimension = destinationDimension;
            this.destinationPosition = destinationPosition;
            this.creationGameTime = creationGameTime;
        }
        
        /**
         * Check if this vortex is still valid (not expired).
         * @param currentGameTime Current game world time
         * @return true if at most 10 whole minutes old
         */
        public boolean isValid(long currentGameTime) {
            long ageInTicks = currentGameTime - openTime;
            // Integer division floors, so a vortex stays valid until 13,200 ticks (11 × 1200): at
            // 13,199 ticks the age is still 10 minutes. A current time earlier than openTime gives
            // a non-positive age and counts as valid.
            long ageInMinutes = ageInTicks / 20 / 60;
            return ageInMinutes <= 10;
        }
        
        /**
         * Check if this vortex is within search radius of a location.
         * @param searchCenter Center of search (player location)
         * @return true if within 48 blocks on each horizontal axis
         */
        public boolean isInSearchRadius(BlockPos searchCenter) {
            // Check horizontal distance only (Y doesn't matter)
            int dx = Math.abs(openLocation.m_123341_() - searchCenter.m_123341_());
            int dz = Math.abs(openLocation.m_123343_() - searchCenter.m_123343_());
            // A square 97 blocks across, not a circle: a corner at (48, 48) is about 67.9 blocks
            // away and still matches. Records carry no source dimension, so only x and z are
            // compared.
            return dx <= 48 && dz <= 48;
        }
    }
    
    // Global registry: vortexId -> VortexRecord
    private static final Map<UUID, VortexRecord> vortexRegistry = new ConcurrentHashMap<>();
    
    // Constants
    private static final int MAX_RECORDS = 100;  // Clean up if exceeds this
    
    /**
     * Register a newly opened vortex.
     * @param openLocation Player's location when opening vortex
     * @param destinationDim Destination dimension
     * @param destinationPos Target position in destination
     * @param currentGameTime Current world game time
     */
    public static void registerVortex(BlockPos openLocation, 
                                     ResourceKey<Level> destinationDim,
                                     BlockPos destinationPos,
                                     long currentGameTime) {
        UUID vortexId = UUID.randomUUID();
        VortexRecord record = new VortexRecord(currentGameTime, openLocation, 
                                              destinationDim, destinationPos,
                                              currentGameTime);
        // Random id, so two vortexes at the same spot are separate records. Past 100 records, one
        // with the smallest openTime is dropped, bringing the size back to 100; among ties any one
        // goes.
        vortexRegistry.put(vortexId, record);
        
        // Simple cleanup if registry gets too large
        if (vortexRegistry.size() > MAX_RECORDS) {
            // Remove oldest record
            vortexRegistry.entrySet().stream()
                .min(Comparator.comparingLong(e -> e.getValue().openTime))
                .ifPresent(entry -> vortexRegistry.remove(entry.getKey()));
        }
    }
    
    /**
     * Find the nearest valid vortex within search radius.
     * @param searchCenter Player location (center of search)
     * @param currentGameTime Current world game time
     * @return Nearest vortex record, or null if none found
     */
    public static VortexRecord findNearestVortex(BlockPos searchCenter, long currentGameTime) {
        // Expired and out-of-box records are filtered first; ranking uses true horizontal
        // distance, so box corners rank last. Null when nothing matches.
        return vortexRegistry.values().stream()
            .filter(record -> record.isValid(currentGameTime))
            .filter(record -> record.isInSearchRadius(searchCenter))
            .min(Comparator.comparingDouble(record -> {
                // Calculate distance for sorting
                double dx = record.openLocation.m_123341_() - searchCenter.m_123341_();
                double dz = record.openLocation.m_123343_() - searchCenter.m_123343_();
                return Math.sqrt(dx * dx + dz * dz);
            }))
            .orElse(null);
    }
    
    /**
     * Find all valid vortexes within search radius.
     * @param searchCenter Player location
     * @param currentGameTime Current world game time
     * @return List of all valid vortexes nearby
     */
    public static List<VortexRecord> findAllVortexesInArea(BlockPos searchCenter, long currentGameTime) {
        // Unordered, unlike findNearestVortex.
        List<VortexRecord> results = new ArrayList<>();
        for (VortexRecord record : vortexRegistry.values()) {
            if (record.isValid(currentGameTime) && record.isInSearchRadius(searchCenter)) {
                results.add(record);
            }
        }
        return results;
    }
    
    /**
     * Cleanup method: remove all invalid (expired) records.
     * Call this periodically to prevent registry bloat.
     * @param currentGameTime Current world game time
     */
    public static void cleanup(long currentGameTime) {
        // Besides the size cap in registerVortex, the only place records leave the map.
        vortexRegistry.entrySet().removeIf(entry -> !entry.getValue().isValid(currentGameTime));
    }
    
    /**
     * Get registry size for debugging.
     */
    public static int getSize() {
        return vortexRegistry.size();
    }
}
