package com.melvelio.slidersmod.system;

import com.melvelio.slidersmod.SlidersMod;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player vortex tracking state machine.
 * Manages the search and tracking of vortexes for individual players.
 */
public class VortexTrackingSystem {
    
    /**
     * Tracking state for a single player.
     */
    public static class TrackingState {
        public VortexRegistry.VortexRecord trackedVortex;  // Which vortex is being tracked (null if not found)
        public long trackingStartTime;                     // When tracking started
        public long searchCompleteTime;                    // When search finishes (startTime + 100 ticks)
        public long expirationTime;                        // When vortex window closes
        /**
         * Values 0 to 4 as listed; this class only moves 0 to 1 or 4, and 1 to 2 or 3.
         */
        public int state;                                  // Current state (0=searching, 1=tracking, 2=opened, 3=expired, 4=no_vortex_found)
        public UUID playerId;
        
        public TrackingState(UUID playerId, long currentTime) {
            this.playerId = playerId;
            this.trackedVortex = null;
            this.trackingStartTime = currentTime;
            // Same 100 ticks as SEARCH_DISPLAY_TIME; the two must change together.
            this.searchCompleteTime = currentTime + 100;  // 5 seconds later
            this.expirationTime = -1;
            this.state = 0;  // Start in searching state
        }
    }
    
    // Global tracking registry: playerId -> TrackingState
    private static final Map<UUID, TrackingState> playerTrackingStates = new ConcurrentHashMap<>();
    
    // Constants
    private static final int SEARCH_DISPLAY_TIME = 100;  // 5 seconds in ticks
    /**
     * 12 × 60 × 60 × 20 = 864,000 ticks.
     */
    private static final int REOPEN_WINDOW = 864000;     // 12 hours in ticks
    
    /**
     * Start tracking for a player.
     * @param player The player using the item
     * @param currentGameTime Current world game time
     */
    public static void startTracking(ServerPlayer player, long currentGameTime) {
        UUID playerId = player.m_20148_();
        BlockPos playerPos = player.m_20183_();
        
        // Create new tracking state
        TrackingState state = new TrackingState(playerId, currentGameTime);
        // Replaces any earlier state, so starting again restarts the search and drops a tracked
        // vortex.
        playerTrackingStates.put(playerId, state);
        
        SlidersMod.LOGGER.info("Player {} started tracking vortex at {}, search will complete at tick {}",
            player.m_7755_().getString(), playerPos, state.searchCompleteTime);
        
        // Show initial message
        player.m_5661_(
            Component.m_237113_("\u00A76  Searching for vortexes... (5 seconds)"),
            true
        );
    }
    
    /**
     * Core search logic - called when search completion timer expires.
     */
    private static void performVortexSearch(ServerPlayer player, UUID playerId, TrackingState state, long currentGameTime) {
        BlockPos playerPos = player.m_20183_();
        
        // Search for nearest vortex using global registry
        VortexRegistry.VortexRecord foundVortex = VortexRegistry.findNearestVortex(playerPos, currentGameTime);
        
        if (foundVortex != null) {
            // Transition to TRACKING state
            state.trackedVortex = foundVortex;
            state.state = 1;  // Move to tracking state
            // The window counts from when the search actually ran, which may be later than
            // searchCompleteTime.
            state.expirationTime = currentGameTime + REOPEN_WINDOW;  // 12 hours from now
            
            player.m_5661_(
                Component.m_237113_("\u00A76  Vortex Found! \u00A77You have 10 minutes to reopen it!"),
                false
            );
            
            SlidersMod.LOGGER.info("Player {} found vortex at {} -> {} (expires at tick {})", 
                player.m_7755_().getString(), foundVortex.openLocation, 
                foundVortex.destinationDimension.m_135782_(), state.expirationTime);
        } else {
            // No vortex found - mark as failed search
            state.state = 4;  // State 4 = NO_VORTEX_FOUND
            
            player.m_5661_(
                Component.m_237113_("\u00A7c  No Vortex Found! \u00A77Try in another location..."),
                false
            );
            
            SlidersMod.LOGGER.info("Player {} found no vortex", player.m_7755_().getString());
        }
    }
    
