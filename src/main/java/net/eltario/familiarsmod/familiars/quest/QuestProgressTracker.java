package net.eltario.familiarsmod.familiars.quest;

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
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.familiars.constructors.QuestConstructors;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.general.ClientToServerQuestProgressUpdatePacket;
import net.eltario.familiarsmod.network.server.sync.QuestProgressSyncPacket;

/**
 * Progress lives in static maps keyed by player, then familiar, then quest. The singleton has no
 * state of its own, so static and instance calls share the same data.
 */
public class QuestProgressTracker {
    // Singleton instance
    private static final QuestProgressTracker INSTANCE = new QuestProgressTracker();

    // Static getter method
    public static QuestProgressTracker getInstance() {
        return INSTANCE;
    }
    // Progress per player, per familiar, per quest
    private static final Map<UUID, Map<ResourceLocation, Map<String, Integer>>> questProgress = new ConcurrentHashMap<>();
    /**
     * This is written only on the client distribution, where updateProgress stores the same value
     * here and in questProgress. Reads on that side come from this map.
     */
    private static final Map<UUID, Map<ResourceLocation, Map<String, Integer>>> clientQuestProgress = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Long>> lastUpdateTimes = new ConcurrentHashMap<>();
    private static boolean clearingProgress = false;

    /**
     * Updates the quest progress for a specific familiar
     */
    public static void updateProgress(UUID playerId, ResourceLocation familiarId, String questId, int progress) {
        try {
            // Check if the quest is completed for this familiar using the instance method
            boolean isCompleted = QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questId);
            if (isCompleted) {
                return; // Don't update progress for completed quests of this familiar
            }

            // On the client, also record progress in the client-side map
            if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) {
                clientQuestProgress.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                        .computeIfAbsent(familiarId, k -> new ConcurrentHashMap<>())
                        .put(questId, progress);
            }

