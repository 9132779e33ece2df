/*
 * Listens on the mod event bus for RegisterFamiliarEvent and copies each event's fields into
 * FamiliarRegistryAPI. An id that is already registered is skipped, so a duplicate event leaves
 * the first registration in place.
 */
package net.eltario.familiarsmod;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class FamiliarsModEventListener {
    private static final int id = 0;

    @SubscribeEvent
    public static void onFamiliarRegister(RegisterFamiliarEvent event) {
        try {
            // Because of this check, a second event with the same id is ignored rather than
            // overwriting the stored entry.
            if (!FamiliarRegistryAPI.isFamiliarRegistered(event.getFamiliarId())) {
                FamiliarRegistryAPI.registerFamiliar(
                        event.getFamiliarId(),
                        event.getEntityType(),
                        event.getDisplayName(),
                        event.getRarity(),
                        event.getScale(),
                        event.getYOffset(),
                        event.getPackName(),
                        event.getSkins(),
                        event.getDescription()
                );
            }
        } catch (Exception e) {
            // Any exception, including one from the registry call, is caught and logged through
            // logErrorOnce under a fixed key, so the handler does not rethrow.
            FamiliarsModLogger.logErrorOnce(
                    "FamiliarsModEventListener.onFamiliarRegister",
                    "Error during familiar registration",
                    e
            );
        }
    }
}
