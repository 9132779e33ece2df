package net.eltario.familiarsmod.familiars.quickswap;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;

/**
 * Client-side quick swap handling.
 */
public class QuickSwapClientHandler {
    
    /**
     * Cycles to the next or previous familiar in the quick swap slots (client-side only).
     * 
     * @param playerId The player's UUID
     * @param next True to cycle forward, false to cycle backward
     * @return The ResourceLocation of the newly selected familiar, or null if none available
     */
    public static ResourceLocation cycleFamiliarClientSide(UUID playerId, boolean next) {
        // Get all quick swap familiars
        List<ResourceLocation> quickSwapFamiliars = QuickSwapManager.getInstance().getAllQuickSwapFamiliars(playerId);
        // The list is a fresh copy, so stored slots stay untouched. Remaining entries close up,
        // e.g. [a, null, c] becomes [a, c], so list positions are not slot numbers.
        quickSwapFamiliars.removeIf(Objects::isNull);
        
        if (quickSwapFamiliars.isEmpty()) {
            return null;
        }
        
        // Get current familiar of the player in the client level
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level, or if the player is not found in it, there is no current
        // familiar.
        Player player = mc.f_91073_ != null ? mc.f_91073_.m_46003_(playerId) : null;
        ResourceLocation currentFamiliar = player != null ? 
            FamiliarEventHandler.getActiveFamiliarId(player) : null;
        
        // If no familiar is currently equipped, or it's not in quick swap slots
        int currentIndex = -1;
        if (currentFamiliar != null) {
            currentIndex = quickSwapFamiliars.indexOf(currentFamiliar);
        }
        
        // Calculate new index
        int newIndex;
        // A familiar not in the list counts as none: forward picks the first entry, backward the
        // last.
        if (currentIndex == -1) {
            // No current familiar or not in quick swap slots
            newIndex = next ? 0 : quickSwapFamiliars.size() - 1;
        } else {
            // Cycle through quick swap slots
            newIndex = next ? (currentIndex + 1) % quickSwapFamiliars.size()
                          : (currentIndex - 1 + quickSwapFamiliars.size()) % quickSwapFamiliars.size();
        }
        
        // Only the id is returned; nothing is equipped here. Backward steps add the size before
        // the modulo to stay non-negative: from index 0 of 2, (0 - 1 + 2) % 2 = 1.
        return quickSwapFamiliars.get(newIndex);
    }
}
