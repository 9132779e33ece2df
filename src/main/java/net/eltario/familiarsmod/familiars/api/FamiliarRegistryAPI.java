/*
 * Keeps a static catalogue of familiars keyed by ResourceLocation, a set of globally disabled ids,
 * and per-player copies of that catalogue with a chosen skin index for each familiar.
 * registerFamiliar fills the global map, and initializePlayerFamiliarData copies it into a
 * player's own map. Per-player lookups such as getFamiliarData, getFamiliarId and
 * isFamiliarUnlocked read only that player map, so they return null, false or empty until it has
 * run; unlockFamiliar calls it first. Player copies take their disabled flag from the disabled set
 * when they are made, and skins are always read from the global entry while the selected index is
 * stored per player. All state lives in plain static HashMaps and a HashSet with no locking.
 */
package net.eltario.familiarsmod.familiars.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;

public class FamiliarRegistryAPI {
    /**
     * Global template entries; registering an id that is already present replaces its earlier
     * entry.
     */
    private static final Map<ResourceLocation, FamiliarData> globalFamiliarRegistry = new HashMap<>();
    public static final Set<ResourceLocation> globalDisabledFamiliars = new HashSet<>();
    /**
     * One map per player UUID, each filled with FamiliarData copies built from the global map by
     * initializePlayerFamiliarData.
     */
    private static final Map<UUID, Map<ResourceLocation, FamiliarData>> playerFamiliarData = new HashMap<>();
    /**
     * Skin choices are kept apart from playerFamiliarData; clearPlayerData removes both together.
     */
    private static final Map<UUID, Map<ResourceLocation, Integer>> playerSkinIndices = new HashMap<>();

    /**
     * Serves both as the global template and as each player's copy; scale, yOffset and disable are
     * public and mutable, and unlockFamiliar sets isUnlocked only on a player's copy.
     */
    public static class FamiliarData {
        public final RegistryObject<EntityType<?>> entityType;
        public final String displayName;
        private final FamiliarRarity rarity;
        public float scale;
        public int yOffset;
        private boolean isUnlocked;
        public boolean disable;
        private final String packName; // Tracks which Familiar Pack this came from
        private final List<ResourceLocation> skins; // Holds all valid skins for menu cycling
        public final String description;

        public FamiliarData(RegistryObject<? extends EntityType<?>> entityType, String displayName, FamiliarRarity rarity, float scale, int yOffset, String packName, List<ResourceLocation> skins, String description) {

            // The unchecked cast only narrows the wildcard type so the field can be declared
            // simply; a null entity type is kept, and the lookup methods skip entries whose
            // entityType is null.
            this.entityType = entityType == null ? null : (RegistryObject<EntityType<?>>) entityType; // Handle null modded entities
            this.displayName = displayName;
            this.rarity = rarity;
            this.scale = scale;
            this.yOffset = yOffset;
            this.isUnlocked = false;
            this.disable = false;
            this.packName = packName; // Store pack name
            // A null skins list becomes an empty immutable list, so hasMultipleSkins and
            // getCurrentSkin never need a null check.
            this.skins = skins != null ? skins : List.of(); // Ensure skins list is never null
            this.description = description;
        }

        public int getYOffset() {
            return yOffset;
        }

        public boolean isUnlocked() {
            return isUnlocked;
        }

        public void setUnlocked(boolean unlocked) {
            isUnlocked = unlocked;
        }

        public boolean isDisabled() {
            return disable;
        }

        public void setDisabled(boolean disable) {
            this.disable = disable;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPackName() {
            return packName; // Getter for pack name
        }

        /**
         * Returns the stored list itself rather than a copy.
         */
        public List<ResourceLocation> getMenuSkins() { // Returns full skins list
            return skins;
        }

        // Helper to check if the familiar has multiple skins
        public boolean hasMultipleSkins() {
            return skins.size() > 1;
        }

        public String getDescription() {
            return description;
        }

        public FamiliarRarity getRarity() {
            return rarity;
        }
    }

    /**
     * Any player already initialised keeps the entry copied earlier, because
     * initializePlayerFamiliarData adds ids with putIfAbsent.
     */
    public static <T extends EntityType<?>> void registerFamiliar(ResourceLocation name, RegistryObject<? extends EntityType<?>> entityType, String displayName, FamiliarRarity rarity, float scale, int yOffset, String packName, List<ResourceLocation> skins, String description) {
        FamiliarData data = new FamiliarData(entityType, displayName, rarity, scale, yOffset, packName, skins,
                description);
        globalFamiliarRegistry.put(name, data);
    }

