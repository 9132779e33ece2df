package net.eltario.familiarsmod.familiars.util.interfaces;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Handles setup and teardown for special familiars.
 * This handler is meant for familiars that require extra setup/teardown
 * because of additional mechanics they use.
 */
public interface IFamiliarEntityHandler {
    
    /**
     * Called after familiar equipping/setup is complete
     * @param serverEntity server-side familiar entity
     * @param owner the player that owns this familiar
     * @param oldOwner the old owner UUID
     * @param familiarId the ResourceLocation of the familiar
     */
    void onSetup(LivingEntity serverEntity, Player owner, UUID oldOwner, ResourceLocation familiarId);
    
    /**
     * Called when familiar is being unequipped
     * @param serverEntity server-side familiar entity
     * @param owner the player that owns this familiar
     */
    void onRemove(LivingEntity serverEntity, Player owner);
    
    /**
     * Check if this handler can handle the given entity
     * @param entity the entity to check
     * @return true if this handler should be used for this entity
     */
    boolean canHandle(LivingEntity entity);
}
