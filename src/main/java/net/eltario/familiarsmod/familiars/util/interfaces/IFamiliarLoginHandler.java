package net.eltario.familiarsmod.familiars.util.interfaces;

import net.minecraft.server.level.ServerPlayer;

/**
 * Handles event processes for familiars on login.
 */
public interface IFamiliarLoginHandler {
    /**
     * Handles familiar setup before the player has spawned
     * @param serverPlayer the player who is logging in
     */
    void onPreLogin(ServerPlayer serverPlayer);
    
    /**
     * Handles familiar data loading and setup
     * @param serverPlayer the player who is logging in
     */
    void onDataLoaded(ServerPlayer serverPlayer);
    
    /**
     * Handles familiar setup after the player has spawned
     * @param serverPlayer the player who has logged in
     */
    void onPostLogin(ServerPlayer serverPlayer);
}
