/*
 * Keeps, per player UUID, which of a familiar's three ability slots are unlocked and what quest id
 * and XP level each slot requires. It holds these in two concurrent maps on one shared instance.
 * Requirements are stored under slot keys made of the familiar's path plus "_slot" and a 1-based
 * number, and the familiar id is derived back from such a key. unlockAbilitySlot checks a slot's
 * requirement, flips the flag through applyUnlock, then pushes the player's whole slot state to
 * the client; syncUnlockData rebuilds the arrays from index sets. The working methods catch their
 * own exceptions, log them and return false, null or an empty map rather than throwing.
 */
package net.eltario.familiarsmod.familiars.unlock;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.QuestMetadataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.SyncAbilityUnlocksPacket;

@SuppressWarnings({"unchecked", "the love of readability has sacrificed itself for type-strictness"})
public class AbilitySlotUnlockManager {

	// The single shared instance that owns both maps below, so every caller reads and writes the
	// same unlock state.
	private static final AbilitySlotUnlockManager INSTANCE = new AbilitySlotUnlockManager();

	public static AbilitySlotUnlockManager getInstance() {
		return INSTANCE;
	}

	// Player UUID to familiar id to a three-entry boolean array, one flag per slot index 0..2. The
	// nil UUID acts as a shared default: setAbilityUnlocked writes to it when given no player, and
	// isAbilitySlotUnlocked reads it when a player has no array.
	private final Map<UUID, Map<ResourceLocation, boolean[]>> unlockedSlotsPerFamiliar = new ConcurrentHashMap<>();

	// Player UUID to slot key (such as namespace:dog_slot2) to that slot's requirement. Keys are
	// slot ids rather than familiar ids, so one familiar can have up to three entries per player.
	public final Map<UUID, Map<ResourceLocation, UnlockRequirement>> playerAbilityUnlockRequirements = new ConcurrentHashMap<>();

	// Simple data class holding a slot's quest id and XP level
	public static class UnlockRequirement {
		public final String questId;
		/**
		 * Left non-final because setSlotXpRequirement changes it in place on an existing
		 * requirement.
		 */
		public int xpLevel;
        public UnlockRequirement(String questId, int xpLevel) {
			this.questId = questId;
			this.xpLevel = xpLevel;
		}
	}

