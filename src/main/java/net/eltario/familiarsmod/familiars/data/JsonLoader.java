/*
 * Reads familiars_definition.json from the data folder of every loaded mod and turns each named
 * familiar entry into unlock state. readJsonFilesFromAllMods applies the definitions to one
 * player. reloadServerDefaults first clears the global disabled list, ability selections and the
 * requirements stored under a fixed UUID, then applies the same definitions to that UUID. For each
 * familiar, processFamiliarForPlayer prefers requirements stored under the fixed UUID over the
 * JSON values. It registers the result for the target UUID with AbilitySlotUnlockManager and
 * FamiliarUnlockManager and unlocks the familiar when it is marked unlocked.
 */
package net.eltario.familiarsmod.familiars.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

public class JsonLoader {
    /**
     * Key under which server-wide default requirements and familiar data are kept, in the same
     * maps that hold real player UUIDs.
     */
    private static final UUID SERVER_DEFAULTS_UUID = new UUID(0L, 0L);

    public static void readJsonFilesFromAllMods(Player player) {
        UUID playerUUID = player.m_142081_();
        List<IModInfo> modInfos = ModList.get().getMods();

        // Ensures the player has a registry entry before any per-familiar data is looked up.
        if (!FamiliarRegistryAPI.getPlayerRegistry().containsKey(playerUUID)) {
            FamiliarRegistryAPI.initializePlayerFamiliarData(playerUUID);
        }

        for (IModInfo modInfo : modInfos) {
            String namespace = modInfo.getModId();
            // Example: a mod with id examplemod is read from
            // data/examplemod/familiars/familiars_definition.json, and its familiar ids take
            // examplemod as namespace.
            String basePath = "data/" + namespace + "/familiars/familiars_definition.json";

            try {
                // Looked up through the thread's context class loader; a missing file gives null
                // and that mod is skipped. try-with-resources closes the stream the reader wraps.
                try (InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(basePath)) {
                    if (inputStream == null) continue;

                    InputStreamReader reader = new InputStreamReader(inputStream);
                    // A root that is not a JSON object throws and skips the whole file.
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

                    // A missing or null familiars field skips the file; a value that is not an
                    // array throws in getAsJsonArray.
                    if (!root.has("familiars") || root.get("familiars").isJsonNull()) continue;
                    JsonArray familiarsArray = root.getAsJsonArray("familiars");

                    for (JsonElement element : familiarsArray) {
                        try {
                            JsonObject familiarObject = element.getAsJsonObject();
                            // Entries without a name or with an empty one are skipped. An entry
                            // that is not an object throws, and only that entry is logged and
                            // skipped.
                            if (!familiarObject.has("name") || familiarObject.get("name").getAsString().isEmpty()) continue;

                            String entityName = familiarObject.get("name").getAsString();
                            ResourceLocation familiarId = new ResourceLocation(namespace, entityName);

                            processFamiliarForPlayer(familiarObject, familiarId, playerUUID);
                        } catch (Exception e) {
                            FamiliarsModLogger.logErrorOnce("json.read.failed", "Error processing a familiar entry for namespace: " + namespace, e);
                        }
                    }
                }
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("json.read.failed", "Error loading JSON for namespace: " + namespace, e);
            }
        }
    }

