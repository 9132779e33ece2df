package net.eltario.familiarsmod.screen.familiarsmenuserversettings;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuInitializationSetup;

/**
 * Helper class for initialization setup of the FamiliarsServerSettingsMenu.
 * Lists every registered familiar, disabled ones included, so admins can count and re-enable them.
 */
public class FamiliarsServerMenuInitializationSetup {

    private static List<ResourceLocation> cachedFamiliarList = null;

    /**
     * Populates the familiar list with every registered familiar
     *
     * @return List of familiar resource locations
     */
    public static List<ResourceLocation> populateFamiliarList() {
        // Always return cached list if available
        if (cachedFamiliarList != null) {
            return cachedFamiliarList;
        }

        // Sort familiars by rarity for display (disabled familiars are kept)
        cachedFamiliarList = FamiliarRegistryAPI.getGlobalFamiliarNames().stream()
            .sorted(Comparator.comparing(resourceLocation -> {
                FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(resourceLocation);
                FamiliarRarity rarity = data != null ? data.getRarity() : null;

                // Fallback to COMMON if rarity is null
                return rarity != null ? rarity.ordinal() : FamiliarRarity.COMMON.ordinal();
            }))
            .toList();
        return cachedFamiliarList;
    }

    /**
     * Initializes the currently selected familiar, as the player's menu does
     *
     * @param playerUUID Player's UUID
     * @param familiarList List of familiars
     * @return The initially selected familiar
     */
    public static ResourceLocation initializeSelectedFamiliar(UUID playerUUID, List<ResourceLocation> familiarList) {
        return FamiliarsMenuInitializationSetup.initializeSelectedFamiliar(playerUUID, familiarList);
    }

    /**
     * Clears the cached familiar list (for forcing a refresh when needed)
     */
    public static void clearCachedFamiliarList() {
        cachedFamiliarList = null;
    }
}