	// The requirement is stored first, so it is kept even if the familiar-id derivation or the
	// network step later fails and lands in the catch.
	public void registerAbilityUnlockRequirement(UUID playerId, ResourceLocation slotId, String questId, int xpLevel) {
        try {
            playerAbilityUnlockRequirements
                    .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                    .put(slotId, new UnlockRequirement(questId, xpLevel));

            // Derive familiarId from slotId and register with FamiliarUnlockManager
            String path = slotId.m_135815_(); // e.g., "dog_slot1"
            // A key without "_slot" keeps its requirement but registers nothing with
            // FamiliarUnlockManager and sends no metadata.
            if (path.contains("_slot")) {
                // lastIndexOf cuts at the final "_slot", so "fire_slothound_slot2" gives
                // "fire_slothound" and "dog_slot1" gives "dog", reusing slotId's namespace.
                String familiarPath = path.substring(0, path.lastIndexOf("_slot")); // "dog"
                ResourceLocation familiarId = new ResourceLocation(slotId.m_135827_(), familiarPath);
                FamiliarUnlockManager.getInstance().registerAbilitySlotQuest(playerId, familiarId, questId);



                // A null or empty quest id, such as the "" that setSlotXpRequirement stores for
                // XP-only slots, skips the language registration and the client push.
                if (questId != null && !questId.isEmpty()) {
                    // Register quest metadata entry for language generating purposes
                    QuestActionManager.getInstance().registerAbilitySlotQuestLang(questId);

                    // Only a non-client distribution sends packets; getPlayerByUUID returns null
                    // when no server is current, and the instanceof check also filters that out.
                    if (!FMLEnvironment.dist.isClient()) {
                        Player player = getPlayerByUUID(playerId);
                        if (player instanceof ServerPlayer serverPlayer) {
                            // Push the full quest metadata map to the client
                            java.util.Map<String, QuestMetadata> allMetadata = QuestActionManager.getInstance().getAllQuestMetadata();
                            // Sends the entire quest metadata map, not just this quest, each time
                            // a quest-backed requirement is registered for an online player.
                            ModNetworking.INSTANCE.sendTo(
                                    QuestMetadataSyncPacket.fromServerData(allMetadata),
                                    serverPlayer.f_8906_.m_6198_(),
                                    net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
                            );
                        }
                    }
                }

            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.requirement.registration.failed", "Error in registerAbilityUnlockRequirement", e);
        }
    }


	// Falls back to the slots stored under the nil UUID when the player has none for this familiar
	public boolean isAbilitySlotUnlocked(UUID playerId, ResourceLocation familiarId, int slotIndex) {
        try {
            Map<ResourceLocation, boolean[]> familiarSlots = unlockedSlotsPerFamiliar.get(playerId);
            boolean[] slots = familiarSlots != null ? familiarSlots.get(familiarId) : null;
            if (slots == null) {
                // getUnlockedSlotsForPlayer returns an empty map when the nil UUID has no entry,
                // so this get yields null instead of failing.
                slots = getInstance()
                        .getUnlockedSlotsForPlayer(new UUID(0L, 0L))
                        .get(familiarId);
            }
            // Missing arrays and out-of-range indexes both answer false instead of throwing; for
            // example slotIndex 3 on a three-entry array returns false.
            return slots != null && slotIndex >= 0 && slotIndex < slots.length && slots[slotIndex];
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.status.check.failed", "Error in isAbilitySlotUnlocked", e);
            return false;
        }
    }

	// Tells whether the quest belongs to one of this familiar's ability slots
	public boolean isAbilitySlotQuestForFamiliar(UUID playerId, ResourceLocation familiarId, String questId) {
        try {
            // Tries only the keys _slot1 to _slot3, built the same way
            // registerAbilityUnlockRequirement parses them, so a requirement stored under any
            // other name never matches.
            for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
                ResourceLocation slotKey = new ResourceLocation(familiarId.m_135827_(), familiarId.m_135815_() + "_slot" + (slotIndex + 1));
                UnlockRequirement requirement = getAbilityUnlockRequirement(playerId, slotKey);
                // equals is called on the stored id, so a null questId argument never matches.
                if (requirement != null && requirement.questId != null && requirement.questId.equals(questId)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.status.check.failed", "Error in isAbilitySlotQuestForFamiliar", e);
            return false;
        }
    }

	// Marks one slot unlocked, announces it to the online player and reloads abilities if that
	// familiar is active. It does no requirement check, so callers decide eligibility.
	private void applyUnlock(UUID playerId, ResourceLocation familiarId, int slotIndex) {
        try {
            Map<ResourceLocation, boolean[]> playerUnlocks = unlockedSlotsPerFamiliar.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            // A new array starts with all three slots locked; a slotIndex outside 0..2 throws at
            // the index check below and is caught and logged.
            boolean[] slots = playerUnlocks.computeIfAbsent(familiarId, k -> new boolean[]{false, false, false});
            
            // Check if this ability is already unlocked to prevent duplicate messages
            if (slots[slotIndex]) {
                return; // Already unlocked, no need to process again
            }
            
            slots[slotIndex] = true;

            // The flag is set before the player lookup, so an offline player still keeps the
            // unlock and only misses the message and the ability reload.
            Player player = getPlayerByUUID(playerId);
            if (player != null) {
                FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
                String translationKey = familiarData.getDisplayName();
                FamiliarRarity rarity = familiarData.getRarity();
                // Both the outer message and the nested familiar name get the rarity's colour.
                TranslatableComponent message = (TranslatableComponent) new TranslatableComponent(
                        "message.familiarsmod.unlocked_ability",
                        new TranslatableComponent(translationKey).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(rarity.getColor())))
                ).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(rarity.getColor())));

                player.m_6352_(message, player.m_142081_());

                // Reload the abilities if this familiar is the active one
                ResourceLocation activeFamiliarId = net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler.getActiveFamiliarId(player);
                // activateAbilities and then processChanges re-apply the active familiar's
                // abilities after the slot change; a familiar that isn't active is left alone.
                if (activeFamiliarId != null && activeFamiliarId.equals(familiarId)) {
                    net.eltario.familiarsmod.familiars.ability.AbilityActionManager.getInstance().activateAbilities(player, familiarId);
                    net.eltario.familiarsmod.familiars.ability.AbilityActionManager.getInstance().processChanges(player);
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.apply.unlock.failed", "Error in applyUnlock", e);
        }
    }

