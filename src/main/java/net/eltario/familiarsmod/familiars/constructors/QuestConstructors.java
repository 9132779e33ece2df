/*
 * Turns game events and player state (position, inventory contents) into quest progress for
 * familiars, and finishes quests once their targets are met. Event-specific constructors for
 * kills, breeding, smelting, crafting, hunting and ticks filter their event and pass a one-step
 * increment to autoCompletionTracker. Movement and inventory-count quests keep their own state and
 * write through noCompletionTracker or QuestProgressTracker directly. Most entry points return
 * early when f_46443_ is true; the two incremental trackers instead forward the increment with
 * sendToServer. After each stored change a QuestProgressSyncPacket goes to the player when it is a
 * ServerPlayer, and completeQuest unlocks familiars or records ability-slot quests, sending its
 * own sync packets.
 */
package net.eltario.familiarsmod.familiars.constructors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.AbilityUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.general.ClientToServerQuestProgressUpdatePacket;
import net.eltario.familiarsmod.network.server.quest.QuestCompletionSyncPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarUnlockSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuestProgressSyncPacket;

public class QuestConstructors {

    private static MinecraftServer server;

    /**
     * Replaces whatever instance an earlier call stored in the static server field.
     */
    public static void setServer(MinecraftServer serverInstance) {
        try {
            server = serverInstance;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.setserver.failed", "Error in setServer", e);
        }
    }

    /**
     * Last known item count per player and quest name.
     */
    public static final Map<UUID, Map<String, Integer>> previousItemCounts = new HashMap<>();

    /**
     * Adds increment to each eligible familiar's stored progress, capped at targetCount, and never
     * completes the quest itself; callers such as processMovementQuest run
     * manualCompletionTrackerCheck afterwards. Returns true only if at least one familiar's stored
     * value changed.
     */
    public static boolean noCompletionTracker(Player player, String questName, int increment, int targetCount) {
        try {
            // When f_46443_ is true nothing is stored here: the player UUID, active familiar,
            // quest name and raw increment are sent to the server with sendToServer, and the call
            // reports false.
            if (player == null || player.f_19853_.f_46443_) {
                if (player != null) {
                    ModNetworking.INSTANCE.sendToServer(
                        new ClientToServerQuestProgressUpdatePacket(
                            player.m_142081_(),
                            FamiliarEventHandler.getActiveFamiliarId(player),
                            questName,
                            increment));
                }
                return false;
            }
            UUID playerId = player.m_142081_();
            QuestProgressTracker.getInstance();
            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance()
                    .getFamiliarsWithQuest(playerId, questName);
            // If any familiar holding this quest has already completed it, the whole call is
            // skipped, unless the quest is an ability-slot quest of the active familiar, which can
            // still progress after another familiar finished.
            boolean alreadyCompleted = isThisQuestCompletedAlready(playerId, familiarsWithQuest, questName);
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
            boolean isAbilityQuestForActiveFamiliar = activeFamiliar != null &&
                    AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questName);
            if (alreadyCompleted && !isAbilityQuestForActiveFamiliar) {
                return false;
            }
            boolean progressUpdated = false;
            // Eligibility per familiar: skip those that completed the quest, skip unlocked
            // familiars unless the quest is one of their ability-slot quests, and let ability-slot
            // quests progress only for the currently active familiar.
            for (ResourceLocation famId : familiarsWithQuest) {
                if (QuestActionManager.getInstance().isQuestCompleted(playerId, famId, questName)) {
                    continue;
                }
                boolean isAbilitySlotQuest = AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, famId, questName);
                if (!isAbilitySlotQuest && FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, famId)) {
                    continue;
                }
                // A null active familiar also skips every ability-slot quest, so such quests never
                // move while no familiar is active.
                if (isAbilitySlotQuest && (activeFamiliar == null || !activeFamiliar.equals(famId))) {
                    continue;
                }
                int currentProgress = QuestProgressTracker.getCurrentProgressForFamiliar(playerId, famId, questName);
                // Example: progress 8, increment 5, target 10 gives min(13, 10) = 10, which is
                // stored. At progress 10 the result stays 10 and nothing is written. A negative
                // increment, such as -2 from 5, gives 3, which is not greater, so this method
                // never lowers progress.
                int newProgress = Math.min(currentProgress + increment, targetCount);
                if (newProgress > currentProgress) {
                    QuestProgressTracker.updateProgress(playerId, famId, questName, newProgress);
                    progressUpdated = true;
                    // Each changed familiar gets its own single-entry sync packet. A
                    // non-ServerPlayer still has its progress stored but receives no packet.
                    if (player instanceof ServerPlayer serverPlayer) {
                        ModNetworking.INSTANCE.sendTo(
                            new QuestProgressSyncPacket(
                                playerId,
                                List.of(new QuestProgressSyncPacket.QuestUpdate(famId, questName, newProgress))
                            ),
                            serverPlayer.f_8906_.m_6198_(),
                                net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            }
            // Only true when some familiar's value was actually raised; already-capped or skipped
            // familiars leave it false.
            return progressUpdated;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.nocompletiontracker.failed", "Error in noCompletionTracker", e);
            return false;
        }
    }

