package net.eltario.familiarsmod.familiars.quest.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;

/**
 * Handles quest metadata on the client side.
 */
@Mod.EventBusSubscriber(Dist.CLIENT)
public class ClientQuestMetadataHandler {
    
    // Cache for quest metadata
    private static final Map<String, QuestMetadata> clientQuestMetadata = new ConcurrentHashMap<>();
    
    /**
     * Sets metadata for a quest on the client.
     */
    public static void setQuestMetadata(String questId, QuestMetadata metadata) {
        // ConcurrentHashMap rejects null keys and values, so a null questId or metadata throws
        // NullPointerException. A second put for the same id replaces the first.
        clientQuestMetadata.put(questId, metadata);
    }
    
    /**
     * Gets metadata for a quest on the client.
     */
    public static QuestMetadata getQuestMetadata(String questId) {
        // Returns null for an id never set, or cleared since.
        return clientQuestMetadata.get(questId);
    }
    
    /**
     * Clears all cached metadata.
     */
    public static void clearMetadata() {
        clientQuestMetadata.clear();
    }
}
