package net.eltario.familiarsmod.familiars.quest.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles caching and management of quest progress on the client side.
 * 
 * To prevent memory leaks, this implementation:
 * 1. Tracks last access time for each player's data
 * 2. Periodically removes data for players that haven't been active recently
 */
@Mod.EventBusSubscriber(Dist.CLIENT)
public class ClientQuestProgressHandler {
    
    // Maps player UUID -> Familiar quest data (questId -> value)
    private static final Map<UUID, Map<ResourceLocation, Map<String, Integer>>> clientProgress = 
        new ConcurrentHashMap<>();
    
    // Track when player data was last accessed
    private static final Map<UUID, Long> lastAccessTime = new ConcurrentHashMap<>();
    
    // Cleanup interval in milliseconds (5 minutes)
    private static final long CLEANUP_INTERVAL = 5 * 60 * 1000;
    
    // Data retention period in milliseconds (30 minutes)
    private static final long DATA_RETENTION_PERIOD = 30 * 60 * 1000;
    
    // Last time we performed cleanup
    private static long lastCleanupTime = System.currentTimeMillis();
    
    /**
     * Sets the current progress value for a quest for a specific player.
     * 
     * @param playerId The player's UUID
     * @param familiarId The familiar's ResourceLocation
     * @param questId The quest ID
     * @param progress The progress value to store
     */
    public static void setProgress(UUID playerId, ResourceLocation familiarId, String questId, int progress) {
        // Update last access time
        lastAccessTime.put(playerId, System.currentTimeMillis());
        
        // Get or create player's data map
        Map<ResourceLocation, Map<String, Integer>> playerData = 
            clientProgress.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            
        // Get or create familiar's quest data
        Map<String, Integer> familiarData = 
            playerData.computeIfAbsent(familiarId, k -> new ConcurrentHashMap<>());
            
        // Store the progress value
        familiarData.put(questId, progress);
    }
    
    /**
     * Clears all cached progress for all players.
     */
    public static void clearAllProgress() {
        clientProgress.clear();
        lastAccessTime.clear();
    }
    
    /**
     * Gets the current progress for a quest for a specific player.
     * 
     * @param playerId The player's UUID
     * @param familiarId The familiar's ResourceLocation
     * @param questId The quest ID
     * @return The current progress value, or 0 if not found
     */
    public static int getProgress(UUID playerId, ResourceLocation familiarId, String questId) {
        // Update last access time
        lastAccessTime.put(playerId, System.currentTimeMillis());
        
        // A missing player, familiar or quest all fall through to 0, so an unset quest looks the
        // same as progress 0. The read also refreshed the access time above, so reading keeps a
        // player's entry from cleanup even when no progress is stored.
        return clientProgress
            .getOrDefault(playerId, Collections.emptyMap())
            .getOrDefault(familiarId, Collections.emptyMap())
            .getOrDefault(questId, 0);
    }
    
    /**
     * Clears cached progress for a specific player.
     * 
     * @param playerId The player's UUID
     */
    public static void clearProgress(UUID playerId) {
        clientProgress.remove(playerId);
        lastAccessTime.remove(playerId);
    }
    
    /**
     * Periodically clean up old data for players who haven't been active recently.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases. Only END passes, so the check runs
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        long currentTime = System.currentTimeMillis();
        
        // Check if it's time to perform cleanup
        if (currentTime - lastCleanupTime > CLEANUP_INTERVAL) {
            // Runs at most once per CLEANUP_INTERVAL (5 minutes) of wall-clock time, however many
            // ticks pass.
            cleanupOldData();
            lastCleanupTime = currentTime;
        }
    }
    
    /**
     * Removes data for players who haven't been active recently.
     */
    private static void cleanupOldData() {
        long currentTime = System.currentTimeMillis();
        // Data last used at minute 0 falls below the threshold after minute 30. With checks every
        // 5 minutes, it is dropped at the first cleanup after that, so by about minute 35.
        long threshold = currentTime - DATA_RETENTION_PERIOD;
        
        // Find players who haven't been active recently
        List<UUID> playersToRemove = new ArrayList<>();
        for (Map.Entry<UUID, Long> entry : lastAccessTime.entrySet()) {
            // Strict comparison, so an entry exactly at the threshold survives this pass.
            if (entry.getValue() < threshold) {
                playersToRemove.add(entry.getKey());
            }
        }
        
        // Remove data for inactive players
        for (UUID playerId : playersToRemove) {
            // Both maps are cleared together. Cleanup only walks lastAccessTime, so progress left
            // without an access time would never be removed.
            clientProgress.remove(playerId);
            lastAccessTime.remove(playerId);
        }
    }
}