    /**
     * Compares stored progress against targetProgress and calls completeQuest when it has been
     * reached. Unlike the trackers it does not filter out unlocked familiars; any familiar holding
     * the quest that has not completed it is checked.
     */
    public static void manualCompletionTrackerCheck(Player player, String questName, int targetProgress) {
        try {
            if (player == null || player.f_19853_.f_46443_) {
                return;
            }
            UUID playerId = player.m_142081_();
            boolean questCompleted = false;
            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance()
                    .getFamiliarsWithQuest(playerId, questName);
            for (ResourceLocation familiarId : familiarsWithQuest) {
                boolean isCompleted = QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questName);
                if (isCompleted) {
                    continue;
                }
                int currentProgress = QuestProgressTracker.getCurrentProgressForFamiliar(playerId, familiarId, questName);
                // completeQuest acts on every familiar holding the quest, not just familiarId, so
                // one familiar reaching the target completes the quest for all the familiars it
                // governs.
                if (currentProgress >= targetProgress) {
                    completeQuest(player, questName);
                    questCompleted = true;
                }
            }
            // The active familiar's ability-slot quest is checked on its own, with the same
            // not-completed and target tests, so it can complete even if none of the familiars
            // from getFamiliarsWithQuest qualified.
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
            if (activeFamiliar != null && AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questName)) {
                boolean isActiveCompleted = QuestActionManager.getInstance().isQuestCompleted(playerId, activeFamiliar, questName);
                if (!isActiveCompleted) {
                    int currentProgress = QuestProgressTracker.getCurrentProgressForFamiliar(playerId, activeFamiliar, questName);
                    if (currentProgress >= targetProgress) {
                        completeQuest(player, questName);
                        questCompleted = true;
                    }
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.manualcompletiontracker.failed", "Error in manualCompletionTrackerCheck", e);
        }
    }

