package net.eltario.familiarsmod.familiars.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;

/**
 * API for registering custom familiar effects.
 */
@Mod.EventBusSubscriber(modid = "familiarsmod")
public class FamiliarEffectRegistration {
    /**
     * Processors are keyed by effect type. activeEffects holds each player's state keyed by UUID
     * and then by effect type.
     */
    public static final Map<String, BiFunction<Player, Object, Boolean>> effectProcessors = new HashMap<>();
    public static final Map<UUID, Map<String, Object>> activeEffects = new HashMap<>();

    /**
     * Register a processor for a custom familiar effect type.
     *
     * @param effectType The unique identifier for this effect type
     * @param processor The function that processes this effect type
     *                  - will be called every player tick for each active effect
     *                  - should return true to keep the effect active, or false to remove it
     */
    public static void registerEffectProcessor(String effectType, BiFunction<Player, Object, Boolean> processor) {
        effectProcessors.put(effectType, processor);
    }

    /**
     * Event handler that processes active effects every tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only process at the start of server ticks
        if (event.phase != TickEvent.Phase.START) return;
        // Runs server side only, and only at START, so each effect is processed once per player
        // tick.
        if (MethodCreationFactory.isClientSide(event.player)) return;

        Player player = event.player;
        UUID playerUUID = player.m_142081_();

        // Skip if player has no active effects
        if (!activeEffects.containsKey(playerUUID)) return;

        Map<String, Object> playerEffects = activeEffects.get(playerUUID);
        boolean hasRemovals = false;

        // Process each active effect
        for (Map.Entry<String, Object> entry : new HashMap<>(playerEffects).entrySet()) {
            String effectType = entry.getKey();
            Object effectState = entry.getValue();

            BiFunction<Player, Object, Boolean> processor = effectProcessors.get(effectType);
            if (processor != null) {
                // Let the processor handle the effect
                // If it returns false, remove the effect
                boolean keepEffect = processor.apply(player, effectState);
                if (!keepEffect) {
                    playerEffects.remove(effectType);
                    hasRemovals = true;
                }
            } else {
                // If no processor, remove the effect
                playerEffects.remove(effectType);
                hasRemovals = true;
            }
        }

        // Clean up player data if all effects removed
        if (hasRemovals && playerEffects.isEmpty()) {
            activeEffects.remove(playerUUID);
        }
    }
}
