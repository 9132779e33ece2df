/*
 * Sends familiar setup and removal to every registered entity handler whose canHandle accepts the
 * entity, in the order they were registered. Handlers are kept in a list, so more than one handler
 * can act on the same familiar, and a handler registered twice runs twice.
 */
package net.eltario.familiarsmod.familiars.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.familiars.util.interfaces.IFamiliarEntityHandler;

public class FamiliarEntityHandlerRegistry {
    private static final List<IFamiliarEntityHandler> handlers = new ArrayList<>();

    public static void registerHandler(IFamiliarEntityHandler handler) {
        handlers.add(handler);
    }

    public static void setupFamiliar(LivingEntity familiar, Player player, UUID playerId, ResourceLocation familiarId) {
        for (IFamiliarEntityHandler handler : handlers) {
            if (handler.canHandle(familiar)) {
                handler.onSetup(familiar, player, playerId, familiarId);
            }
        }
    }

    /**
     * Uses the same canHandle filter as setupFamiliar, so a handler that set up a familiar is
     * asked to remove it only if it still accepts that entity.
     */
    public static void removeFamiliar(LivingEntity familiar, Player player) {
        for (IFamiliarEntityHandler handler : handlers) {
            if (handler.canHandle(familiar)) {
                handler.onRemove(familiar, player);
            }
        }
    }
}
