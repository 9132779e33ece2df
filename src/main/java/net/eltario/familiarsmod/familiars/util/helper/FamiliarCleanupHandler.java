/*
 * Tears down every per-player record held on the server and, in a client JVM, the client's static
 * menu and cooldown state. cleanupPlayer is the entry point: it reads the player's UUID, runs
 * cleanupServerData, then the client reset. cleanupServerData can also be called on its own with a
 * UUID and the player.
 */
package net.eltario.familiarsmod.familiars.util.helper;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.constructors.QuestConstructors;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;

public class FamiliarCleanupHandler {
    public static void cleanupPlayer(ServerPlayer player) {
        UUID playerId = player.m_142081_();
        // Server data is cleared first; both steps run synchronously on the calling thread.
        cleanupServerData(playerId, player);

        // Runs only on a physical client, such as an integrated singleplayer server sharing the
        // JVM with the client. On a dedicated server nothing runs, and the nested supplier keeps
        // the client-only ClientCleanupHandler class from being loaded.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientCleanupHandler.cleanup();
        });
    }

    public static void cleanupServerData(UUID playerId, ServerPlayer player) {
        FamiliarUnlockManager.getInstance().playerUnlockRequirements.remove(playerId);
        FamiliarUnlockManager.getInstance().playerQuestToFamiliarMap.remove(playerId);
        FamiliarUnlockManager.getInstance().playerAbilitySlotQuestMap.remove(playerId);
        QuestProgressTracker.clearAllProgressForPlayer(playerId);
        QuestActionManager.getInstance().clearPlayerData(playerId);
        QuestConstructors.previousItemCounts.remove(playerId);
        AbilityActionManager.getInstance().clearCooldowns(playerId);
        FamiliarEventHandler.removeFamiliarsByOwner(playerId);
        FamiliarRegistryAPI.clearPlayerData(playerId);
        QuestProgressTracker.clearAllProgressForPlayer(playerId);
        AbilitySlotUnlockManager.getInstance().clearPlayerSlotsData(playerId);
        // This is the only step that receives the ServerPlayer instead of the UUID. Every other
        // removal is keyed by playerId.
        AbilityActionManager.getInstance().clearPlayerAbilityData(player);
        QuickSwapManager.getInstance().clearAllQuickSwapSlots(playerId);
        QuestWorldDataManager.getInstance().onPlayerDisconnect(playerId);
    }
}