    /**
     * Tick all active tracking states.
     * @param currentGameTime Current world game time
     */
    public static void tickTrackingStates(long currentGameTime) {
        // Iterate through all player tracking states
        Iterator<Map.Entry<UUID, TrackingState>> iterator = playerTrackingStates.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<UUID, TrackingState> entry = iterator.next();
            UUID playerId = entry.getKey();
            TrackingState state = entry.getValue();
            
            // Search completion is only logged here
            if (state.state == 0 && currentGameTime >= state.searchCompleteTime) {
                // The search itself needs the player and is done in processTrackingSearch
                SlidersMod.LOGGER.info("Search complete time reached for player {}", playerId);
            }
            
            // Check for tracking expiration - only if currently tracking (state 1)
            if (state.state == 1 && state.expirationTime > 0 && currentGameTime >= state.expirationTime) {
                // processTrackingSearch makes the same change; whichever sees state 1 first wins,
                // and only that method messages the player, so an expiry caught here stays silent.
                state.state = 3;  // Mark as EXPIRED
                SlidersMod.LOGGER.info("Tracking expired for player {}", playerId);
            }
            
            // Clean up very old inactive states
            if ((state.state == 3 || state.state == 4) && currentGameTime >= state.trackingStartTime + SEARCH_DISPLAY_TIME + REOPEN_WINDOW + 200) {
                // Only states 3 and 4 are removed here, once trackingStartTime + 864,300 ticks is
                // reached; states 0 and 2 remain until clearTracking or a new startTracking.
                iterator.remove();
            }
        }
    }
    
    /**
     * Process search logic when player is being actively tracked.
     * @param player The player to process
     * @param currentGameTime Current world game time
     */
    public static void processTrackingSearch(ServerPlayer player, long currentGameTime) {
        // Does nothing for players with no state from startTracking.
        UUID playerId = player.m_20148_();
        
        if (!playerTrackingStates.containsKey(playerId)) {
            return;
        }
        
        TrackingState state = playerTrackingStates.get(playerId);
        
        // Check if search is complete and start tracking
        if (state.state == 0 && currentGameTime >= state.searchCompleteTime) {
            // The search runs on the first call at or after searchCompleteTime, so its timing
            // depends on how often this is called.
            performVortexSearch(player, playerId, state, currentGameTime);
        }
        
        // Check for tracking expiration
        if (state.state == 1 && state.expirationTime > 0 && currentGameTime >= state.expirationTime) {
            // Right after a search, expirationTime lies 864,000 ticks ahead, so this cannot fire
            // in the same call.
            state.state = 3;
            player.m_5661_(
                Component.m_237113_("\u00A7c  Tracking expired! Vortex window closed."),
                true
            );
            SlidersMod.LOGGER.info("Tracking expired for player {}", player.m_7755_().getString());
        }
    }
    
    /**
     * Get the tracked vortex destination for a player (if any).
     * Returns null if no valid tracked vortex.
     * @param player The player
     * @param currentGameTime Current world game time
     * @return Destination VortexRecord or null
     */
    public static VortexRegistry.VortexRecord getTrackedDestination(ServerPlayer player, long currentGameTime) {
        UUID playerId = player.m_20148_();
        
        if (!playerTrackingStates.containsKey(playerId)) {
            return null;
        }
        
        TrackingState state = playerTrackingStates.get(playerId);
        
        // Check if tracking is still valid
        long timeSinceTracking = currentGameTime - state.trackingStartTime - SEARCH_DISPLAY_TIME;
        // Measured from trackingStartTime, not expirationTime: a search started at tick 1,000
        // returns null for calls after tick 865,100, even in state 1.
        if (timeSinceTracking > REOPEN_WINDOW) {
            return null;  // Too late, window closed
        }
        
        // Check if a vortex was successfully tracked
        if (state.trackedVortex != null && state.state == 1) {
            // Consuming: the first successful call moves the state to 2, so later calls return
            // null.
            state.state = 2;  // Mark as OPENED
            return state.trackedVortex;
        }
        
        return null;
    }
    
    /**
     * Clear tracking state for a player.
     * @param player The player
     */
    public static void clearTracking(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        playerTrackingStates.remove(playerId);
    }
    
    /**
     * Get tracking state for debugging/information.
     */
    public static TrackingState getTrackingState(ServerPlayer player) {
        // Null when the player has no state.
        return playerTrackingStates.getOrDefault(player.m_20148_(), null);
    }
    
    /**
     * Check if a player has a tracking state, whatever its current state.
     * @param player The player
     * @return true if a tracking state exists
     */
    public static boolean isTracking(ServerPlayer player) {
        // True for every state, including expired and no-vortex-found.
        return playerTrackingStates.containsKey(player.m_20148_());
    }
}