	// Either condition is enough: the slot opens when player.f_36078_ is at least xpLevel or the
	// quest is completed. For example, xpLevel 10 against f_36078_ 7 still unlocks when the quest
	// is done, and the message credits "Quest".
	public void unlockAbilitySlot(ServerPlayer player, ResourceLocation familiarId, int slotIndex) {
        try {
            UUID playerId = player.m_142081_();
            // slotIndex is 0-based but the key uses 1-based numbering, so index 0 looks up
            // familiar_slot1.
            String slotPath = familiarId.m_135815_() + "_slot" + (slotIndex + 1);
            UnlockRequirement requirement = getAbilityUnlockRequirement(playerId, new ResourceLocation(familiarId.m_135827_(), slotPath));

            if (requirement != null) {
                boolean hasRequiredLevels = player.f_36078_ >= requirement.xpLevel;
                // A null questId counts as not completed, so such a slot can open only through the
                // level check.
                boolean hasCompletedQuest = requirement.questId != null && QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, requirement.questId);

                if (!hasRequiredLevels && !hasCompletedQuest) {
                    player.m_6352_(new TextComponent("To unlock ability slot " + (slotIndex + 1) + " for " + familiarId.m_135815_() + ", you need more XP or complete the quest " + requirement.questId + "."), player.m_142081_());
                    return;
                }

                applyUnlock(playerId, familiarId, slotIndex);
                // The sync runs after applyUnlock so the packet already includes the newly set
                // flag.
                syncAbilitySlotUnlocks(player);

                player.m_6352_(new TextComponent("Ability slot " + (slotIndex + 1) + " unlocked for " + familiarId.m_135815_() + " due to " + (hasRequiredLevels ? "XP" : "Quest") + " requirement!"), player.m_142081_());
            } else {
                // With no registered requirement the slot is unlocked unconditionally, with only
                // applyUnlock's own message and no extra text.
                applyUnlock(playerId, familiarId, slotIndex);
                syncAbilitySlotUnlocks(player);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.unlock.slot.failed", "Error in unlockAbilitySlot", e);
        }
    }

