package net.eltario.familiarsmod.familiars.quickswap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;

/**
 * Single in-memory store of MAX_QUICK_SWAP_SLOTS slots per player, backed by a plain HashMap.
 */
public class QuickSwapManager {
    private static final QuickSwapManager INSTANCE = new QuickSwapManager();
    private final Map<UUID, List<ResourceLocation>> playerQuickSwapFamiliars = new HashMap<>();
    private static final int MAX_QUICK_SWAP_SLOTS = 3;

    private QuickSwapManager() {}

    public static QuickSwapManager getInstance() {
        return INSTANCE;
    }

    public void setQuickSwapFamiliar(UUID playerId, int slot, ResourceLocation familiarId) {
        // Valid slots are 0 to 2. Anything else is ignored without error.
        if (slot < 0 || slot >= MAX_QUICK_SWAP_SLOTS) {
            return;
        }

        // The list is created before the unlock check, so a rejected call still leaves the player
        // with three empty slots.
        List<ResourceLocation> quickSwapFamiliars = playerQuickSwapFamiliars.computeIfAbsent(playerId, k -> 
            new ArrayList<>(Collections.nCopies(MAX_QUICK_SWAP_SLOTS, null))
        );

        // A null id skips the check and empties the slot. clearQuickSwapSlot relies on this.
        if (familiarId != null && !FamiliarRegistryAPI.isFamiliarUnlocked(playerId, familiarId)) {
            return; // Silently fail if familiar isn't unlocked
        }

        // Set the familiar in the specified slot
        quickSwapFamiliars.set(slot, familiarId);
    }

    public ResourceLocation getQuickSwapFamiliar(UUID playerId, int slot) {
        if (slot < 0 || slot >= MAX_QUICK_SWAP_SLOTS) {
            return null;
        }
        List<ResourceLocation> quickSwapFamiliars = playerQuickSwapFamiliars.get(playerId);
        if (quickSwapFamiliars == null) {
            return null;
        }
        return quickSwapFamiliars.get(slot);
    }

    public List<ResourceLocation> getAllQuickSwapFamiliars(UUID playerId) {
        // Returns a new list each call, three nulls when the player has no entry. The map gains no
        // entry.
        return new ArrayList<>(playerQuickSwapFamiliars.getOrDefault(playerId, 
            new ArrayList<>(Collections.nCopies(MAX_QUICK_SWAP_SLOTS, null))));
    }

    public void clearQuickSwapSlot(UUID playerId, int slot) {
        setQuickSwapFamiliar(playerId, slot, null);
    }

    public void clearAllQuickSwapSlots(UUID playerId) {
        playerQuickSwapFamiliars.remove(playerId);
    }
    
    public void clearAllData() {
        playerQuickSwapFamiliars.clear();
    }

    public boolean isQuickSwapSlotEmpty(UUID playerId, int slot) {
        return getQuickSwapFamiliar(playerId, slot) == null;
    }

    public boolean isFamiliarInQuickSwap(UUID playerId, ResourceLocation familiarId) {
        List<ResourceLocation> quickSwapFamiliars = playerQuickSwapFamiliars.get(playerId);
        // With a null familiarId, this reports whether any slot of an existing entry is empty.
        return quickSwapFamiliars != null && quickSwapFamiliars.contains(familiarId);
    }

    public int getQuickSwapSlotForFamiliar(UUID playerId, ResourceLocation familiarId) {
        List<ResourceLocation> quickSwapFamiliars = playerQuickSwapFamiliars.get(playerId);
        if (quickSwapFamiliars == null) {
            return -1;
        }
        // Nothing stops one familiar from filling several slots. The first such slot is returned,
        // or -1.
        return quickSwapFamiliars.indexOf(familiarId);
    }

    /**
     * Gets the currently active familiar ID of the player.
     */
    public ResourceLocation getCurrentActiveFamiliar(Player player) {
        return FamiliarEventHandler.getActiveFamiliarId(player);
    }

    /**
     * Cycles to the next or previous familiar in the quick swap slots.
     * 
     * @param playerId The player's UUID
     * @param next True to cycle forward, false to cycle backward
     * @return The ResourceLocation of the newly selected familiar, or null if none available
     */
    public ResourceLocation cycleFamiliar(UUID playerId, boolean next) {
        // Get all quick swap familiars
        List<ResourceLocation> quickSwapFamiliars = getAllQuickSwapFamiliars(playerId);
        quickSwapFamiliars.removeIf(Objects::isNull);
        
        if (quickSwapFamiliars.isEmpty()) {
            return null;
        }
        
        // The current familiar comes from getEquippedFamiliar by UUID, not from a client-level
        // player lookup.
        ResourceLocation currentFamiliar = FamiliarEventHandler.getEquippedFamiliar(playerId);
        
        // If no familiar is currently equipped, or it's not in quick swap slots
        int currentIndex = currentFamiliar != null ? quickSwapFamiliars.indexOf(currentFamiliar) : -1;
        
        // Calculate new index
        int newIndex;
        if (currentIndex == -1) {
            // No current familiar or not in quick swap slots
            newIndex = next ? 0 : quickSwapFamiliars.size() - 1;
        } else {
            // Cycle through quick swap slots
            newIndex = next ? (currentIndex + 1) % quickSwapFamiliars.size()
                          : (currentIndex - 1 + quickSwapFamiliars.size()) % quickSwapFamiliars.size();
        }
        
        return quickSwapFamiliars.get(newIndex);
    }
}
