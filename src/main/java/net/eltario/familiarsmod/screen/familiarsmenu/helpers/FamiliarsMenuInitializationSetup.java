package net.eltario.familiarsmod.screen.familiarsmenu.helpers;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;

/**
 * Helper class for initialization setup of the FamiliarsMenuScreen.
 * Contains methods for populating familiar lists and initializing data.
 */
public class FamiliarsMenuInitializationSetup {

    /**
     * Shared by every caller and kept until clearCachedFamiliarList runs. It is not keyed by
     * player, so a later player gets the first list.
     */
    private static List<ResourceLocation> cachedFamiliarList = null;

    /**
     * Populates the familiar list with available familiars
     * 
     * @return List of familiar resource locations
     */
    public static List<ResourceLocation> populateFamiliarList() {
        // Always return cached list if available
        if (cachedFamiliarList != null) {
            return cachedFamiliarList;
        }
        
        Minecraft minecraft = Minecraft.m_91087_();
        
        if (minecraft.f_91074_ == null) {
            // With no player yet, the empty list is cached too, and later calls return it until
            // the cache is cleared.
            cachedFamiliarList = List.of();
            return cachedFamiliarList;
        }
        
        UUID playerUUID = minecraft.f_91074_.m_142081_();
        
        // Get all familiars known for the player
        List<ResourceLocation> unlockedFamiliars = FamiliarRegistryAPI.getAllFamiliarNames(playerUUID);
        
        // Filter out disabled familiars
        List<ResourceLocation> familiars = unlockedFamiliars.stream()
            .filter(id -> !FamiliarRegistryAPI.isFamiliarDisabled(id))
            .toList();
        
        // Sort familiars by rarity for display
        cachedFamiliarList = sortByRarity(familiars, playerUUID);
        // List.of and toList both give unmodifiable lists, so callers must copy before editing.
        return cachedFamiliarList;
    }

    /**
     * Sorts familiars by their rarity for consistent display
     */
    public static List<ResourceLocation> sortByRarity(List<ResourceLocation> familiars, UUID playerUUID) {
        // Sorts ascending by enum ordinal, so FamiliarRarity's declaration order sets display
        // order. The sort is stable and keeps input order within a rarity. getFamiliarData runs on
        // every comparison.
        return familiars.stream()
            .sorted(Comparator.comparing(resourceLocation -> {
                FamiliarRarity rarity = FamiliarRegistryAPI.getFamiliarData(playerUUID, resourceLocation).getRarity();
                
                // Fallback to COMMON if rarity is null
                return rarity != null ? rarity.ordinal() : FamiliarRarity.COMMON.ordinal();
            }))
            .toList();
    }

    /**
     * Initializes the currently selected familiar based on active familiar or first in list
     * 
     * @param playerUUID Player's UUID
     * @param familiarList List of familiars
     * @return The initially selected familiar
     */
            public static ResourceLocation initializeSelectedFamiliar(UUID playerUUID, List<ResourceLocation> familiarList) {
        // First try to use the currently equipped familiar
        ResourceLocation equippedFamiliar = FamiliarEventHandler.getEquippedFamiliar(playerUUID);
        
        // An equipped familiar missing from the list, such as a disabled one, is not chosen.
        if (equippedFamiliar != null && familiarList.contains(equippedFamiliar)) {
            return equippedFamiliar;
        }
        
        // Fall back to first familiar in list or empty fallback
        if (!familiarList.isEmpty()) {
            return familiarList.get(0);
        }
        
        // Callers must handle null when the list is empty.
        return null; // Empty fallback
    }
    
    /**
     * Clears the cached familiar list (for forcing a refresh when needed)
     */
    public static void clearCachedFamiliarList() {
        cachedFamiliarList = null;
    }
}
