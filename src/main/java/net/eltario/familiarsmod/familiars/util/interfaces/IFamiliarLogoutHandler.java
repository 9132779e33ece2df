package net.eltario.familiarsmod.familiars.util.interfaces;

import net.minecraft.server.level.ServerPlayer;

/**
 * Handles event processes for familiars on logout.
 */
public interface IFamiliarLogoutHandler {
    /**
     * Handles familiar cleanup before the player has been despawned
     * @param serverPlayer the player who is logging out
     */
    void onPreLogout(ServerPlayer serverPlayer);
    
    /**
     * Handles saving familiar data
     * @param serverPlayer the player who is logging out
     */
    void onSaveData(ServerPlayer serverPlayer);
    
    /**
     * Handles familiar cleanup after the player has been despawned
     * @param serverPlayer the player who is logging out
     */
    void onCleanup(ServerPlayer serverPlayer);
}