            // Always keep track of server progress (used for saving)
            questProgress.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(familiarId, k -> new ConcurrentHashMap<>())
                    .put(questId, progress);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questprogresstracker.updateprogress.failed", "Error updating progress for quest: " + questId, e);
        }
    }

    /**
     * Updates quest progress for every familiar that has the quest;
     * ability slot quests only advance for the active familiar
     */
    public void updateQuestProgress(Player player, String questId, int increment) {
        try {
            int targetProgress = QuestActionManager.getInstance().getTargetProgress(questId);

            if (player.f_19853_.m_5776_()) {
                // On client, just send the packet and return
                ModNetworking.INSTANCE.sendToServer(new ClientToServerQuestProgressUpdatePacket(
                        player.m_142081_(), 
                        FamiliarEventHandler.getActiveFamiliarId(player), 
                        questId, 
                        increment));
                return;
            }

            // Server-side processing
            UUID playerId = player.m_142081_();
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
            List<QuestProgressSyncPacket.QuestUpdate> updates = new ArrayList<>();

            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questId);

            for (ResourceLocation familiarId : familiarsWithQuest) {
                // Skip if not the active familiar and it's an ability slot quest
                boolean isAbilitySlotQuest = AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, familiarId, questId);
                // When there is no active familiar, every ability slot quest is skipped.
                if (isAbilitySlotQuest && (activeFamiliar == null || !activeFamiliar.equals(familiarId))) {
                    continue; // Skip this familiar
                }

                if (QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questId)) {
                    continue;
                }

                int currentProgress = getCurrentProgressForFamiliar(playerId, familiarId, questId);
                // The result is clamped to the target: current 3, increment 5 and target 6 give 6.
                // A zero or negative increment never produces an update, because newProgress must
                // be greater than currentProgress.
                int newProgress = Math.min(currentProgress + increment, targetProgress);

                if (newProgress > currentProgress) {
                    updateProgress(playerId, familiarId, questId, newProgress);
                    updates.add(new QuestProgressSyncPacket.QuestUpdate(familiarId, questId, newProgress));

                    // completeQuest gets only the player and quest id. If several familiars reach
                    // the target in one call, it runs once for each of them.
                    if (newProgress >= targetProgress) {
                        QuestConstructors.completeQuest(player, questId);
                    }
                }
            }

            // One packet carries the changes for every familiar, and nothing is sent when no
            // familiar advanced.
            if (!updates.isEmpty() && player instanceof ServerPlayer serverPlayer) {
                ModNetworking.INSTANCE.sendTo(
                        new QuestProgressSyncPacket(playerId, updates),
                        serverPlayer.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                );
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questprogresstracker.updatequestprogress.failed", "Error updating quest progress for quest: " + questId, e);
        }
    }
    /**
     * Gets the current progress for a familiar's quest
     */
    public static int getCurrentProgressForFamiliar(UUID playerId, ResourceLocation familiarId, String questId) {
        try {
            // Use the appropriate map based on side (client vs server)
            if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) {
                return clientQuestProgress
                        .getOrDefault(playerId, Collections.emptyMap())
                        .getOrDefault(familiarId, Collections.emptyMap())
                        .getOrDefault(questId, 0);
            } else {
                // On server, always use questProgress
                return questProgress
                        .getOrDefault(playerId, Collections.emptyMap())
                        .getOrDefault(familiarId, Collections.emptyMap())
                        .getOrDefault(questId, 0);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questprogresstracker.getcurrentprogress.failed", "Error getting current progress for quest: " + questId, e);
            return 0;
        }
    }

    /**
     * Gets all quest progress for a player, organized by familiar, for saving
     * @param playerId The UUID of the player
     * @return A map of familiar IDs to quest IDs to progress values
     */
    public static Map<ResourceLocation, Map<String, Integer>> getQuestProgressForPlayerSave(UUID playerId) {
        try {
            // Always use the server-side questProgress for saving
            Map<ResourceLocation, Map<String, Integer>> progress = questProgress
                    .getOrDefault(playerId, Collections.emptyMap());
            // This copy is shallow: the per-familiar inner maps are still the live ones, so
            // changing them changes tracked progress.
            return new HashMap<>(progress); // Return a copy
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questprogresstracker.getquestprogressforplayersave.failed", "Error getting quest progress for player save for player: " + playerId, e);
            return new HashMap<>();
        }
    }

    /**
     * Client progress is cleared only on the client distribution, which is also the only place it
     * is written.
     */
    public static void clearAllProgress() {
        try {
            // Mark that clearing is in progress
            clearingProgress = true;

            // Clear all progress maps to ensure clean state
            questProgress.clear();
            lastUpdateTimes.clear();

            // Also clear client-side progress
            if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) {
                clientQuestProgress.clear();
            }

            // Reset the flag
            clearingProgress = false;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questprogresstracker.clearallprogress.failed", "Error clearing all progress", e);
        }
    }

    /**
     * This removes one quest's count. It also drops the familiar's map once that map is empty, so
     * empty familiars do not show up in the save copy. The player's map itself stays.
     */
    public static void clearProgressForQuest(UUID playerId, ResourceLocation familiarId, String questId) {
        try {
            // Prevent removing progress for completed quests
            if (QuestActionManager.getInstance().isQuestCompleted(playerId, null, questId)) {
                return;
            }

            // Use the appropriate map based on side (client vs server)
            if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) {
                Map<ResourceLocation, Map<String, Integer>> playerData = clientQuestProgress.get(playerId);
                if (playerData != null) {
                    Map<String, Integer> familiarData = playerData.get(familiarId);
                    if (familiarData != null) {
                        familiarData.remove(questId);
                        if (familiarData.isEmpty()) {
                            playerData.remove(familiarId);
                        }
                    }
                }
            } else {
                // On server, always use questProgress
                Map<ResourceLocation, Map<String, Integer>> playerData = questProgress.get(playerId);
                if (playerData != null) {
                    Map<String, Integer> familiarData = playerData.get(familiarId);
                    if (familiarData != null) {
                        familiarData.remove(questId);
                        if (familiarData.isEmpty()) {
                            playerData.remove(familiarId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questprogresstracker.clearprogressforquest.failed", "Error clearing progress for quest: " + questId, e);
        }
    }

    /**
     * This removes the player from all three maps on either side, including completed quests'
     * progress, with no completion check.
     */
    public static void clearAllProgressForPlayer(UUID playerId) {
        try {
            questProgress.remove(playerId);
            lastUpdateTimes.remove(playerId);
            clientQuestProgress.remove(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questprogresstracker.clearallprogressforplayer.failed", "Error clearing all progress for player: " + playerId, e);
        }
    }
}
