package net.eltario.familiarsmod.familiars.util.interfaces;

import java.util.UUID;

/**
 * Interface for handling familiar ownership.
 */
public interface ITunaOwnableFamiliar {
    
    /**
     * Sets the owner UUID for this familiar.
     * @param famOwnerUUID The UUID of the owner
     */
    void setFamOwnerUUID(UUID famOwnerUUID);
    
    /**
     * Gets the owner UUID of this familiar.
     * @return The UUID of the owner
     */
    UUID getFamOwnerUUID();
}