    /**
     * Rebuilds the disabled set from scratch: for each loaded mod it reads
     * data/<modid>/familiars/familiars_definition.json from the context class loader. For example,
     * mod id examplemod with the entry {"name":"cat","disable":true} adds examplemod:cat.
     */
    public static void loadDisabledFamiliars() {
        globalDisabledFamiliars.clear();
        for (IModInfo mod : ModList.get().getMods()) {
            String namespace = mod.getModId();
            String resourcePath = "data/" + namespace + "/familiars/familiars_definition.json";
            try (InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath)) {
                // Mods without this file are skipped.
                if (inputStream == null) continue;
                InputStreamReader reader = new InputStreamReader(inputStream);
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // A file with no "familiars" key, or with that key set to null, contributes
                // nothing.
                if (!json.has("familiars") || json.get("familiars").isJsonNull()) continue;
                JsonArray familiars = json.getAsJsonArray("familiars");
                for (JsonElement element : familiars) {
                    JsonObject familiarObject = element.getAsJsonObject();
                    // Entries without a name are skipped, and a missing "disable" key counts as
                    // false.
                    if (!familiarObject.has("name")) continue;
                    String familiarName = familiarObject.get("name").getAsString();
                    boolean isDisabled = familiarObject.has("disable") && familiarObject.get("disable").getAsBoolean();
                    // Construct full ResourceLocation (namespace:familiarName)
                    ResourceLocation familiarId = new ResourceLocation(namespace, familiarName);
                    // Only disabled ids are added, so an entry with "disable": false never removes
                    // an id put there by another source.
                    if (isDisabled) {
                        globalDisabledFamiliars.add(familiarId);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Returns the live set, so a caller's changes go straight into isFamiliarDisabled results.
     */
    public static Set<ResourceLocation> getGlobalDisabledFamiliarsRaw() {
        return globalDisabledFamiliars;
    }
    /**
     * Changes only the global set; player copies made earlier keep the disabled flag they were
     * created with.
     */
    public static void setDisabledFamiliar(ResourceLocation familiarId, boolean disable) {
        if (disable) {
            globalDisabledFamiliars.add(familiarId);
        } else {
            globalDisabledFamiliars.remove(familiarId);
        }
    }

    public static boolean isFamiliarDisabled(ResourceLocation familiarId) {
        return globalDisabledFamiliars.contains(familiarId);
    }



    // ** Player-Affected Methods (Game Logic, Quests, and Menus) **
    public static Map<UUID, Map<ResourceLocation, FamiliarData>> getPlayerRegistry() {
        return playerFamiliarData;
    }

    public static FamiliarData getFamiliarData(UUID playerId, ResourceLocation familiarId) {
        Map<ResourceLocation, FamiliarData> registry = playerFamiliarData.get(playerId);
        return (registry != null) ? registry.get(familiarId) : null;
    }

    /**
     * Matches by comparing each entry's resolved EntityType; because the map is a HashMap, if two
     * ids share one entity type, which of them is returned is not defined.
     */
    public static ResourceLocation getFamiliarId(UUID playerId, EntityType<?> entityType) {
        Map<ResourceLocation, FamiliarData> registry = playerFamiliarData.get(playerId);
        if (registry == null) return null;

        return registry.entrySet().stream() // Skips familiars without an entity type
                .filter(entry -> entry.getValue().entityType != null && entry.getValue().entityType.get().equals(entityType))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    /**
     * Creates an empty skin-index map for the player as a side effect. Skins come from the global
     * entry and the index defaults to 0, so for skins [a, b, c] with index 2 the result is c, and
     * with no index set it is a.
     */
    public static ResourceLocation getCurrentSkin(UUID playerId, ResourceLocation familiarId) {
        Map<ResourceLocation, Integer> skinIndices = playerSkinIndices.computeIfAbsent(playerId, k -> new HashMap<>());
        List<ResourceLocation> skins = getGlobalFamiliarSkins(familiarId);
        if (skins.isEmpty()) return null;
        int currentIndex = skinIndices.getOrDefault(familiarId, 0);
        return skins.get(currentIndex);
    }

    public static List<ResourceLocation> getAllFamiliarNames(UUID playerId) {
        Map<ResourceLocation, FamiliarData> registry = playerFamiliarData.get(playerId);
        return (registry != null) ? new ArrayList<>(registry.keySet()) : List.of();
    }

    /**
     * If the id is not in the global registry, the player map has no entry for it and nothing
     * changes.
     */
    public static void unlockFamiliar(UUID playerId, ResourceLocation familiarId) {
        initializePlayerFamiliarData(playerId); // Ensure the player has data
        FamiliarData data = getFamiliarData(playerId, familiarId);
        if (data != null) {
            data.setUnlocked(true);
        }
    }

    /**
     * Can be called repeatedly. The player map is created once, and each global id is copied into
     * it only when missing, so existing entries and their unlock state survive, while ids
     * registered after the first call are added on later calls.
     */
    public static void initializePlayerFamiliarData(UUID playerId) {
        playerFamiliarData.putIfAbsent(playerId, new HashMap<>());
        Map<ResourceLocation, FamiliarData> playerRegistry = playerFamiliarData.get(playerId);

        for (ResourceLocation familiarId : getGlobalFamiliarNames()) { // Uses `globalFamiliarRegistry`
            FamiliarData globalData = getGlobalFamiliarData(familiarId);
            if (globalData == null) continue; // Prevents null errors

            // Create a new player instance of the familiar
            FamiliarData playerData = new FamiliarData(
                    globalData.entityType,
                    globalData.displayName,
                    globalData.getRarity(),
                    globalData.scale,
                    globalData.getYOffset(),
                    globalData.packName,
                    globalData.getMenuSkins(),
                    globalData.description
            );

            // Disabled state follows the global disabled set
            playerData.setDisabled(globalDisabledFamiliars.contains(familiarId));

            // Only add if it doesn't exist already (prevents duplication)
            playerRegistry.putIfAbsent(familiarId, playerData);

            // Starting ability slot loadout
            boolean[] defaultSlots = {false, false, false};
            // setSlotsForFamiliar is called with three false slots for every global id on every
            // call, including ids that were already in the player map.
            AbilitySlotUnlockManager.getInstance().setSlotsForFamiliar(playerId, familiarId, defaultSlots);
        }
    }

    /**
     * After this call the next initialisation rebuilds the player's entries from the global map,
     * with every familiar locked again.
     */
    public static void clearPlayerData(UUID playerId) {
        playerFamiliarData.remove(playerId);
        playerSkinIndices.remove(playerId);
    }

    /**
     * Stores the index exactly as given; getCurrentSkin and getSkinIndex read it back.
     */
    public static void setSkinIndex(UUID playerId, ResourceLocation familiarId, int skinIndex) {
        Map<ResourceLocation, Integer> skinIndices = playerSkinIndices.computeIfAbsent(playerId, k -> new HashMap<>());
        skinIndices.put(familiarId, skinIndex);
    }

    /**
     * Unlike getCurrentSkin, this creates no map for an unknown player and simply returns 0.
     */
    public static int getSkinIndex(UUID playerId, ResourceLocation familiarId) {
        Map<ResourceLocation, Integer> skinIndices = playerSkinIndices.get(playerId);
        if (skinIndices != null) {
            return skinIndices.getOrDefault(familiarId, 0);
        }
        return 0;
    }

    /**
     * Tests the class of each stored EntityType object, not of any spawned entity, and returns
     * that EntityType cast to T. It returns null when the player has no map or nothing matches.
     */
    public static <T> T getSpecificFamiliarEntity(UUID playerId, Class<T> familiarClass) {
        Map<ResourceLocation, FamiliarData> registry = playerFamiliarData.get(playerId);
        if (registry != null) {
            for (FamiliarData data : registry.values()) {
                if (data.entityType != null && familiarClass.isAssignableFrom(data.entityType.get().getClass())) {
                    return familiarClass.cast(data.entityType.get()); // Extract the EntityType before casting
                }
            }
        }
        return null;
    }

    // ** Global Methods (Used for Menus and Metadata) **
    public static List<ResourceLocation> getGlobalFamiliarNames() {
        // A fresh list whose order follows HashMap iteration.
        return new ArrayList<>(globalFamiliarRegistry.keySet());
    }

    public static String getGlobalFamiliarDisplayName(ResourceLocation familiarId) {
        FamiliarData data = globalFamiliarRegistry.get(familiarId);
        // Unknown ids fall back to the string from familiarId.m_135815_() instead of a display
        // name.
        return (data != null) ? data.getDisplayName() : familiarId.m_135815_();
    }

    public static FamiliarData getGlobalFamiliarData(ResourceLocation familiarId) {
        return globalFamiliarRegistry.get(familiarId);
    }

    /**
     * Same matching rule as getFamiliarId, applied to the global map.
     */
    public static ResourceLocation getGlobalFamiliarId(EntityType<?> entityType) {
        return globalFamiliarRegistry.entrySet().stream() // Skips familiars without an entity type
                .filter(entry -> entry.getValue().entityType != null && entry.getValue().entityType.get().equals(entityType))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the number of registered ids, not a collection.
     */
    public static int getAllGlobalFamiliars() {
        return globalFamiliarRegistry.size();
    }

    /**
     * Unknown ids give an empty list, which makes getCurrentSkin return null.
     */
    private static List<ResourceLocation> getGlobalFamiliarSkins(ResourceLocation familiarId) {
        FamiliarData familiarData = globalFamiliarRegistry.get(familiarId);
        if (familiarData == null) return List.of();

        // Always return the assigned skins list from FamiliarData (even if only 1)
        return familiarData.getMenuSkins();
    }

    /**
     * Returns the live map; writes to it bypass registerFamiliar.
     */
    public static Map<ResourceLocation, FamiliarData> getGlobalRegistry() {
        return globalFamiliarRegistry;
    }

    public static boolean isFamiliarUnlocked(UUID playerId, ResourceLocation familiarId) {
        FamiliarData data = getFamiliarData(playerId, familiarId);
        return (data != null && data.isUnlocked());
    }

    /**
     * True when any global entry with a non-null entity type resolves to an EntityType equal to
     * the one given.
     */
    public static boolean isEntityFamiliar(EntityType<?> entityType) {
        return globalFamiliarRegistry.values().stream() // Uses global registry
                .anyMatch(familiarData -> familiarData.entityType != null && familiarData.entityType.get().equals(entityType));
    }

    public static boolean isFamiliarRegistered(ResourceLocation name) {
        return globalFamiliarRegistry.containsKey(name);
    }
}
