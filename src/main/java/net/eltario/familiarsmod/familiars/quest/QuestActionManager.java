package net.eltario.familiarsmod.familiars.quest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestMetadataHandler;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsmod.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger.QuestErrorKeys;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.quest.QuestCompletionSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuestProgressSyncPacket;

public class QuestActionManager
{
    // Single instance of QuestActionManager
    private static final QuestActionManager INSTANCE = new QuestActionManager();

    // Public getter for the instance
    public static QuestActionManager getInstance() { return INSTANCE; }

    // Metadata for all registered quests, by quest ID (the quest method's name)
    public final Map<String, QuestMetadata> questMetadataMap = new ConcurrentHashMap<>();

    // Familiar unlock quests (and quests completed without a familiar): quest ID -> players who completed it
    private final Map<String, Set<UUID>> familiarSlotCompletionStatus = new ConcurrentHashMap<>();

    // Ability slot quests: quest ID -> player -> familiars the quest was completed for
    private final Map<String, Map<UUID, Set<ResourceLocation>>> abilitySlotCompletionStatus = new ConcurrentHashMap<>();

    /**
     * Scans the given questClass for methods annotated with @QuestCategory and registers each as a quest.
     * The quest ID is the method name; @QuestProgress is optional.
     */
    public void registerQuestsFromClass(Class<?> questClass)
    {
        try
        {
            if (questClass == null) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_REGISTRATION,
                    "Attempted to register quests from null class",
                    new IllegalArgumentException("questClass cannot be null"));
                return;
            }

