/*
 * Keeps a client-side cache of ability metadata keyed by ability id, with a parallel map of last
 * access times. Both storing and reading an entry refresh its time. A client tick handler, at the
 * end of a tick and at most once every five minutes, removes entries that have not been touched
 * for thirty minutes. clearMetadata empties both maps together.
 */
package net.eltario.familiarsmod.familiars.ability.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.ability.AbilityMetadata;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ClientAbilityMetadataHandler {
    private static final Map<String, AbilityMetadata> clientAbilityMetadata = new ConcurrentHashMap<>();

    // Access times used to drop metadata that has not been used for a while
    private static final Map<String, Long> lastAccessTime = new ConcurrentHashMap<>();
    private static final long CLEANUP_INTERVAL = 5 * 60 * 1000; // 5 minutes in milliseconds
    private static final long DATA_RETENTION_PERIOD = 30 * 60 * 1000; // 30 minutes in milliseconds
    private static long lastCleanupTime = System.currentTimeMillis();

    public static void setAbilityMetadata(String abilityId, AbilityMetadata metadata) {
        // Track access time for cleanup purposes
        lastAccessTime.put(abilityId, System.currentTimeMillis());
        
        clientAbilityMetadata.put(abilityId, metadata);
        
        // Extra debug output for pollinatorsAura
        if (abilityId.equals("pollinatorsAura")) {
            System.out.println("Client stored pollinatorsAura metadata: " +
                    "targetString=" + metadata.getTargetString() + 
                    ", targetInt=" + metadata.getTargetInt() + 
                    ", stringFirst=" + metadata.isStringFirst());
        }
    }

    /**
     * Refreshes the access time even when nothing is stored for the id, so looking up an unknown
     * id adds a time entry that a later cleanup removes; for an unknown id the method returns
     * null.
     */
    public static AbilityMetadata getAbilityMetadata(String abilityId) {
        // Update last access time
        lastAccessTime.put(abilityId, System.currentTimeMillis());
        
        return clientAbilityMetadata.get(abilityId);
    }

    public static void clearMetadata() {
        clientAbilityMetadata.clear();
        lastAccessTime.clear();
    }

    // Periodic cleanup of unused ability metadata
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        long currentTime = System.currentTimeMillis();
        // The comparison is strict: with the last cleanup at 0 ms, a tick at 300000 ms does
        // nothing and a tick at 300001 ms runs the cleanup.
        if (currentTime - lastCleanupTime > CLEANUP_INTERVAL) {
            cleanupOldData();
            lastCleanupTime = currentTime;
        }
    }

    /**
     * Collects stale ids first and removes them afterwards, instead of removing while it iterates
     * the entry set. Example: an entry last accessed at 1000000 ms is removed by the first cleanup
     * after 2800000 ms, because only then does the threshold exceed its time.
     */
    private static void cleanupOldData() {
        long currentTime = System.currentTimeMillis();
        long threshold = currentTime - DATA_RETENTION_PERIOD;

        List<String> abilitiesToRemove = new ArrayList<>();

        for (Map.Entry<String, Long> entry : lastAccessTime.entrySet()) {
            if (entry.getValue() < threshold) {
                abilitiesToRemove.add(entry.getKey());
            }
        }

        for (String abilityId : abilitiesToRemove) {
            // Drops the metadata along with its time entry, so a later getAbilityMetadata for this
            // id returns null until setAbilityMetadata stores it again.
            clientAbilityMetadata.remove(abilityId);
            lastAccessTime.remove(abilityId);
        }
    }
}