    /**
     * Sets progress to an absolute progressValue rather than adding to it, using the same
     * early-exit and eligibility rules as noCompletionTracker. No cap is applied and no completion
     * is triggered.
     */
    public static boolean manualProgressTracker(Player player, String questName, int progressValue) {
        try {
            if (player == null || player.f_19853_.f_46443_) {
                return false;
            }
            UUID playerId = player.m_142081_();
            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance()
                    .getFamiliarsWithQuest(playerId, questName);
            boolean alreadyCompleted = isThisQuestCompletedAlready(playerId, familiarsWithQuest, questName);
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
            boolean isAbilityQuestForActiveFamiliar = activeFamiliar != null &&
                    AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questName);
            if (alreadyCompleted && !isAbilityQuestForActiveFamiliar) {
                return false;
            }
            boolean progressUpdated = false;
            List<QuestProgressSyncPacket.QuestUpdate> updates = new ArrayList<>();
            for (ResourceLocation famId : familiarsWithQuest) {
                if (QuestActionManager.getInstance().isQuestCompleted(playerId, famId, questName)) {
                    continue;
                }
                boolean isAbilitySlotQuest = AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, famId, questName);
                if (!isAbilitySlotQuest && FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, famId)) {
                    continue;
                }
                if (isAbilitySlotQuest && (activeFamiliar == null || !activeFamiliar.equals(famId))) {
                    continue;
                }
                int currentProgress = QuestProgressTracker.getCurrentProgressForFamiliar(playerId, famId, questName);
                // Any difference is written, including a lower value. For example, stored 12 with
                // progressValue 7 stores 7, and stored 7 with progressValue 7 writes nothing.
                if (progressValue != currentProgress) {
                    QuestProgressTracker.updateProgress(playerId, famId, questName, progressValue);
                    updates.add(new QuestProgressSyncPacket.QuestUpdate(famId, questName, progressValue));
                    progressUpdated = true;
                }
            }
            // All changed familiars are sent together in one QuestProgressSyncPacket rather than
            // one packet each; when nothing changed, no packet is sent.
            if (!updates.isEmpty() && player instanceof ServerPlayer serverPlayer) {
                ModNetworking.INSTANCE.sendTo(
                    new QuestProgressSyncPacket(playerId, updates),
                    serverPlayer.f_8906_.m_6198_(),
                        net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                );
            }
            return progressUpdated;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.manualprogresstracker.failed", "Error in manualProgressTracker", e);
            return false;
        }
    }

    /**
     * Returns true as soon as any familiar in the set has the quest marked completed. An empty
     * set, or an exception from QuestActionManager, yields false.
     */
    public static boolean isThisQuestCompletedAlready(UUID playerId, Set<ResourceLocation> familiarsWithQuest, String questName) {
        try {
            for (ResourceLocation familiarId : familiarsWithQuest) {
                boolean isCompleted = QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questName);
                if (isCompleted) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.isquestcompletedalready.failed", "Error in isThisQuestCompletedAlready", e);
            return false;
        }
    }

    /**
     * Where f_46443_ is true it forwards the increment to the server exactly as
     * noCompletionTracker does. Otherwise it hands the increment to
     * QuestProgressTracker.updateQuestProgress, which receives the player rather than a familiar,
     * and reports true without checking whether anything changed.
     */
    public static boolean autoCompletionTracker(Player player, String questName, int increment, int targetCount) {
        try {
            if (player == null || player.f_19853_.f_46443_) {
                if (player != null) {
                    ModNetworking.INSTANCE.sendToServer(
                        new ClientToServerQuestProgressUpdatePacket(
                            player.m_142081_(),
                            FamiliarEventHandler.getActiveFamiliarId(player),
                            questName,
                            increment));
                }
                return false;
            }
            // targetCount is not passed on, so any cap or completion for this path is decided
            // inside updateQuestProgress.
            QuestProgressTracker.getInstance().updateQuestProgress(player, questName, increment);
            return true;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.autocompletiontracker.failed", "Error in autoCompletionTracker", e);
            return false;
        }
    }

    /**
     * Counts one step when the value from the damage source's m_7639_ is a Player and the dead
     * entity's m_6095_ is the same EntityType instance. Any other source, including a non-player
     * one, returns false without touching progress.
     */
    public static boolean constructKillQuest(LivingDeathEvent event, EntityType<?> entityType, String questName, int targetCount) {
        try {
            if (!(event.getSource().m_7639_() instanceof Player player)) return false;
            if (event.getEntityLiving().m_6095_() == entityType) {
                return autoCompletionTracker(player, questName, 1, targetCount);
            }
            return false;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.constructkillquest.failed", "Error in constructKillQuest", e);
            return false;
        }
    }

    /**
     * Counts one step when the newborn is an Animal of entityType and the event names a causing
     * player. Non-animal children or a null player are ignored.
     */
    public static boolean constructBreedQuest(BabyEntitySpawnEvent event, EntityType<?> entityType, String questName, int targetCount) {
        try {
            if (!(event.getChild() instanceof Animal baby)) return false;
            if (baby.m_6095_() != entityType) return false;
            Player player = event.getCausedByPlayer();
            if (player == null) return false;
            return autoCompletionTracker(player, questName, 1, targetCount);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.constructbreedquest.failed", "Error in constructBreedQuest", e);
            return false;
        }
    }

    /**
     * Matches by Item identity on the smelted stack, so any item other than targetItem is ignored,
     * and each event counts as one step however many items the stack holds.
     */
    public static boolean constructSmeltQuest(PlayerEvent.ItemSmeltedEvent event, Item targetItem, String questName, int targetCount) {
        try {
            Player player = event.getPlayer();
            if (player == null) return false;
            Item smeltedItem = event.getSmelting().m_41720_();
            if (smeltedItem != targetItem) return false;
            return autoCompletionTracker(player, questName, 1, targetCount);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.constructsmeltquest.failed", "Error in constructSmeltQuest", e);
            return false;
        }
    }

    /**
     * target may be a single Item or a Set of Items; any other type never matches. As with
     * smelting, one crafting event counts as one step whatever the stack size.
     */
    public static boolean constructCraftQuest(PlayerEvent.ItemCraftedEvent event, Object target, String questName, int targetCount) {
        try {
            Player player = event.getPlayer();
            if (player == null) return false;
            Item craftedItem = event.getCrafting().m_41720_();
            boolean matches;
            if (target instanceof Item item) {
                matches = craftedItem == item;
            } else if (target instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<Item> itemSet = (Set<Item>) target;
                matches = itemSet.contains(craftedItem);
            } else {
                matches = false;
            }
            if (!matches) return false;
            return autoCompletionTracker(player, questName, 1, targetCount);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.constructcraftquest.failed", "Error in constructCraftQuest", e);
            return false;
        }
    }

    /**
     * Follows the same rule as constructKillQuest: one step when the player-caused death matches
     * entityType.
     */
    public static boolean constructHuntQuest(LivingDeathEvent event, EntityType<?> entityType, String questName, int targetCount) {
        try {
            if (!(event.getSource().m_7639_() instanceof Player player)) return false;
            if (event.getEntityLiving().m_6095_() == entityType) {
                return autoCompletionTracker(player, questName, 1, targetCount);
            }
            return false;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.constructhuntquest.failed", "Error in constructHuntQuest", e);
            return false;
        }
    }

    /**
     * Adds one step per PlayerTickEvent delivered while f_46443_ is false, so targetTicks is
     * measured in events that reach this method.
     */
    public static boolean constructTimedQuest(TickEvent.PlayerTickEvent event, String questName, int targetTicks) {
        try {
            Player player = event.player;
            if (player.f_19853_.f_46443_) return false;
            return autoCompletionTracker(player, questName, 1, targetTicks);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.constructtimedquest.failed", "Error in constructTimedQuest", e);
            return false;
        }
    }

    /**
     * Counts at most one step per call when the player's block X or Z differs from the last
     * position stored for any familiar holding the quest. Each familiar keeps its own last X and Z
     * under lastXKey and lastZKey in QuestWorldDataManager persistent data.
     */
    public static boolean processMovementQuest(Player player, String questName, String lastXKey, String lastZKey,
                                               int targetCount) {
        try {
            if (player == null || player.f_19853_.f_46443_) {
                return false;
            }
            UUID playerId = player.m_142081_();
            // Floor, not truncation, gives block coordinates. For example, x = -0.5 becomes -1 and
            // x = 10.7 becomes 10, so moving within one block never counts.
            int currentX = (int) Math.floor(player.m_20185_());
            int currentZ = (int) Math.floor(player.m_20189_());

            // Get all familiars that have this quest
            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance()
                .getFamiliarsWithQuest(playerId, questName);
            // With no familiar holding the quest there is nothing to compare against, so no
            // position is stored.
            if (familiarsWithQuest.isEmpty()) {
                return false;
            }

            FamiliarEventHandler.getActiveFamiliarId(player);

            // Check position change against each familiar's stored last position
            boolean anyPositionChanged = false;
            for (ResourceLocation familiarId : familiarsWithQuest) {
                CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, familiarId);
                int lastX = data.m_128451_(lastXKey);
                int lastZ = data.m_128451_(lastZKey);

                // Example: stored (10, 4) and player at x 10.7, z 5.2 gives (10, 5); |5 - 4| = 1,
                // so both coordinates are saved and the move counts. A jump of several blocks
                // still yields only one step.
                if (Math.abs(currentX - lastX) >= 1 || Math.abs(currentZ - lastZ) >= 1) {
                    QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, familiarId, lastXKey, currentX);
                    QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, familiarId, lastZKey, currentZ);
                    anyPositionChanged = true;
                }
            }

            // Stored positions are already updated before this point; progress is then raised once
            // for all eligible familiars, the target is checked with manualCompletionTrackerCheck,
            // and the position keys are removed for familiars that completed the quest.
            if (!anyPositionChanged) {
                return false;
            }

            // Player moved - progress ALL familiars with this quest simultaneously
            boolean updated = noCompletionTracker(player, questName, 1, targetCount);

            // Check whether the quest is now complete
            manualCompletionTrackerCheck(player, questName, targetCount);

            // Clean up persistent data if quest completed for any familiar
            for (ResourceLocation familiarId : familiarsWithQuest) {
                // Clearing the keys for a completed familiar means its next comparison starts
                // without a stored position.
                if (QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questName)) {
                    QuestWorldDataManager.getInstance().clearFamiliarKeys(player, familiarId, lastXKey, lastZKey);
                }
            }

            // Reports whether noCompletionTracker raised any progress. A detected move can still
            // return false when every familiar is capped or skipped.
            return updated;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.processmovementquest.failed", "Error in processMovementQuest", e);
            return false;
        }
    }

    /**
     * Uses questName + "LastX" and questName + "LastZ" as storage keys, so two quests with
     * different names never share a stored position.
     */
    public static boolean processMovementQuest(Player player, String questName, int targetCount) {
        return processMovementQuest(player, questName, questName + "LastX", questName + "LastZ", targetCount);
    }

    /**
     * Derives progress from the number of matching items the player holds, including items inside
     * shulker boxes in the inventory, and caches the last count per player and quest in
     * previousItemCounts. Calls with a null player do nothing; unlike the other trackers it does
     * no f_46443_ check.
     */
    public static void zDoNotUse_ItemQuestHandlerConstructor(Player player, Set<Item> targetItems, String questName, int targetCount, QuestCategory questCategory) {
        try {
            if (player == null) {
                return;
            }

            UUID playerId = player.m_142081_();
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);

            // Initialize player's item counts if they don't exist
            Map<String, Integer> playerQuestData = previousItemCounts.computeIfAbsent(playerId, k -> new HashMap<>());

            // Count CURRENT items based on the pre-resolved set
            int currentCount = 0;
            // Only the f_35974_ stacks of m_150109_ are counted. Empty stacks are skipped before
            // both the direct match and the shulker check.
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (stack.m_41619_()) continue;

                if (targetItems.contains(stack.m_41720_())) {
                    currentCount += stack.m_41613_();
                }

                // A shulker box item stack is opened by reading its Items list into a fresh
                // 27-slot list, and matching stacks inside are added too. Example: a stack of 10
                // target items plus a shulker holding two stacks of 64 gives a count of 138.
                if (stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof ShulkerBoxBlock) {
                    CompoundTag blockEntityTag = stack.m_41737_("BlockEntityTag");
                    if (blockEntityTag != null && blockEntityTag.m_128425_("Items", 9)) {
                        NonNullList<ItemStack> shulkerItems = NonNullList.m_122780_(27, ItemStack.f_41583_);
                        ContainerHelper.m_18980_(blockEntityTag, shulkerItems);

                        for (ItemStack itemStack : shulkerItems) {
                            if (targetItems.contains(itemStack.m_41720_())) {
                                currentCount += itemStack.m_41613_();
                            }
                        }
                    }
                }
            }

            // -1 marks a quest never counted for this player. Any count that differs from the
            // cached one, including the first, takes the branch below.
            int previousCount = playerQuestData.getOrDefault(questName, -1);
            boolean needsInitialization = (previousCount == -1);
            boolean needsRecount = (previousCount != currentCount);

            // ALWAYS run the update logic when there's any change in state.
            if (needsInitialization || needsRecount) {
                playerQuestData.put(questName, currentCount);

                // Each familiar that has not completed the quest gets the raw item count as its
                // progress, uncapped. For example, a count of 70 with a target of 64 stores 70.
                // Each write sends its own sync packet.
                Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questName);
                for (ResourceLocation familiarId : familiarsWithQuest) {
                    if (!QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questName)) {
                        QuestProgressTracker.getInstance().updateProgress(playerId, familiarId, questName, currentCount);
                        if (player instanceof ServerPlayer serverPlayer) {
                            ModNetworking.INSTANCE.sendTo(
                                new QuestProgressSyncPacket(playerId, List.of(new QuestProgressSyncPacket.QuestUpdate(familiarId, questName, currentCount))),
                                serverPlayer.f_8906_.m_6198_(), net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                            );
                        }
                        // Completion fires here only when the count reaches targetCount and
                        // ManualCompletionCheckItemQuest() is false for questCategory; otherwise
                        // completion is left to a separate check.
                        if (currentCount >= targetCount && !questCategory.ManualCompletionCheckItemQuest()) {
                            completeQuest(player, questName);
                        }
                    }
                }
                // The cache was updated before the loop, so a later call with the same count finds
                // no change.
                return;
            }

            // Update based on the net change since the last known state
            int netChange = currentCount - previousCount;
            if (netChange != 0) {
                boolean isActiveFamiliarQuest = activeFamiliar != null &&
                    FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, activeFamiliar) &&
                    AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questName);

                if (isActiveFamiliarQuest) {
                    if (questCategory.ManualCompletionCheckItemQuest()) {
                        noCompletionTracker(player, questName, netChange, targetCount);
                    } else {
                        autoCompletionTracker(player, questName, netChange, targetCount);
                    }
                } else {
                    Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questName);
                    for (ResourceLocation familiarId : familiarsWithQuest) {
                        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, familiarId)) {
                            if (questCategory.ManualCompletionCheckItemQuest()) {
                                noCompletionTracker(player, questName, netChange, targetCount);
                            } else {
                                autoCompletionTracker(player, questName, netChange, targetCount);
                            }
                            break;
                        }
                    }
                }
                playerQuestData.put(questName, currentCount);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.zdnuitemquesthandler.failed", "Error in zDNU_ItemQuestHandlerConstructor", e);
        }
    }

    /**
     * Applies the effects of finishing questId. Familiars whose unlock requirement names this
     * quest are unlocked if still locked and have their progress cleared. Then, if the active
     * familiar is unlocked and the quest is one of its ability-slot quests, the quest is recorded
     * as completed for it. player must be non-null; a null player ends in the catch block and is
     * logged.
     */
    public static void completeQuest(Player player, String questId) {
        try {
            UUID playerId = player.m_142081_();
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
            boolean questWasCompleted = false;

            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questId);
            for (ResourceLocation familiarId : familiarsWithQuest) {
                FamiliarUnlockManager.UnlockRequirement requirement = FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
                // Only familiars whose requiredQuestId equals questId are affected; a familiar
                // that holds the quest under another role is left untouched by this loop.
                if (requirement != null && requirement.requiredQuestId.equals(questId)) {
                    if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, familiarId)) {
                        FamiliarUnlockManager.getInstance().unlockFamiliar(playerId, familiarId);
                        questWasCompleted = true;
                        if (player instanceof ServerPlayer serverPlayer) {
                            ModNetworking.INSTANCE.sendTo(
                                new FamiliarUnlockSyncPacket(playerId, familiarId),
                                serverPlayer.f_8906_.m_6198_(),
                                    net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                            );
                        }
                    }
                    // Progress is cleared even when the familiar was already unlocked, so repeated
                    // calls leave no stored progress behind.
                    QuestProgressTracker.clearProgressForQuest(playerId, familiarId, questId);
                }
            }
            // The active familiar must already be unlocked here, so a quest that both unlocks the
            // active familiar and serves as its ability-slot quest can reach this branch in the
            // same call after the loop above unlocks it.
            if (activeFamiliar != null && FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, activeFamiliar)) {
                if (AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questId)) {
                    QuestProgressTracker.clearProgressForQuest(playerId, activeFamiliar, questId);
                    questWasCompleted = true;
                    // Marking happens before checkUnlockAbilitySlot, so that check runs with this
                    // quest already recorded as completed. The sync packet tells the client about
                    // the same completion.
                    QuestActionManager.getInstance().markQuestAsCompleted(playerId, questId, activeFamiliar);
                    if (player instanceof ServerPlayer serverPlayer) {
                        ModNetworking.INSTANCE.sendTo(
                            new QuestCompletionSyncPacket(playerId, questId, activeFamiliar),
                            serverPlayer.f_8906_.m_6198_(),
                                net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                    AbilityUnlockManager.getInstance().checkUnlockAbilitySlot(player, activeFamiliar);
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.completequest.failed", "Error in completeQuest", e);
        }
    }

    /**
     * Sets progress back to 0. With specificFamiliarId it resets only that familiar, and only if
     * it holds the quest, whether locked or not. With null it resets every locked familiar holding
     * the quest plus the active familiar's ability-slot quest.
     */
    public static void resetQuestProgress(Player player, String questName, ResourceLocation specificFamiliarId) {
        try {
            if (player == null || player.f_19853_.f_46443_) {
                return;
            }
            UUID playerId = player.m_142081_();
            List<QuestProgressSyncPacket.QuestUpdate> updates = new ArrayList<>();
            // Get all familiars that have this quest assigned
            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance()
                    .getFamiliarsWithQuest(playerId, questName);
            // A specificFamiliarId that does not hold this quest makes the call a no-op, and no
            // packet is sent.
            if (specificFamiliarId != null) {
                // Reset for specific familiar only if it has this quest
                if (familiarsWithQuest.contains(specificFamiliarId)) {
                    int currentProgress = QuestProgressTracker.getCurrentProgressForFamiliar(playerId, specificFamiliarId, questName);
                    if (currentProgress > 0) {
                        QuestProgressTracker.getInstance().updateProgress(playerId, specificFamiliarId, questName, 0);
                        updates.add(new QuestProgressSyncPacket.QuestUpdate(specificFamiliarId, questName, 0));
                    }
                }
            } else {
                // Reset for familiars that are still locked
                for (ResourceLocation familiarId : familiarsWithQuest) {
                    // Skip unlocked familiars
                    if (FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, familiarId)) {
                        continue;
                    }
                    int currentProgress = QuestProgressTracker.getCurrentProgressForFamiliar(playerId, familiarId, questName);
                    if (currentProgress > 0) {
                        QuestProgressTracker.getInstance().updateProgress(playerId, familiarId, questName, 0);
                        updates.add(new QuestProgressSyncPacket.QuestUpdate(familiarId, questName, 0));
                    }
                }
                // Handle ability slot quests for active familiar (special case)
                ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
                // The active familiar is handled apart from the loop because the loop skips
                // unlocked familiars, and ability-slot quests belong to unlocked ones.
                if (activeFamiliar != null && AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questName)) {
                    int currentProgress = QuestProgressTracker.getCurrentProgressForFamiliar(playerId, activeFamiliar, questName);
                    if (currentProgress > 0) {
                        QuestProgressTracker.getInstance().updateProgress(playerId, activeFamiliar, questName, 0);
                        updates.add(new QuestProgressSyncPacket.QuestUpdate(activeFamiliar, questName, 0));
                    }
                }
            }
            // Familiars already at 0 add no entry, so a reset of untouched progress sends nothing;
            // all resets go out in one packet.
            if (!updates.isEmpty() && player instanceof ServerPlayer serverPlayer) {
                ModNetworking.INSTANCE.sendTo(
                    new QuestProgressSyncPacket(playerId, updates),
                    serverPlayer.f_8906_.m_6198_(),
                        net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                );
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.resetquestprogress.failed", "Error in resetQuestProgress", e);
        }
    }

    /**
     * Returns the highest stored progress for the quest across every familiar holding it and the
     * active familiar's ability-slot entry. It does no f_46443_ check and reads only the tracker.
     * Null player, no familiars, or an exception all give 0.
     */
    public static int getQuestProgressForActions(Player player, String questName) {
        try {
            if (player == null) {
                return 0;
            }
            UUID playerId = player.m_142081_();
            QuestProgressTracker.getInstance();

            // Get all familiars that have this quest
            int currentProgress = 0;
            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance()
                    .getFamiliarsWithQuest(playerId, questName);
            // Find the highest progress among all familiars with this quest
            for (ResourceLocation familiarId : familiarsWithQuest) {
                // The maximum is used, not the sum. For example, two familiars at 3 and 7 report
                // 7.
                currentProgress = Math.max(currentProgress,
                        QuestProgressTracker.getCurrentProgressForFamiliar(playerId, familiarId, questName));
            }
            // Check for ability slot quest progress
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
            // Included only when the quest is an ability-slot quest of the active familiar, so it
            // can raise the result above the values from the loop.
            if (activeFamiliar != null && AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questName)) {
                currentProgress = Math.max(currentProgress,
                        QuestProgressTracker.getCurrentProgressForFamiliar(playerId, activeFamiliar, questName));
            }
            return currentProgress;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questconstructor.getquestprogressforactions.failed", "Error in getQuestProgressForActions", e);
            return 0;
        }
    }
}
