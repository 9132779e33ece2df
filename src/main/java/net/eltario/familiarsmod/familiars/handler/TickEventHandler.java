/*
 * On each player tick, runs tick abilities while the player has an active familiar and removes
 * abilities when the familiar is gone. A per-player flag in a concurrent map records whether that
 * removal already ran, so removeAbilities is called once per stretch without a familiar rather
 * than on every tick.
 */
package net.eltario.familiarsmod.familiars.handler;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;

@Mod.EventBusSubscriber(modid = "familiarsmod")
public class TickEventHandler {

    // Whether abilities were already removed for a player without an active familiar
    private static final ConcurrentHashMap<UUID, Boolean> playerAbilitiesCleared = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases; returning on all but END makes
        // the work run once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        UUID playerId = player.m_142081_();

        if (FamiliarEventHandler.hasActiveFamiliar(player)) {
            ResourceLocation currentFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
            // If an active familiar reports a null id, neither branch acts and the flag keeps its
            // old value.
            if (currentFamiliarId != null) {
                AbilityActionManager.getInstance().triggerTickAbility(player);
                playerAbilitiesCleared.put(playerId, false);
            }
        } else {
            // A player not yet in the map defaults to false, so their first tick without a
            // familiar calls removeAbilities. For example, ticks with a familiar set false, the
            // first tick without one removes abilities and sets true, and later ticks skip until a
            // familiar is active again.
            if (!playerAbilitiesCleared.getOrDefault(playerId, false)) {
                AbilityActionManager.getInstance().removeAbilities(player);
                playerAbilitiesCleared.put(playerId, true);
            }
        }
    }
}
