/*
 * Checks and advances the tracker quest stargazerQuest for the ticking player, but only on ticks
 * that pass the interval gate.
 */
package net.eltario.examplepack;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;

/**
 * The pack's own event handler: advances the tracker quest once a second.
 */
@Mod.EventBusSubscriber(modid = ExamplePack.MOD_ID)
public class ExampleEvents {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, MethodCreationFactory.DEFAULT_TICK_INTERVAL)) return;
        Player player = event.player;
        // The string must equal the stargazerQuest method name in ExampleQuests, because
        // QuestActionManager registers each quest under its method name.
        if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "stargazerQuest", event)) {
            // The 10 matches that quest's @QuestProgress targetInt of 10.
            FamiliarDataFactory.zTRACKER_AutoCompletion_Generic(player, "stargazerQuest", 1, 10);
        }
    }
}