            for (Method method : questClass.getDeclaredMethods())
            {
                if (method.isAnnotationPresent(QuestCategory.class))
                {
                    try
                    {
                        String questId = method.getName();
                        QuestCategory category = method.getAnnotation(QuestCategory.class);
                        QuestProgress progress = method.getAnnotation(QuestProgress.class);

                        // Only placeholder entries (no quest method) may be replaced
                        QuestMetadata existing = questMetadataMap.get(questId);
                        if (existing != null && existing.getQuestMethod() != null) {
                            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_REGISTRATION,
                                String.format("Quest already registered with ID: %s (%s)", questId, questClass.getName()),
                                new IllegalStateException("Duplicate quest registration"));
                            continue;
                        }

                        questMetadataMap.put(questId, new QuestMetadata(questId, category, progress, method));
                    }
                    catch (Exception e)
                    {
                        FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_REGISTRATION,
                            String.format("Failed to register quest from method: %s", method.getName()), e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_REGISTRATION,
                String.format("Failed to process quest class: %s", questClass.getName()), e);
        }
    }

    /**
     * Records a quest used by an ability slot so it has metadata and language keys.
     * Never replaces metadata that is already registered.
     *
     * @param questId The ID of the ability slot quest.
     */
    public void registerAbilitySlotQuestLang(String questId)
    {
        try {
            if (questId == null || questId.isEmpty()) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.ABILITY_SLOT_LANG,
                    "Attempted to register ability slot quest with null or empty ID",
                    new IllegalArgumentException("questId cannot be null or empty"));
                return;
            }
            questMetadataMap.putIfAbsent(questId, new QuestMetadata(questId, null, null, null));
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.ABILITY_SLOT_LANG,
                String.format("Error registering ability slot quest: %s", questId), e);
        }
    }

    /**
     * Checks whether the player completed the quest. A familiar's unlock quest (or a null familiar)
     * is checked per player; any other quest is checked for that familiar's ability slots.
     *
     * @param playerId   The UUID of the player.
     * @param familiarId The familiar the quest belongs to, or null.
     * @param questId    The ID of the quest.
     * @return True if the quest is completed.
     */
    public boolean isQuestCompleted(UUID playerId, ResourceLocation familiarId, String questId)
    {
        try {
            if (playerId == null || questId == null) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_STATUS,
                    "Attempted to check quest completion with null player or quest ID",
                    new IllegalArgumentException("Quest status parameters cannot be null"));
                return false;
            }

            if (isFamiliarUnlockQuest(playerId, familiarId, questId)) {
                Set<UUID> players = familiarSlotCompletionStatus.get(questId);
                return players != null && players.contains(playerId);
            }

            Map<UUID, Set<ResourceLocation>> playerMap = abilitySlotCompletionStatus.get(questId);
            Set<ResourceLocation> familiars = playerMap != null ? playerMap.get(playerId) : null;
            return familiars != null && familiars.contains(familiarId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_STATUS,
                String.format("Error checking completion of quest: %s", questId), e);
            return false;
        }
    }

    /**
     * Marks the quest as completed for the player (and familiar, for ability slot quests).
     * Sends nothing: also runs on the client from packet handlers.
     */
    public void markQuestAsCompleted(UUID playerId, String questId, ResourceLocation familiarId)
    {
        try {
            if (playerId == null || questId == null || questId.isEmpty()) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_COMPLETION,
                    "Attempted to mark quest as completed with null player or quest ID",
                    new IllegalArgumentException("Quest completion parameters cannot be null"));
                return;
            }

            if (isFamiliarUnlockQuest(playerId, familiarId, questId)) {
                familiarSlotCompletionStatus.computeIfAbsent(questId, k -> ConcurrentHashMap.newKeySet()).add(playerId);
            } else {
                abilitySlotCompletionStatus.computeIfAbsent(questId, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(playerId, k -> ConcurrentHashMap.newKeySet())
                    .add(familiarId);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_COMPLETION,
                String.format("Error marking quest as completed: %s", questId), e);
        }
    }

    /**
     * Removes the quest's completion for the player (and familiar, for ability slot quests).
     * Sends nothing: also runs on the client from packet handlers.
     */
    public void unmarkQuestAsCompleted(UUID playerId, String questId, ResourceLocation familiarId)
    {
        try {
            if (playerId == null || questId == null) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_COMPLETION,
                    "Attempted to unmark quest completion with null player or quest ID",
                    new IllegalArgumentException("Quest completion parameters cannot be null"));
                return;
            }

            if (isFamiliarUnlockQuest(playerId, familiarId, questId)) {
                Set<UUID> players = familiarSlotCompletionStatus.get(questId);
                if (players != null) {
                    players.remove(playerId);
                    if (players.isEmpty()) {
                        familiarSlotCompletionStatus.remove(questId);
                    }
                }
                return;
            }

            Map<UUID, Set<ResourceLocation>> playerMap = abilitySlotCompletionStatus.get(questId);
            if (playerMap != null) {
                Set<ResourceLocation> familiars = playerMap.get(playerId);
                if (familiars != null) {
                    familiars.remove(familiarId);
                    if (familiars.isEmpty()) {
                        playerMap.remove(playerId);
                    }
                }
                if (playerMap.isEmpty()) {
                    abilitySlotCompletionStatus.remove(questId);
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_COMPLETION,
                String.format("Error unmarking quest completion: %s", questId), e);
        }
    }

    // A null familiar, or the quest this familiar is unlocked by, uses the per-player store
    private boolean isFamiliarUnlockQuest(UUID playerId, ResourceLocation familiarId, String questId)
    {
        if (familiarId == null) {
            return true;
        }
        FamiliarUnlockManager.UnlockRequirement requirement =
            FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
        return requirement != null && questId.equals(requirement.requiredQuestId);
    }

    /**
     * Sends the player's quest progress and quest completions to that player's client.
     *
     * @param player The server player to synchronize.
     */
    public static void syncPlayerQuestProgress(ServerPlayer player)
    {
        try {
            if (player == null) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_STATUS,
                    "Attempted to sync quest progress for null player",
                    new IllegalArgumentException("Player cannot be null"));
                return;
            }

            UUID playerId = player.m_142081_();

            List<QuestProgressSyncPacket.QuestUpdate> updates = new ArrayList<>();
            QuestProgressTracker.getQuestProgressForPlayerSave(playerId).forEach((familiarId, quests) ->
                quests.forEach((questId, progress) ->
                    updates.add(new QuestProgressSyncPacket.QuestUpdate(familiarId, questId, progress))));
            if (!updates.isEmpty()) {
                ModNetworking.INSTANCE.sendTo(
                    new QuestProgressSyncPacket(playerId, updates),
                    player.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
                );
            }

            INSTANCE.familiarSlotCompletionStatus.forEach((questId, players) -> {
                if (players.contains(playerId)) {
                    ModNetworking.INSTANCE.sendTo(
                        new QuestCompletionSyncPacket(playerId, questId, null),
                        player.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                    );
                }
            });

            INSTANCE.abilitySlotCompletionStatus.forEach((questId, playerMap) -> {
                Set<ResourceLocation> familiars = playerMap.get(playerId);
                if (familiars != null) {
                    for (ResourceLocation familiarId : familiars) {
                        ModNetworking.INSTANCE.sendTo(
                            new QuestCompletionSyncPacket(playerId, questId, familiarId),
                            player.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            });
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_STATUS,
                "Error syncing quest progress to player", e);
        }
    }

    /**
     * Clears all quest completions of one player.
     *
     * @param playerId The UUID of the player.
     */
    public void clearPlayerData(UUID playerId)
    {
        try {
            if (playerId == null) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_CLEANUP,
                    "Attempted to clear quest data for null player ID",
                    new IllegalArgumentException("Player ID cannot be null"));
                return;
            }

            familiarSlotCompletionStatus.values().forEach(players -> players.remove(playerId));
            familiarSlotCompletionStatus.values().removeIf(Set::isEmpty);
            abilitySlotCompletionStatus.values().forEach(playerMap -> playerMap.remove(playerId));
            abilitySlotCompletionStatus.values().removeIf(Map::isEmpty);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_CLEANUP,
                "Error clearing player quest data", e);
        }
    }

    /**
     * Clears the quest completions of all players. Registered quest metadata is kept.
     */
    public void clearAllData()
    {
        try {
            familiarSlotCompletionStatus.clear();
            abilitySlotCompletionStatus.clear();
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_CLEANUP,
                "Error clearing all quest data", e);
        }
    }

    /**
     * Retrieves metadata for a specific quest.
     *
     * @param questId The ID of the quest.
     * @return The QuestMetadata of the quest, or null if it is not registered.
     */
    public QuestMetadata getQuestMetadata(String questId)
    {
        try {
            if (questId == null) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_GETTER,
                    "Attempted to get metadata for null quest ID",
                    new IllegalArgumentException("Quest ID cannot be null"));
                return null;
            }
            return questMetadataMap.get(questId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_GETTER,
                String.format("Error getting metadata for quest: %s", questId), e);
            return null;
        }
    }

    /**
     * Retrieves metadata for all registered quests.
     *
     * @return A copy of the map of quest IDs to their QuestMetadata.
     */
    public Map<String, QuestMetadata> getAllQuestMetadata()
    {
        try {
            return new HashMap<>(questMetadataMap);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_GETTER,
                "Error getting all quest metadata", e);
            return new HashMap<>();
        }
    }

    /**
     * Retrieves the progress needed to complete a quest (its @QuestProgress targetInt).
     * On the client, falls back to the metadata synced from the server.
     *
     * @param questId The ID of the quest.
     * @return The target progress, or -1 if the quest is unknown.
     */
    public int getTargetProgress(String questId)
    {
        try {
            QuestMetadata metadata = findMetadata(questId);
            return metadata != null ? metadata.getTargetInt() : -1;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_GETTER,
                String.format("Error getting target progress for quest: %s", questId), e);
            return -1;
        }
    }

    /**
     * Retrieves a localization key for a quest by namespace.
     *
     * @param namespace The namespace of the mod.
     * @param questId   The ID of the quest.
     * @param keyType   The type of the key (e.g., title, description).
     * @return The formatted translation key.
     */
    public String getQuestLangKey(String namespace, String questId, String keyType)
    {
        try {
            if (namespace == null || questId == null || keyType == null) {
                FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_GETTER,
                    "Attempted to get quest language key with null parameters",
                    new IllegalArgumentException("Language key parameters cannot be null"));
                return "quest.unknown.error";
            }

            QuestMetadata metadata = findMetadata(questId);
            if (metadata != null) {
                return String.format("quest.%s.%s.%s", namespace, metadata.getQuestId(), keyType);
            }

            return String.format("quest.%s.unknown.%s", namespace, keyType);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce(QuestErrorKeys.QUEST_GETTER,
                String.format("Error getting language key for quest: %s", questId), e);
            return "quest.error";
        }
    }

    // Registered metadata; on the client, the metadata synced from the server replaces a missing or placeholder entry
    private QuestMetadata findMetadata(String questId)
    {
        if (questId == null) {
            return null;
        }
        QuestMetadata metadata = questMetadataMap.get(questId);
        if ((metadata == null || metadata.getQuestMethod() == null) && FMLEnvironment.dist.isClient()) {
            QuestMetadata synced = ClientQuestMetadataHandler.getQuestMetadata(questId);
            if (synced != null) {
                metadata = synced;
            }
        }
        return metadata;
    }

    /**
     * Completions of familiar unlock quests: quest ID -> players who completed it (saved as GlobalCompletions).
     */
    public Map<String, Set<UUID>> getFamiliarSlotCompletionStatus()
    {
        return Collections.unmodifiableMap(familiarSlotCompletionStatus);
    }

    /**
     * Completions of ability slot quests: quest ID -> player -> familiars (saved as SlotCompletions).
     */
    public Map<String, Map<UUID, Set<ResourceLocation>>> getAbilitySlotCompletionStatus()
    {
        return Collections.unmodifiableMap(abilitySlotCompletionStatus);
    }
}
