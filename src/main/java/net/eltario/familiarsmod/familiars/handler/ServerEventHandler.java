/*
 * Resets and rebuilds the mod's server-wide state around the server lifecycle and registers its
 * commands. Stopping wipes each listed manager's stored data and reloads the disabled-familiar
 * list. Starting clears quest tracking again and hands the server to QuestConstructors. Once the
 * server has started, customizations are read from the overworld's save or, if nothing is loaded,
 * defaulted and written out. Each handler catches its own exceptions and passes them to
 * logErrorOnce under a key unique to that handler, so a failure in one lifecycle step does not
 * stop the others.
 */
package net.eltario.familiarsmod.familiars.handler;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.commands.FamiliarCheatsCommand;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.constructors.QuestConstructors;
import net.eltario.familiarsmod.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsmod.familiars.data.FamiliarSaveLoadHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestProgressHandler;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

@Mod.EventBusSubscriber(modid = "familiarsmod")
public class ServerEventHandler {

  @SubscribeEvent
  public static void onServerStopping(ServerStoppingEvent event) {
    // The clears run in sequence inside one try, so an exception in any clear skips the rest,
    // including the reload of disabled familiars.
    try {
      // Clear all static data
      QuestActionManager.getInstance().clearAllData();
      FamiliarEventHandler.clearAllActiveFamiliarData();
      AbilityActionManager.getInstance().clearCooldownsForAllPlayers();
      FamiliarUnlockManager.getInstance().clearAllData();
      QuestProgressTracker.clearAllProgress();
      ClientQuestProgressHandler.clearAllProgress();
      AbilitySlotUnlockManager.getInstance().clearAllSlotsData();
      QuestWorldDataManager.getInstance().clearAllData();
      QuestConstructors.previousItemCounts.clear();
      ItemQuestHandler.clearQuestData();
      QuickSwapManager.getInstance().clearAllData();

      // Reload the disabled familiars
      FamiliarRegistryAPI.loadDisabledFamiliars();

      FamiliarsModLogger.logInfo("[ServerStopping] Cleared all global data and synchronized client cleanup.");
    } catch (Exception e) {
      FamiliarsModLogger.logErrorOnce("servereventhandler.serverstopping.failed", "Error during server stopping cleanup", e);
    }
  }

  @SubscribeEvent
  public static void onServerStarting(ServerStartingEvent event) {
    try {
      // Clearing here as well means these start empty even if the stopping handler threw before
      // reaching them.
      QuestConstructors.previousItemCounts.clear();
      QuestProgressTracker.clearAllProgress();
      // setServer comes after the clears, so if either clear throws, the server is not handed
      // over.
      QuestConstructors.setServer(event.getServer());
    } catch (Exception e) {
      FamiliarsModLogger.logErrorOnce("servereventhandler.serverstarting.failed", "Error during server starting", e);
    }
  }

  @SubscribeEvent
  public static void onServerStarted(ServerStartedEvent event) {
    try {
      // Load server-wide familiar customizations when server starts
      boolean loadedFromFile = FamiliarSaveLoadHandler.loadServerCustomizations(
        event.getServer().m_129783_() // Get the overworld level
      );

      // False means nothing came from file, so the default disabled set is loaded and then saved
      // for the overworld level.
      if (!loadedFromFile) {
        // Nothing loaded from file, initialize with defaults and save
        FamiliarRegistryAPI.loadDisabledFamiliars();
        FamiliarSaveLoadHandler.saveServerFamiliarCustomizations(event.getServer().m_129783_());
      }

      FamiliarsModLogger.logInfo("[ServerStarted] Loaded familiar customizations - from file: " + loadedFromFile);
    } catch (Exception e) {
      FamiliarsModLogger.logErrorOnce("servereventhandler.serverstarted.failed", "Error during server started", e);
    }
  }

  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    try {
      CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
      // Commands are added to whatever dispatcher the event supplies, each time it fires.
      FamiliarCheatsCommand.register(dispatcher);
    } catch (Exception e) {
      FamiliarsModLogger.logErrorOnce("servereventhandler.registercommands.failed", "Error registering server commands", e);
    }
  }
}
