/*
 * Keeps per-player familiar unlock rules and performs unlocks through one shared instance. Each
 * rule is an XP level plus an optional quest id, stored per player and familiar; a reverse index
 * maps each quest id to the familiars it unlocks, and a second quest index covers ability slots,
 * with getFamiliarsWithQuest merging the two. unlockFamiliar takes a client-only path when no
 * server is running. Otherwise it unlocks through FamiliarRegistryAPI, then marks the rule's quest
 * completed and clears its progress. Most methods catch exceptions, log them and return false,
 * null or an empty set where a value is expected.
 */
package net.eltario.familiarsmod.familiars.unlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.familiars.util.interfaces.IUnlockableFamiliar;

public class FamiliarUnlockManager
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same maps.
     */
    private static final FamiliarUnlockManager INSTANCE = new FamiliarUnlockManager();

    public static FamiliarUnlockManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Familiars unlocked on the client, per player. Only unlockFamiliarClient adds to it, and
     * isFamiliarUnlocked reads it only when running on the client dist.
     */
    private final Map<UUID, Set<ResourceLocation>> clientUnlockedFamiliars = new HashMap<>();

    /**
     * Requirements per player, then per familiar. Familiars registered as unlocked by default get
     * no entry, so getUnlockRequirement returns null for them.
     */
    public final Map<UUID, Map<ResourceLocation, UnlockRequirement>> playerUnlockRequirements = new ConcurrentHashMap<>();
    /**
     * Reverse index from quest id to the familiars that quest unlocks, per player. The lists are
     * appended without checks, so a familiar registered twice under a quest appears twice;
     * getFamiliarsWithQuest collapses such repeats into a set.
     */
    public final Map<UUID, Map<String, List<ResourceLocation>>> playerQuestToFamiliarMap = new ConcurrentHashMap<>();
    /**
     * Same shape as the quest index, but only registerAbilitySlotQuest writes it and only
     * getFamiliarsWithQuest reads it.
     */
    public final Map<UUID, Map<String, List<ResourceLocation>>> playerAbilitySlotQuestMap = new ConcurrentHashMap<>();
    /**
     * Immutable pair, so changing one part means putting a new instance in the map, as
     * setFamiliarXpRequirement does.
     */
    public static class UnlockRequirement
    {
        private final int requiredXpLevel;
        public final String requiredQuestId;

        public UnlockRequirement(int xpLevel, String questId)
        {
            this.requiredXpLevel = xpLevel;
            this.requiredQuestId = questId;
        }
        public int getRequiredXpLevel()
        {
            return requiredXpLevel;
        }

    }

    /**
     * Does nothing unless the registry already holds data for this player and familiar, so
     * registry data must exist before this is called. A default familiar only gets its registry
     * flag set, with no requirement or quest entry. Any other familiar gets a requirement, plus a
     * quest index entry when the quest id is non-empty.
     */
    public void registerUnlockRequirements(UUID playerId, ResourceLocation familiarResource, String questId, int xpLevel, boolean isUnlockedByDefault)
    {
        try
        {
            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, familiarResource);

            if (familiarData == null)
            {
                return;
            }

            // Initialize player map
            playerUnlockRequirements.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());

            // Handle default and non-default familiar states
            if (isUnlockedByDefault)
            {
                familiarData.setUnlocked(true);
            }
            else
            {
                UnlockRequirement requirement = new UnlockRequirement(xpLevel, questId);
                // The get cannot return null because computeIfAbsent above created the player's
                // map. This replaces any earlier requirement for the familiar, while the quest
                // index is only ever appended to.
                playerUnlockRequirements.get(playerId).put(familiarResource, requirement);

                if (questId != null && !questId.isEmpty())
                {
                    playerQuestToFamiliarMap.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                            .computeIfAbsent(questId, k -> new ArrayList<>())
                            .add(familiarResource);
                }
            }
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.requirements.registration.failed",
                    "Error in registerUnlockRequirements", e);
        }
    }

    /**
     * Null or empty quest ids are ignored, so only real quest ids enter the ability slot index.
     */
    public void registerAbilitySlotQuest(UUID playerId, ResourceLocation familiarId, String questId)
    {
        try
        {
            if (questId != null && !questId.isEmpty())
            {
                playerAbilitySlotQuestMap
                        .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                        .computeIfAbsent(questId, k -> new ArrayList<>())
                        .add(familiarId);
            }
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.abilityslot.quest.registration.failed",
                    "Error in registerAbilitySlotQuest", e);
        }
    }

    /**
     * Replaces the whole requirement map stored under serverUUID. Removing it first means
     * familiars missing from the new map do not keep old rules. The quest indexes are left
     * untouched.
     */
    public void loadServerUnlockRequirements(Map<ResourceLocation, UnlockRequirement> requirements)
    {
        UUID serverUUID = new UUID(0L, 0L);
        playerUnlockRequirements.remove(serverUUID);
        Map<ResourceLocation, UnlockRequirement> serverReqs = playerUnlockRequirements.computeIfAbsent(serverUUID, k -> new ConcurrentHashMap<>());

        for (Map.Entry<ResourceLocation, UnlockRequirement> entry : requirements.entrySet())
        {
            ResourceLocation familiarId = entry.getKey();
            UnlockRequirement req = entry.getValue();

            serverReqs.put(familiarId, req);
        }

    }

    public void unlockFamiliar(UUID playerId, ResourceLocation familiarResourceLocation)
    {
        try
        {
            if (ServerLifecycleHooks.getCurrentServer() == null)
            {
                unlockFamiliarClient(playerId, familiarResourceLocation);
                return;
            }

            // An already unlocked familiar falls through with no effect, so quest completion and
            // progress clearing happen at most once per unlock.
            if (!FamiliarRegistryAPI.isFamiliarUnlocked(playerId, familiarResourceLocation))
            {
                UnlockRequirement requirement = getUnlockRequirement(playerId, familiarResourceLocation);
                FamiliarRegistryAPI.unlockFamiliar(playerId, familiarResourceLocation);

                getPlayerByUUID(playerId);

                // Only quest-gated requirements go on to quest completion; XP-only requirements
                // (empty quest id) and familiars with no requirement stop here.
                if (requirement != null && requirement.requiredQuestId != null && !requirement.requiredQuestId.isEmpty())
                {
                    QuestActionManager.getInstance().markQuestAsCompleted(playerId, requirement.requiredQuestId, familiarResourceLocation);
                    QuestProgressTracker.clearProgressForQuest(playerId, familiarResourceLocation, requirement.requiredQuestId);
                }
            }
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.unlock.familiar.failed",
                    "Error in unlockFamiliar", e);
        }
    }

    /**
     * Records the unlock in the local set and in the registry. Unlike the server path, it neither
     * checks the current state nor touches quests. Repeated calls leave the set unchanged.
     */
    @OnlyIn(Dist.CLIENT)
    public void unlockFamiliarClient(UUID playerId, ResourceLocation familiarResourceLocation)
    {
        try
        {
            clientUnlockedFamiliars.computeIfAbsent(playerId, k -> new HashSet<>()).add(familiarResourceLocation);
            FamiliarRegistryAPI.unlockFamiliar(playerId, familiarResourceLocation);
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.unlock.familiar.client.failed",
                    "Error in unlockFamiliarClient", e);
        }
    }

    /**
     * Copies the result of isFamiliarUnlocked onto the entity. Entities that are not
     * IUnlockableFamiliar are left as they are.
     */
    public void assignUnlockStateToEntity(LivingEntity entity, UUID playerId, ResourceLocation familiarId)
    {
        try
        {
            boolean isUnlocked = isFamiliarUnlocked(playerId, familiarId);

            if (entity instanceof IUnlockableFamiliar unlockableFamiliar)
            {
                unlockableFamiliar.setUnlocked(isUnlocked);
            }
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.assign.unlock.state.failed",
                    "Error in assignUnlockStateToEntity", e);
        }
    }

    /**
     * Checks three sources in order and returns true at the first hit: the registry data flag,
     * then the client set, then the registry's own unlock check. Any exception yields false.
     */
    public boolean isFamiliarUnlocked(UUID playerId, ResourceLocation familiarResourceLocation)
    {
        try
        {
            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, familiarResourceLocation);
            if (familiarData != null && familiarData.isUnlocked())
            {
                return true;
            }

            // On a dedicated server this branch is skipped, so the client set never affects the
            // answer there.
            if (FMLEnvironment.dist.isClient())
            {
                Set<ResourceLocation> unlockedFamiliars = clientUnlockedFamiliars.get(playerId);
                if (unlockedFamiliars != null && unlockedFamiliars.contains(familiarResourceLocation))
                {
                    return true;
                }
            }

            return FamiliarRegistryAPI.isFamiliarUnlocked(playerId, familiarResourceLocation);
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.status.check.failed",
                    "Error in isFamiliarUnlocked", e);
            return false;
        }
    }

    /**
     * Empties all four maps, including the entry written by loadServerUnlockRequirements.
     * Requirements must be registered or loaded again before unlocks can see them.
     */
    public void clearAllData()
    {
        try
        {
            clientUnlockedFamiliars.clear();
            playerUnlockRequirements.clear();
            playerQuestToFamiliarMap.clear();
            playerAbilitySlotQuestMap.clear();
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.clear.all.data.failed",
                    "Error in clearAllData", e);
        }
    }

    /**
     * Returns null when no server is running or the call fails; otherwise it returns whatever the
     * m_6846_().m_11259_(playerId) chain yields.
     */
    private Player getPlayerByUUID(UUID playerId)
    {
        try
        {
            if (ServerLifecycleHooks.getCurrentServer() == null)
            {
                return null;
            }

            return ServerLifecycleHooks.getCurrentServer()
                    .m_6846_()
                    .m_11259_(playerId);
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.getter.player.failed",
                    "Error in getPlayerByUUID", e);
            return null;
        }
    }

    /**
     * Returns null when the player has no map or the familiar has no entry, which covers familiars
     * that are unlocked by default.
     */
    public UnlockRequirement getUnlockRequirement(UUID playerId, ResourceLocation familiarResourceLocation)
    {
        try
        {
            Map<ResourceLocation, UnlockRequirement> requirements = playerUnlockRequirements.get(playerId);
            return requirements != null ? requirements.get(familiarResourceLocation) : null;
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.get.unlock.requirement.failed",
                    "Error in getUnlockRequirement", e);
            return null;
        }
    }

    /**
     * Returns a new set each time, so callers may change it freely. Example: familiar A listed
     * twice under quest q in the quest index and once in the ability slot index gives just {A}. An
     * unknown player or quest gives an empty set.
     */
    public Set<ResourceLocation> getFamiliarsWithQuest(UUID playerId, String questId)
    {
        try
        {
            Set<ResourceLocation> familiars = new HashSet<>();

            Map<String, List<ResourceLocation>> questMap = playerQuestToFamiliarMap.get(playerId);
            if (questMap != null && questMap.containsKey(questId))
            {
                familiars.addAll(questMap.get(questId));
            }

            Map<String, List<ResourceLocation>> abilitySlotMap = playerAbilitySlotQuestMap.get(playerId);
            if (abilitySlotMap != null && abilitySlotMap.containsKey(questId))
            {
                familiars.addAll(abilitySlotMap.get(questId));
            }

            return familiars;
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.get.familiars.with.quest.failed",
                    "Error in getFamiliarsWithQuest", e);
            return new HashSet<>();
        }
    }

    /**
     * Keeps the existing quest id and replaces only the XP level. With no existing entry, the new
     * requirement gets an empty quest id, which unlockFamiliar treats as having no quest. The
     * quest index is not updated, and errors go to standard error instead of the mod logger.
     */
    public void setFamiliarXpRequirement(UUID playerId, ResourceLocation familiarId, int xpLevel)
    {
        try
        {
            Map<ResourceLocation, UnlockRequirement> requirements = playerUnlockRequirements.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            if (requirements != null)
            {
                UnlockRequirement existingReq = requirements.get(familiarId);
                if (existingReq != null)
                {
                    // Keep the existing quest, replace only the XP level
                    UnlockRequirement newReq = new UnlockRequirement(xpLevel, existingReq.requiredQuestId);
                    requirements.put(familiarId, newReq);
                    System.out.println("Updated XP requirement for " + familiarId + " to " + xpLevel);
                }
                else
                {
                    UnlockRequirement newReq = new UnlockRequirement(xpLevel, "");
                    requirements.put(familiarId, newReq);
                    System.out.println("Created new XP requirement for " + familiarId + ": " + xpLevel);
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Error updating XP requirement: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Moves a familiar to a new rule. It first removes the familiar from every quest list for this
     * player, then stores the new requirement and indexes the new quest. Example: with q1:[A,B]
     * and q2:[A], setting A to q3 leaves q1:[B] and q3:[A], and q2 is dropped.
     */
    public void setFamiliarUnlockRequirement(UUID playerId, ResourceLocation familiarId, String questId, int xpLevel)
    {
        try
        {
            Map<String, List<ResourceLocation>> questMap = playerQuestToFamiliarMap.get(playerId);
            if (questMap != null)
            {
                for (Map.Entry<String, List<ResourceLocation>> entry : questMap.entrySet())
                {
                    // removeIf drops every occurrence, so duplicate entries from repeated
                    // registration are cleared as well.
                    entry.getValue().removeIf(id -> id.equals(familiarId));
                }

                // Drops quests left with no familiars, so containsKey in getFamiliarsWithQuest
                // does not match empty lists.
                questMap.entrySet().removeIf(questEntry -> questEntry.getValue().isEmpty());
            }

            UnlockRequirement requirement = new UnlockRequirement(xpLevel, questId);
            playerUnlockRequirements
                    .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                    .put(familiarId, requirement);

            if (questId != null && !questId.isEmpty())
            {
                playerQuestToFamiliarMap
                        .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                        .computeIfAbsent(questId, k -> new ArrayList<>())
                        .add(familiarId);

                // Starts the new quest's progress at zero for this familiar; an empty or null
                // quest id skips both indexing and the reset.
                QuestProgressTracker.updateProgress(playerId, familiarId, questId, 0);
            }
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("familiarunlock.set.unlock.requirement.failed",
                    "Error setting familiar unlock requirement: " + familiarId, e);
        }
    }
}