    private static void processFamiliarForPlayer(JsonObject familiarObject, ResourceLocation familiarId, UUID playerUUID) {
        try {
            if (!FamiliarRegistryAPI.getPlayerRegistry().containsKey(playerUUID)) {
                FamiliarRegistryAPI.initializePlayerFamiliarData(playerUUID);
            }

            // Globally disabled familiars stay disabled; otherwise use the JSON flag
            boolean isDisabled;
            // The global list wins over the entry's disable flag, and a missing flag means
            // enabled.
            if (FamiliarRegistryAPI.getGlobalDisabledFamiliarsRaw().contains(familiarId)) {
                isDisabled = true; // Always disabled if globally disabled
            } else {
                isDisabled = familiarObject.has("disable") && familiarObject.get("disable").getAsBoolean();
            }
            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerUUID, familiarId);
            // With no data for this familiar the disabled state is not set, but the rest still
            // runs.
            if (familiarData != null) {
                familiarData.setDisabled(isDisabled);
            }

            // Ability properties
            Map<String, String> abilities = new HashMap<>();
            boolean[] abilitiesUnlocked = new boolean[3];
            Map<String, String> playerAbilitySelections = null;
            // Selections are keyed by familiar only, not by UUID, so every player and the fixed
            // UUID read the same ones.
            Map<ResourceLocation, Map<String, String>> selectionsFromManager = AbilityActionManager.getInstance().getAllFamiliarAbilities();
            if (selectionsFromManager.containsKey(familiarId)) {
                playerAbilitySelections = selectionsFromManager.get(familiarId);
            }

            // Slots are numbered 1 to 3 in keys and ids, but 0 to 2 in abilitiesUnlocked and
            // setAbilityUnlocked.
            for (int j = 1; j <= 3; j++) {
                String slotKey = "slot" + j;
                // Built from the full id string, so familiar ns:cat gives slot id ns:cat_slot1,
                // the form ItemQuestHandler looks up.
                ResourceLocation slotId = new ResourceLocation(familiarId + "_" + slotKey);

                String abilityQuestId;
                int abilityLevels;
                boolean abilityUnlockedFlag;

                // Server defaults win over JSON. During reloadServerDefaults the fixed UUID's slot
                // map was just cleared, so this finds nothing and the JSON values are used and
                // then registered under that UUID.
                AbilitySlotUnlockManager.UnlockRequirement customReq =
                        AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(SERVER_DEFAULTS_UUID, slotId);

                // Check if the server defaults hold custom requirements for this slot
                if (customReq != null) {
                    // Use custom requirements
                    abilityQuestId = customReq.questId;
                    abilityLevels = customReq.xpLevel;
                    // Calculate unlock status based on requirements
                    abilityUnlockedFlag = (abilityLevels == 0) && (abilityQuestId == null || abilityQuestId.isEmpty());
                } else {
                    // No custom requirements - use JSON defaults
                    if (!familiarObject.has(slotKey)) continue;

                    JsonObject abilityObject = familiarObject.getAsJsonObject(slotKey);
                    abilityUnlockedFlag = abilityObject.has("isUnlocked") && abilityObject.get("isUnlocked").getAsBoolean();
                    // A non-object unlockPrerequisite throws here and abandons the whole familiar.
                    // The JSON isUnlocked flag is taken as-is even when prerequisites are listed.
                    JsonObject prerequisite = abilityObject.getAsJsonObject("unlockPrerequisite");
                    abilityQuestId = (prerequisite != null && prerequisite.has("QuestId")) ? prerequisite.get("QuestId").getAsString() : null;
                    abilityLevels = (prerequisite != null && prerequisite.has("Levels")) ? prerequisite.get("Levels").getAsInt() : 0;
                }

                String abilityName;
                // A stored selection overrides the JSON name; a JSON slot without a name field
                // throws and abandons the familiar.
                if (playerAbilitySelections != null && playerAbilitySelections.containsKey(slotKey)) {
                    // Custom ability set for this familiar
                    abilityName = playerAbilitySelections.get(slotKey);
                } else if (familiarObject.has(slotKey)) {
                    // No custom selection, use JSON default
                    JsonObject abilityObject = familiarObject.getAsJsonObject(slotKey);
                    abilityName = abilityObject.get("name").getAsString();
                } else {
                    // No ability in this slot
                    abilityName = "";
                }
                // An empty name marks a slot that has server-default requirements but no ability
                // named anywhere.
                abilities.put(slotKey, abilityName);
                abilitiesUnlocked[j - 1] = abilityUnlockedFlag;

                // Register requirements
                AbilitySlotUnlockManager.getInstance().registerAbilityUnlockRequirement(
                        playerUUID, slotId, abilityQuestId, abilityLevels);
                // Both calls write for the target UUID, so for a player the server-default or JSON
                // requirement is copied into that player's own entry.
                AbilitySlotUnlockManager.getInstance().setAbilityUnlocked(
                        playerUUID, familiarId, j - 1, abilityUnlockedFlag);
            }
            // Stored per familiar, not per UUID.
            AbilityActionManager.getInstance().setAbilitiesForFamiliar(familiarId, abilities);

            // Familiar-level unlock requirements
            String requiredQuestId;
            int requiredLevels;
            boolean initiallyUnlocked;

            // Use existing custom requirements if available, otherwise use JSON defaults
            FamiliarUnlockManager.UnlockRequirement customPlayerReq =
                    FamiliarUnlockManager.getInstance().getUnlockRequirement(SERVER_DEFAULTS_UUID, familiarId);

            // Same precedence as the slots: server defaults first, JSON otherwise.
            if (customPlayerReq != null) {
                // Use existing custom requirements
                requiredQuestId = customPlayerReq.requiredQuestId;
                requiredLevels = customPlayerReq.getRequiredXpLevel();
                // Example: 0 levels and an empty or null quest id means unlocked from the start.
                initiallyUnlocked = (requiredLevels == 0) && (requiredQuestId == null || requiredQuestId.isEmpty());
            } else {
                // No custom requirements - use JSON defaults
                initiallyUnlocked = familiarObject.has("isUnlocked") && familiarObject.get("isUnlocked").getAsBoolean();

                JsonObject unlockPrerequisite = familiarObject.getAsJsonObject("unlockPrerequisite");
                requiredQuestId = (unlockPrerequisite != null && unlockPrerequisite.has("QuestId")) ? unlockPrerequisite.get("QuestId").getAsString() : null;
                // A missing prerequisite means no quest and 0 levels, yet initiallyUnlocked still
                // depends only on the isUnlocked flag.
                requiredLevels = (unlockPrerequisite != null && unlockPrerequisite.has("Levels")) ? unlockPrerequisite.get("Levels").getAsInt() : 0;
            }

            // Register requirements in FamiliarUnlockManager
            FamiliarUnlockManager.getInstance().registerUnlockRequirements(playerUUID, familiarId, requiredQuestId, requiredLevels, initiallyUnlocked);

            // Sync with FamiliarRegistryAPI
            if (initiallyUnlocked) {
                FamiliarRegistryAPI.unlockFamiliar(playerUUID, familiarId);
            }
            // Note: We don't lock familiars from JSON
        } catch (Exception e) {
            // Any failure abandons this familiar after whatever was already registered for its
            // earlier slots.
            FamiliarsModLogger.logErrorOnce("json.process.familiar.failed", "Error processing familiar " + familiarId + " for player " + playerUUID, e);
        }
    }

    public static void reloadServerDefaults() {
        UUID serverDefaultsUuid = SERVER_DEFAULTS_UUID;
        // Clearing the global disabled list first means each familiar's disabled state during this
        // reload comes only from its own disable flag.
        List<IModInfo> modInfos = ModList.get().getMods();

        // Clear disabled data
        FamiliarRegistryAPI.getGlobalDisabledFamiliarsRaw().clear();

        // Clear ability data
        AbilityActionManager.getInstance().getAllFamiliarAbilities().clear();

        // Clear familiar requirements
        Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> reqs =
                FamiliarUnlockManager.getInstance().playerUnlockRequirements.get(serverDefaultsUuid);
        // The fixed UUID's familiar requirements are emptied rather than removed, so
        // processFamiliarForPlayer finds none and falls back to JSON.
        if (reqs != null) {
            reqs.clear();
        }

        // Clear ability slot requirements
        Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> slotReqs =
                AbilitySlotUnlockManager.getInstance().playerAbilityUnlockRequirements.get(serverDefaultsUuid);
        // Emptied for the same reason, so slot requirements are rebuilt from JSON.
        if (slotReqs != null) {
            slotReqs.clear();
        }

        // Gives the fixed UUID registry data before processFamiliarForPlayer looks up its familiar
        // data.
        if (!FamiliarRegistryAPI.getPlayerRegistry().containsKey(serverDefaultsUuid)) {
            FamiliarRegistryAPI.initializePlayerFamiliarData(serverDefaultsUuid);
        }

        // Same file loop as readJsonFilesFromAllMods, with the fixed UUID as the target.
        for (IModInfo modInfo : modInfos) {
            String namespace = modInfo.getModId();
            String basePath = "data/" + namespace + "/familiars/familiars_definition.json";

            try {
                try (InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(basePath)) {
                    if (inputStream == null) continue;

                    InputStreamReader reader = new InputStreamReader(inputStream);
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

                    if (!root.has("familiars") || root.get("familiars").isJsonNull()) continue;
                    JsonArray familiarsArray = root.getAsJsonArray("familiars");

                    for (JsonElement element : familiarsArray) {
                        try {
                            JsonObject familiarObject = element.getAsJsonObject();
                            if (!familiarObject.has("name") || familiarObject.get("name").getAsString().isEmpty()) continue;

                            String entityName = familiarObject.get("name").getAsString();
                            ResourceLocation familiarId = new ResourceLocation(namespace, entityName);

                            processFamiliarForPlayer(familiarObject, familiarId, serverDefaultsUuid);
                        } catch (Exception e) {
                            FamiliarsModLogger.logErrorOnce("json.read.failed", "Error processing a familiar entry for namespace: " + namespace, e);
                        }
                    }
                }
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("json.read.failed", "Error loading JSON for namespace: " + namespace, e);
            }
        }
    }
}
