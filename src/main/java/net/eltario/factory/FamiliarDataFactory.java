/*
 * Gathers static pass-throughs to the familiar registry, the unlock and ability-slot managers, and
 * the quest trackers, so callers reach skin, unlock, quest and ability state through one class
 * with no state of its own. Most methods forward their arguments unchanged, while the quest
 * lookups read FamiliarUnlockManager's per-player maps (quest id to familiar ids) directly and
 * copy the results into new sets. The preemptive quest check runs a fixed chain: processFullCheck
 * first asks shouldProcessQuestEvent whether the quest belongs to the player's unlock or active
 * ability-slot quests, then areAllQuestInstancesCompleted decides whether any instance still needs
 * tracking.
 */
package net.eltario.factory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.ability.AbilitySlotIndex;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.constructors.QuestConstructors;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;

/**
 * Static bridge to FamiliarRegistryAPI, FamiliarUnlockManager and the
 * quest and ability managers.
 */
public class FamiliarDataFactory {

    // FamiliarRegistryAPI bridges
    public static List<ResourceLocation> getAllFamiliarIds() {
        // Reads the global familiar list, not one player's; getPlayerFamiliarIds below gives the
        // per-player view.
        return FamiliarRegistryAPI.getGlobalFamiliarNames();
    }

    public static int getFamiliarCount() {
        return FamiliarRegistryAPI.getAllGlobalFamiliars();
    }

    public static boolean isFamiliarRegistered(ResourceLocation id) {
        return FamiliarRegistryAPI.isFamiliarRegistered(id);
    }

    public static boolean isEntityFamiliar(EntityType<?> entityType) {
        return FamiliarRegistryAPI.isEntityFamiliar(entityType);
    }

    public static ResourceLocation getFamiliarIdFromEntityType(EntityType<?> entityType) {
        return FamiliarRegistryAPI.getGlobalFamiliarId(entityType);
    }

    public static String getFamiliarDisplayName(ResourceLocation familiarId) {
        return FamiliarRegistryAPI.getGlobalFamiliarDisplayName(familiarId);
    }

    public static FamiliarRegistryAPI.FamiliarData getFamiliarData(ResourceLocation familiarId) {
        return FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
    }

