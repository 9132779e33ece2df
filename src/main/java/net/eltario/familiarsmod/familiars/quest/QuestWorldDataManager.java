package net.eltario.familiarsmod.familiars.quest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.QuestDataSyncPacket;

/**
 * Holds per-player, per-familiar CompoundTags in separate server and client maps. Each call picks
 * the map from the player's level.
 */
public class QuestWorldDataManager {
    private static final Logger LOGGER = Logger.getLogger(QuestWorldDataManager.class.getName());

    // Singleton instance
    private static final QuestWorldDataManager INSTANCE = new QuestWorldDataManager();

    // Server-side data storage
    private final Map<UUID, Map<ResourceLocation, CompoundTag>> serverQuestData = new ConcurrentHashMap<>();

    // Client-side data storage
    public static final Map<UUID, Map<ResourceLocation, CompoundTag>> clientQuestData = new ConcurrentHashMap<>();

    // Private constructor for singleton
    private QuestWorldDataManager() {
    }

    // Static getter for the singleton instance
    public static QuestWorldDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * On first access this creates and stores an empty tag, so even a read adds entries that are
     * later saved and synced. The stored tag itself is returned, and any edits to it are kept.
     */
    public CompoundTag getFamiliarPersistentData(Player player, ResourceLocation familiarId) {
        UUID playerId = player.m_142081_();

        // Check if we're on client or server side
        if (player.f_19853_.m_5776_()) {
            Map<ResourceLocation, CompoundTag> playerData = clientQuestData.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            return playerData.computeIfAbsent(familiarId, k -> new CompoundTag());
        } else {
            Map<ResourceLocation, CompoundTag> playerData = serverQuestData.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            return playerData.computeIfAbsent(familiarId, k -> new CompoundTag());
        }
    }

    /**
     * This writes into the stored tag directly. Nothing is synced to the client here;
     * syncDataToClient must be called for that.
     */
    public void setFamiliarPersistentData(Player player, ResourceLocation familiarId, String key, int value) {
        CompoundTag familiarData = getFamiliarPersistentData(player, familiarId);
        familiarData.m_128405_(key, value);
    }

    public void clearFamiliarKeys(Player player, ResourceLocation familiarId, String... keys) {
        CompoundTag familiarData = getFamiliarPersistentData(player, familiarId);
        for (String key : keys) {
            familiarData.m_128473_(key);
        }
    }

    /**
     * Only server data is dropped. clientQuestData for this player is not touched.
     */
    public void onPlayerDisconnect(UUID playerId) {
        serverQuestData.remove(playerId);
    }

    /**
     * Serializes the quest data for a player into a CompoundTag for saving
     * 
     * @param playerId The UUID of the player
     * @return A CompoundTag containing all quest data for the player
     */
    public CompoundTag serializeQuestData(UUID playerId) {
        CompoundTag rootTag = new CompoundTag();
        Map<ResourceLocation, CompoundTag> playerData = serverQuestData.get(playerId);

        if (playerData != null) {
            CompoundTag familiarsTag = new CompoundTag();

            // For each familiar in the quest data
            playerData.forEach((familiarId, data) -> {
                // Add a copy of the familiar data under its id
                familiarsTag.m_128365_(familiarId.toString(), data.m_6426_());
            });

            rootTag.m_128365_("FamiliarQuests", familiarsTag);
        }

        // When the player has no stored data, the root tag is returned empty, without a
        // FamiliarQuests key.
        return rootTag;
    }

    /**
     * Deserializes quest data from a CompoundTag for a player
     * 
     * @param playerId The UUID of the player
     * @param tag The CompoundTag containing quest data
     */
    public void deserializeQuestData(UUID playerId, CompoundTag tag) {
        // Without the FamiliarQuests key the player's current data is left unchanged. With it, the
        // whole map is replaced, so any familiar missing from the tag is dropped.
        if (tag.m_128441_("FamiliarQuests")) {
            CompoundTag familiarsTag = tag.m_128469_("FamiliarQuests");
            Map<ResourceLocation, CompoundTag> playerData = new ConcurrentHashMap<>();

            // For each familiar in the tag
            familiarsTag.m_128431_().forEach(key -> {
                // Each key must be a valid resource location string. An invalid one makes the
                // constructor throw, and the player's data is then left unchanged.
                ResourceLocation familiarId = new ResourceLocation(key);
                CompoundTag data = familiarsTag.m_128469_(key);
                playerData.put(familiarId, data);
            });

            // Update the quest data for the player
            serverQuestData.put(playerId, playerData);
        }
    }

    /**
     * Adds quest data to a player's save data
     * 
     * @param playerId The UUID of the player
     * @param rootTag The CompoundTag to add quest data to
     */
    public void addToPlayerSave(UUID playerId, CompoundTag rootTag) {
        // Create a tag for quest data
        CompoundTag questDataTag = serializeQuestData(playerId);

        // Add the quest data to the root tag
        rootTag.m_128365_("QuestPersistentData", questDataTag);
    }

    /**
     * Loads quest data from a player's save data
     * 
     * @param playerId The UUID of the player
     * @param rootTag The CompoundTag containing the player's save data
     */
    public void loadFromPlayerSave(UUID playerId, CompoundTag rootTag) {
        // Check if the quest data exists
        if (rootTag.m_128441_("QuestPersistentData")) {
            // A save without QuestPersistentData leaves the existing in-memory data as it is.
            CompoundTag questDataTag = rootTag.m_128469_("QuestPersistentData");
            deserializeQuestData(playerId, questDataTag);
        }
    }

    /**
     * Clears all server-side quest data
     */
    public void clearAllData() {
        serverQuestData.clear();
    }

    /**
     * Initializes quest data for a player
     * 
     * @param playerId The UUID of the player to initialize data for
     */
    public void initializePlayerData(UUID playerId) {
        // Existing data is kept; an empty map is added only when none exists.
        serverQuestData.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
    }

    /**
     * Syncs all quest data to a player's client
     * 
     * @param player The player to sync data to
     */
    public void syncAllDataToClient(ServerPlayer player) {
        UUID playerId = player.m_142081_();
        Map<ResourceLocation, CompoundTag> playerData = serverQuestData.get(playerId);
        if (playerData != null) {
            // Sends one packet per familiar, each passing the stored tag. A player with no data
            // gets no packets, so the client keeps whatever it had before.
            playerData.forEach((familiarId, data) -> {
                ModNetworking.INSTANCE.sendTo(
                    new QuestDataSyncPacket(familiarId, data),
                    player.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
                );
            });
        }
    }

    /**
     * Syncs quest data for a specific familiar to a player's client
     * 
     * @param player The player to sync data to
     * @param familiarId The ID of the familiar to sync data for
     */
    public void syncDataToClient(ServerPlayer player, ResourceLocation familiarId) {
        UUID playerId = player.m_142081_();
        Map<ResourceLocation, CompoundTag> playerData = serverQuestData.get(playerId);
        if (playerData != null) {
            CompoundTag data = playerData.get(familiarId);
            // Nothing is sent for a familiar that has no stored tag, and no empty tag is created
            // here.
            if (data != null) {
                ModNetworking.INSTANCE.sendTo(
                    new QuestDataSyncPacket(familiarId, data),
                    player.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
                );
            }
        }
    }
}