	// Turns each familiar's boolean array into the set of its true indexes, so {true,false,true}
	// becomes {0,2}, and sends all of them in one packet; syncUnlockData turns such sets back into
	// arrays.
	public void syncAbilitySlotUnlocks(ServerPlayer player) {
        try {
            UUID playerId = player.m_142081_();
            Map<ResourceLocation, boolean[]> playerData = getUnlockedSlotsForPlayer(playerId);

            Map<ResourceLocation, Set<Integer>> unlockedSlots = new HashMap<>();
            playerData.forEach((familiarId, slots) -> {
                Set<Integer> unlocked = new HashSet<>();
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i]) {
                        unlocked.add(i);
                    }
                }
                unlockedSlots.put(familiarId, unlocked);
            });

            // Sent even when the player has no unlocks, in which case the map is empty.
            ModNetworking.INSTANCE.sendTo(new SyncAbilityUnlocksPacket(playerId, unlockedSlots), player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.sync.unlocks.failed", "Error in syncAbilitySlotUnlocks", e);
        }
    }

    // Sends one packet per quest-backed requirement of this player, each carrying a single-entry
    // snapshot map, instead of the full metadata map that registerAbilityUnlockRequirement pushes.
    public void syncQuestMetadataAfterUnlockSync(ServerPlayer player) {
        try {
            UUID playerId = player.m_142081_();
            // The throwaway default map means a player with no requirements sends nothing.
            Map<ResourceLocation, UnlockRequirement> requirements = playerAbilityUnlockRequirements.getOrDefault(playerId, new HashMap<>());

            requirements.forEach((slotId, requirement) -> {
                // The inner try keeps one failing requirement from stopping the remaining ones.
                try {
                    String questId = requirement.questId;
                    if (questId != null && !questId.isEmpty()) {
                        QuestMetadata questMetadata = QuestActionManager.getInstance().getQuestMetadata(questId);
                        // A quest with no metadata is skipped without a packet.
                        if (questMetadata != null) {
                            Map<String, net.eltario.familiarsmod.network.server.sync.QuestMetadataSyncPacket.QuestMetadataSnapshot> snapshotMap = Collections.singletonMap(
                                    questId, 
                                    new net.eltario.familiarsmod.network.server.sync.QuestMetadataSyncPacket.QuestMetadataSnapshot(
                                            questId,
                                            questMetadata.getCategoryValue(),
                                            questMetadata.getColor(),
                                            questMetadata.getCurrentInt(),
                                            questMetadata.getTargetInt(),
                                            questMetadata.getTargetString(),
                                            questMetadata.getUseNoCompletion(),
                                            questMetadata.isIntxInt_String(),
                                            questMetadata.isString_IntxInt()
                                    )
                            );
                            ModNetworking.INSTANCE.sendTo(
                                    new net.eltario.familiarsmod.network.server.sync.QuestMetadataSyncPacket(snapshotMap),
                                    player.f_8906_.m_6198_(),
                                    NetworkDirection.PLAY_TO_CLIENT
                            );
                        }
                    }
                } catch (Exception ex) {
                    FamiliarsModLogger.logErrorOnce("abilityslot.sync.quest.metadata.failed", "Error processing requirement in syncQuestMetadataAfterUnlockSync", ex);
                }
            });
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.sync.quest.metadata.failed", "Error in syncQuestMetadataAfterUnlockSync", e);
        }
    }

	// Replaces, rather than merges, the array of each familiar in the incoming map; familiars
	// absent from it keep their current arrays.
	public void syncUnlockData(UUID playerId, Map<ResourceLocation, Set<Integer>> unlockedSlots) {
        try {
            // The player's entry is created even when unlockedSlots is empty.
            Map<ResourceLocation, boolean[]> playerUnlocks = unlockedSlotsPerFamiliar.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            unlockedSlots.forEach((familiarId, slotsSet) -> {
                try {
                    boolean[] slotArray = new boolean[3];
                    for (Integer slot : slotsSet) {
                        // Indexes outside 0..2 are dropped, so the set {1,5} gives
                        // {false,true,false}.
                        if (slot >= 0 && slot < slotArray.length) {
                            slotArray[slot] = true;
                        }
                    }
                    playerUnlocks.put(familiarId, slotArray);
                } catch (Exception ex) {
                    FamiliarsModLogger.logErrorOnce("abilityslot.sync.unlock.data.failed", "Error processing syncUnlockData for familiar: " + familiarId, ex);
                }
            });
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.sync.unlock.data.failed", "Error in syncUnlockData", e);
        }
    }

	public UnlockRequirement getAbilityUnlockRequirement(UUID playerId, ResourceLocation slotId) {
        try {
            Map<ResourceLocation, UnlockRequirement> requirements = playerAbilityUnlockRequirements.get(playerId);
            return requirements != null ? requirements.get(slotId) : null;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.getter.setter.failed", "Error in getAbilityUnlockRequirement", e);
            return null;
        }
    }

	// Looks the player up through the current server's player list; with no current server it
	// returns null without touching it.
	public Player getPlayerByUUID(UUID playerId) {
        try {
            if (ServerLifecycleHooks.getCurrentServer() == null) {
                return null;
            }
            return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.getter.setter.failed", "Error in getPlayerByUUID", e);
            return null;
        }
    }

	// Returns the stored inner map itself when present, so callers see its live arrays; an unknown
	// player gets a fresh empty HashMap that is not stored.
	public Map<ResourceLocation, boolean[]> getUnlockedSlotsForPlayer(UUID playerId) {
        try {
            return unlockedSlotsPerFamiliar.getOrDefault(playerId, new HashMap<>());
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.getter.setter.failed", "Error in getUnlockedSlotsForPlayer", e);
            return new HashMap<>();
        }
    }

	// ORs the given flags into the stored ones, so this can only unlock, never relock; stored
	// {true,false,false} with {false,false,true} gives {true,false,true}.
	public void setSlotsForFamiliar(UUID playerId, ResourceLocation familiarId, boolean[] slots) {
        try {
            Map<ResourceLocation, boolean[]> playerSlots = unlockedSlotsPerFamiliar.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            // A familiar with no array starts from a fresh all-false one, which the put below then
            // stores.
            boolean[] currentSlots = playerSlots.getOrDefault(familiarId, new boolean[]{false, false, false});

            for (int i = 0; i < slots.length; i++) {
                currentSlots[i] = currentSlots[i] || slots[i];
            }

            playerSlots.put(familiarId, currentSlots);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.getter.setter.failed", "Error in setSlotsForFamiliar", e);
        }
    }

	// Unlike setSlotsForFamiliar this overwrites a single flag and can relock; a null playerId
	// writes to the nil-UUID defaults. No message, sync or ability reload happens here, unlike
	// applyUnlock.
	public void setAbilityUnlocked(UUID playerId, ResourceLocation familiarId, int slotIndex, boolean isUnlocked) {
        try {
            UUID targetId = playerId != null ? playerId : new UUID(0L, 0L);
            Map<ResourceLocation, boolean[]> playerUnlocks = unlockedSlotsPerFamiliar.computeIfAbsent(targetId, k -> new ConcurrentHashMap<>());
            boolean[] slots = playerUnlocks.computeIfAbsent(familiarId, k -> new boolean[]{false, false, false});
            slots[slotIndex] = isUnlocked;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.getter.setter.failed", "Error in setAbilityUnlocked", e);
        }
    }

	// On an existing requirement only the XP level changes and the quest id is kept; otherwise a
	// requirement with an empty quest id is created, which syncQuestMetadataAfterUnlockSync skips
	// as having no quest.
	public void setSlotXpRequirement(UUID playerId, ResourceLocation slotKey, int xpLevel) {
        try {
            Map<ResourceLocation, UnlockRequirement> requirements = playerAbilityUnlockRequirements.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
            if (requirements != null) {
                UnlockRequirement existingReq = requirements.get(slotKey);
                if (existingReq != null) {
                    existingReq.xpLevel = xpLevel;
                    System.out.println("Updated XP requirement for " + slotKey + " to " + xpLevel);
                } else {
                    UnlockRequirement newReq = new UnlockRequirement("", xpLevel);
                    requirements.put(slotKey, newReq);
                    System.out.println("Created new XP requirement for " + slotKey + ": " + xpLevel);
                }
            }
        } catch (Exception e) {
            System.err.println("Error updating slot XP requirement: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Empties the unlock flags of every player, nil-UUID defaults included, and keeps all
    // registered requirements; clearPlayerSlotsData instead drops both maps' entries for one
    // player.
    public void clearAllSlotsData() {
        try {
            unlockedSlotsPerFamiliar.clear();
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.cleanup.failed", "Error in clearAllSlotsData", e);
        }
    }
    
    public void clearPlayerSlotsData(UUID playerId) {
        try {
            playerAbilityUnlockRequirements.remove(playerId);
            unlockedSlotsPerFamiliar.remove(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.cleanup.failed", "Error in clearPlayerSlotsData", e);
        }
    }
}