    /**
     * Per-player counterpart of getFamiliarData: the same id can map to different data for
     * different players.
     */
    public static FamiliarRegistryAPI.FamiliarData getPlayerFamiliarData(UUID playerId, ResourceLocation familiarId) {
        return FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);
    }

    public static List<ResourceLocation> getPlayerFamiliarIds(UUID playerId) {
        return FamiliarRegistryAPI.getAllFamiliarNames(playerId);
    }

    public static ResourceLocation getPlayerFamiliarIdFromEntityType(UUID playerId, EntityType<?> entityType) {
        return FamiliarRegistryAPI.getFamiliarId(playerId, entityType);
    }

    public static boolean hasFamiliarUnlocked(UUID playerId, ResourceLocation familiarId) {
        return FamiliarRegistryAPI.isFamiliarUnlocked(playerId, familiarId);
    }

    public static void unlockFamiliar(UUID playerId, ResourceLocation familiarId) {
        FamiliarRegistryAPI.unlockFamiliar(playerId, familiarId);
    }

    // Disabled familiars and skin management
    public static boolean isFamiliarDisabled(ResourceLocation familiarId) {
        return FamiliarRegistryAPI.isFamiliarDisabled(familiarId);
    }

    public static void setFamiliarDisabled(ResourceLocation familiarId, boolean disable) {
        FamiliarRegistryAPI.setDisabledFamiliar(familiarId, disable);
    }

    /**
     * Hands back whatever set getGlobalDisabledFamiliarsRaw returns, with no copy made here.
     */
    public static Set<ResourceLocation> getDisabledFamiliars() {
        return FamiliarRegistryAPI.getGlobalDisabledFamiliarsRaw();
    }

    public static ResourceLocation getCurrentSkin(UUID playerId, ResourceLocation familiarId) {
        return FamiliarRegistryAPI.getCurrentSkin(playerId, familiarId);
    }

    public static void setSkinIndex(UUID playerId, ResourceLocation familiarId, int skinIndex) {
        FamiliarRegistryAPI.setSkinIndex(playerId, familiarId, skinIndex);
    }

    public static int getSkinIndex(UUID playerId, ResourceLocation familiarId) {
        return FamiliarRegistryAPI.getSkinIndex(playerId, familiarId);
    }

    // Access to registry data
    public static Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> getGlobalRegistry() {
        // Both registry accessors return the API's maps directly, so any change a caller makes
        // goes through to whatever those maps are.
        return FamiliarRegistryAPI.getGlobalRegistry();
    }

    public static Map<UUID, Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData>> getPlayerRegistry() {
        return FamiliarRegistryAPI.getPlayerRegistry();
    }

    // FamiliarUnlockManager bridges
    public static boolean isAbilitySlotQuest(UUID playerId, String questId) {
        // Reads the singleton's playerAbilitySlotQuestMap field directly; a player with no map
        // gives false instead of an exception, and only key presence counts, so a quest mapped to
        // an empty list still returns true.
        Map<String, List<ResourceLocation>> abilitySlotMap =
                FamiliarUnlockManager.getInstance().playerAbilitySlotQuestMap.get(playerId);
        return abilitySlotMap != null && abilitySlotMap.containsKey(questId);
    }

    /**
     * Same key-presence test as isAbilitySlotQuest, but against playerQuestToFamiliarMap, so it
     * answers whether the quest unlocks any familiar for this player.
     */
    public static boolean isFamiliarUnlockQuest(UUID playerId, String questId) {
        Map<String, List<ResourceLocation>> questMap =
                FamiliarUnlockManager.getInstance().playerQuestToFamiliarMap.get(playerId);
        return questMap != null && questMap.containsKey(questId);
    }

    /**
     * Asks AbilitySlotUnlockManager about one familiar, unlike isAbilitySlotQuest, which only
     * checks the player's quest map.
     */
    public static boolean isFamiliarAbilitySlotQuest(UUID playerId, ResourceLocation familiarId, String questId) {
        return AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, familiarId, questId);
    }

    /**
     * True only when this familiar's UnlockRequirement names exactly this quest; a missing
     * requirement or null requiredQuestId gives false, and equals is called on the stored id, so a
     * null questId gives false rather than throwing.
     */
    public static boolean isFamiliarUnlockQuest(UUID playerId, ResourceLocation familiarId, String questId) {
        FamiliarUnlockManager.UnlockRequirement req =
                FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
        return req != null && req.requiredQuestId != null && req.requiredQuestId.equals(questId);
    }

    public static boolean isActiveAbilitySlotQuest(Player player, String questId) {
        UUID playerId = player.m_142081_();
        // With no active familiar the result is false before AbilitySlotUnlockManager is
        // consulted.
        ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
        return activeFamiliar != null &&
                AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questId);
    }

    public static Set<ResourceLocation> getFamiliarsWithAbilitySlotQuest(UUID playerId, String questId) {
        Map<String, List<ResourceLocation>> abilitySlotMap =
                FamiliarUnlockManager.getInstance().playerAbilitySlotQuestMap.get(playerId);

        if (abilitySlotMap != null && abilitySlotMap.containsKey(questId)) {
            // Copies the stored list into a new HashSet, so callers may change the result without
            // touching the manager's list, and duplicates collapse: a list [a, a, b] becomes {a,
            // b}.
            return new HashSet<>(abilitySlotMap.get(questId));
        }

        // Returns an empty set rather than null when the player or quest is absent, so callers can
        // iterate without a null check.
        return new HashSet<>();
    }

    public static Set<ResourceLocation> getFamiliarsWithUnlockQuest(UUID playerId, String questId) {
        Map<String, List<ResourceLocation>> questMap =
                FamiliarUnlockManager.getInstance().playerQuestToFamiliarMap.get(playerId);

        if (questMap != null && questMap.containsKey(questId)) {
            return new HashSet<>(questMap.get(questId));
        }

        return new HashSet<>();
    }

    /**
     * Builds the union of the familiar's unlock quest and every ability-slot quest whose familiar
     * list contains it, scanning all of the player's ability-slot entries.
     */
    public static Set<String> getAllQuestsForFamiliar(UUID playerId, ResourceLocation familiarId) {
        Set<String> quests = new HashSet<>();

        // Add unlock quest if available
        FamiliarUnlockManager.UnlockRequirement req =
                FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
        // An empty requiredQuestId is skipped along with null, so it never appears in the result.
        if (req != null && req.requiredQuestId != null && !req.requiredQuestId.isEmpty()) {
            quests.add(req.requiredQuestId);
        }

        // Search for ability slot quests
        Map<String, List<ResourceLocation>> abilitySlotMap =
                FamiliarUnlockManager.getInstance().playerAbilitySlotQuestMap.get(playerId);

        if (abilitySlotMap != null) {
            // Example: requirement "q1" and map {q2: [f], q3: [g]} give {q1, q2} for familiar f.
            for (var entry : abilitySlotMap.entrySet()) {
                if (entry.getValue().contains(familiarId)) {
                    quests.add(entry.getKey());
                }
            }
        }

        return quests;
    }

    // Quest tracker bridges
    public static boolean zTRACKER_NoCompletion_AbilitySlotSpecific(Player player, String questId, int increment, int targetCount) {
        UUID playerId = player.m_142081_();
        ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);

        // Progress is forwarded only when the active familiar owns this quest as an ability-slot
        // quest; otherwise false is returned and nothing is recorded.
        if (activeFamiliar != null &&
                AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questId)) {
            return QuestConstructors.noCompletionTracker(player, questId, increment, targetCount);
        }

        return false;
    }

    /**
     * Unconditional form of the method above: progress is forwarded whatever familiar is active.
     */
    public static boolean zTRACKER_NoCompletion(Player player, String questId, int increment, int targetCount) {
        return QuestConstructors.noCompletionTracker(player, questId, increment, targetCount);
    }

    public static boolean zTRACKER_NoCompletion_SetDirectValue(Player player, String questId, int exactValue) {
        // Passes exactValue to manualProgressTracker instead of the increment and target used by
        // the noCompletion variants.
        return QuestConstructors.manualProgressTracker(player, questId, exactValue);
    }

    public static void zTRACKER_ManualCompletionCheck(Player player, String questId, int exactValue) {
        QuestConstructors.manualCompletionTrackerCheck(player, questId, exactValue);
    }

    public static void zTRACKER_AutoCompletion_Generic(Player player, String questId, int increment, int targetCount) {
        QuestConstructors.autoCompletionTracker(player, questId, increment, targetCount);
    }

    /**
     * The event-driven variants only pass their event, match target and count on to
     * QuestConstructors; the kill and hunt forms both take a LivingDeathEvent but go to different
     * builders.
     */
    public static void zTRACKER_AutoCompletion_KillQuest(LivingDeathEvent event, EntityType<?> entityType,
                                                         String questId, int targetCount) {
        QuestConstructors.constructKillQuest(event, entityType, questId, targetCount);
    }

    public static void zTRACKER_AutoCompletion_BreedQuest(BabyEntitySpawnEvent event, EntityType<?> entityType,
                                                          String questId, int targetCount) {
        QuestConstructors.constructBreedQuest(event, entityType, questId, targetCount);
    }

    public static void zTRACKER_AutoCompletion_SmeltQuest(PlayerEvent.ItemSmeltedEvent event, Item targetItem,
                                                          String questId, int targetCount) {
        QuestConstructors.constructSmeltQuest(event, targetItem, questId, targetCount);
    }

    public static void zTRACKER_AutoCompletion_CraftQuest(PlayerEvent.ItemCraftedEvent event, Object target,
                                                          String questId, int targetCount) {
        // target is typed Object here and handed on as is, so any checks on what it may be happen
        // in constructCraftQuest.
        QuestConstructors.constructCraftQuest(event, target, questId, targetCount);
    }

    public static void zTRACKER_AutoCompletion_HuntQuest(LivingDeathEvent event, EntityType<?> entityType,
                                                         String questId, int targetCount) {
        QuestConstructors.constructHuntQuest(event, entityType, questId, targetCount);
    }

    public static void zTRACKER_AutoCompletion_TimedQuest(TickEvent.PlayerTickEvent event, String questId, int targetTicks) {
        QuestConstructors.constructTimedQuest(event, questId, targetTicks);
    }

    /**
     * This overload supplies its own lastXKey and lastZKey; the shorter one below leaves those to
     * QuestConstructors.
     */
    public static void zTRACKER_AutoCompletion_MovementQuest(Player player, String questId, String lastXKey, String lastZKey, int targetCount) {
        QuestConstructors.processMovementQuest(player, questId, lastXKey, lastZKey, targetCount);
    }

    public static void zTRACKER_AutoCompletion_MovementQuest(Player player, String questId, int targetCount) {
        QuestConstructors.processMovementQuest(player, questId, targetCount);
    }

    /**
     * specificFamiliarId is passed through unchanged to resetQuestProgress.
     */
    public static void zTRACKER_ResetQuestProgress(Player player, String questId, ResourceLocation specificFamiliarId) {
        QuestConstructors.resetQuestProgress(player, questId, specificFamiliarId);
    }

    // Quest progress and completion bridges
    public static int getQuestProgress(UUID playerId, ResourceLocation familiarId, String questId) {
        // Progress of one familiar's instance; the next method takes the player instead and asks
        // getQuestProgressForActions.
        return QuestProgressTracker.getCurrentProgressForFamiliar(playerId, familiarId, questId);
    }

    public static int getHighestQuestProgress(Player player, String questId) {
        return QuestConstructors.getQuestProgressForActions(player, questId);
    }

    public static int getQuestTargetProgress(String questId) {
        // The target is keyed by quest id alone, so every familiar and player sharing a quest sees
        // the same target.
        return QuestActionManager.getInstance().getTargetProgress(questId);
    }

    public static boolean isQuestCompleted(UUID playerId, ResourceLocation familiarId, String questId) {
        return QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questId);
    }

    public static boolean isAnyQuestInstanceCompleted(UUID playerId, String questId) {
        // Returns true at the first familiar whose instance is done and false when none is,
        // including when the set is empty; areAllQuestInstancesCompleted applies the stricter
        // rule.
        Set<ResourceLocation> familiarsWithQuest =
                FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questId);

        for (ResourceLocation familiarId : familiarsWithQuest) {
            if (QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, questId)) {
                return true;
            }
        }

        return false;
    }

    // ZInitializePreemptive methods

    public static boolean zInitializePreemptiveQuestChecks(Player player, String questId, TickEvent.PlayerTickEvent event) {
        // Skip all processing on client side or for null players
        if (player == null || MethodCreationFactory.isClientSide(player)) {
            return false;
        }

        // True only when the quest is relevant to this player and at least one of its instances is
        // still incomplete.
        return processFullCheck(player, questId);
    }

    public static boolean zInitializePreemptiveQuestChecks(Player player, String questId) {
        // For callers with no tick event; passes null for it.
        return zInitializePreemptiveQuestChecks(player, questId, null);
    }

    /**
     * Finds which slot of the active familiar holds abilityId, converts that slot key with
     * AbilitySlotIndex.getSlotIndex and reports whether that slot is unlocked; null player, client
     * side, no active familiar or an ability not on the familiar each give false.
     */
    public static boolean zInitializePreemptiveAbilityChecks(Player player, String abilityId) {
        // Skip processing on client side or for null players
        if (player == null || MethodCreationFactory.isClientSide(player)) {
            return false;
        }

        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
        if (activeFamiliarId == null) {
            return false;
        }

        Map<String, String> familiarAbilities = AbilityActionManager.getInstance().getAbilitiesForFamiliar(activeFamiliarId);
        String slotKey = null;
        // Reverse lookup over slot key to ability id; if the same ability sits in two slots, only
        // the first met in the map's iteration order is used.
        for (Map.Entry<String, String> entry : familiarAbilities.entrySet()) {
            if (entry.getValue().equals(abilityId)) {
                slotKey = entry.getKey();
                break;
            }
        }

        if (slotKey == null) {
            return false;
        }

        int slotIndex = AbilitySlotIndex.getSlotIndex(slotKey);
        return AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(player.m_142081_(), activeFamiliarId, slotIndex);
    }

 /**
  * Relevance is tested first so the completion checks only run for quests this player owns; the
  * result is false once every relevant instance is complete, which stops further tracking.
  */
 public static boolean processFullCheck(Player player, String questId) {
     // Check if this quest is relevant for processing
     if (!shouldProcessQuestEvent(player, questId)) {
         return false;
     }

     // Quest is relevant; process it only while an instance is still incomplete
     return !areAllQuestInstancesCompleted(player, questId);
 }

 /**
  * Three gates in order: a null player or set f_19853_.f_46443_ gives false, a quest on no
  * familiar gives false, then unlock quests pass whatever familiar is active, while ability-slot
  * quests pass only for the active familiar.
  */
 public static boolean shouldProcessQuestEvent(Player player, String questId) {
     // Skip client side processing and null checks first
     if (player == null || player.f_19853_.f_46443_) {
         return false;
     }
     
     UUID playerId = player.m_142081_();
     ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);

     // Check if this exists in any familiar's progress/master list
     Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questId);
     // An empty set means the quest is not registered for any of this player's familiars, so the
     // event is ignored.
     if (familiarsWithQuest.isEmpty()) {
         return false; // Quest not registered in master progress data = not our quest
     }

     // Is it an unlock quest? Always process unlock quests
     if (isFamiliarUnlockQuest(playerId, questId)) {
         // Example: quest q unlocks familiar X while familiar Y is active; q still passes here.
         return true;
     }

     // Otherwise only process ability slot quests of the ACTIVE familiar
     return (activeFamiliar != null &&
             AbilitySlotUnlockManager.getInstance().isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questId));
 }

  /**
   * Expects a non-null player; processFullCheck only reaches here after shouldProcessQuestEvent
   * has rejected null. Each unlock instance must be complete, but the ability-slot instance is
   * checked for the active familiar alone, so other familiars' slot instances never affect the
   * result.
   */
  public static boolean areAllQuestInstancesCompleted(Player player, String questId) {
      UUID playerId = player.m_142081_();
      ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);

      // First check all unlock quest instances (across all familiars that have this quest as their unlock quest)
      Set<ResourceLocation> unlockFamiliars = getFamiliarsWithUnlockQuest(playerId, questId);
      // An empty unlock set skips this loop, leaving the active familiar's ability-slot check to
      // decide.
      for (ResourceLocation familiarId : unlockFamiliars) {
          if (!isQuestCompleted(playerId, familiarId, questId)) {
              // Example: unlock familiars {A, B} with A complete and B not give false here.
              return false; // At least one unlock instance is not completed
          }
      }

      // All unlock instances are completed -> check active familiars ability slot instance. (if it exists for this quest)

      // If the active familiar has an ability slot quest, check if it's completed
      if (activeFamiliar != null && isFamiliarAbilitySlotQuest(playerId, activeFamiliar, questId)) { // For that specific active familiar, ability quest progress is checked.
          // Example: A and B both complete but the active familiar C has this quest on an
          // incomplete slot, so false is returned.
          return isQuestCompleted(playerId, activeFamiliar, questId);
      }

      // Reached when no familiar is active or the active one has no ability-slot instance of this
      // quest.
      return true; // All unlock instances done and no active familiar ability quest to worry about
  }
}
