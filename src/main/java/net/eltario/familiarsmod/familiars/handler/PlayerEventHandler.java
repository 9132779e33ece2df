/*
 * Runs the server-side player lifecycle for familiars: login builds or reuses the player's
 * familiar data and pushes it to the client, logout saves and then clears it, and death, respawn
 * and dimension events remove or respawn the equipped familiar. Login and logout hooks registered
 * through the two static lists are called at fixed points in each sequence. Login sends what it
 * can at once and queues three TickTasks that split the remaining syncs across rising tick
 * targets. A static flag, reset by onServerStopping, makes the login path load server
 * customizations until one load succeeds, then skip loading until the server stops.
 */
package net.eltario.familiarsmod.familiars.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.data.FamiliarSaveLoadHandler;
import net.eltario.familiarsmod.familiars.data.JsonLoader;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarCleanupHandler;
import net.eltario.familiarsmod.familiars.util.interfaces.IFamiliarLoginHandler;
import net.eltario.familiarsmod.familiars.util.interfaces.IFamiliarLogoutHandler;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.FamiliarDisableSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuestMetadataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.SyncFamiliarAbilitiesPacket;
import net.eltario.familiarsmod.network.server.sync.SyncPlayerFamiliarDataPacket;

@Mod.EventBusSubscriber(modid = "familiarsmod")
public class PlayerEventHandler {

  /**
   * Set once a login has loaded server customizations and cleared again by onServerStopping; it is
   * private static state with no synchronization, read and written only by these event handlers.
   */
  private static boolean SERVER_CUSTOMIZATIONS_LOADED = false;
  /**
   * Hooks are called in registration order, and nothing checks for duplicates, so a handler added
   * twice runs twice.
   */
  private static final List<IFamiliarLoginHandler> loginHandlers = new ArrayList<>();
  private static final List<IFamiliarLogoutHandler> logoutHandlers = new ArrayList<>();

  /**
   * The hook's onPreLogin, onDataLoaded and onPostLogin methods are called at the three login
   * stages in onPlayerLogin.
   */
  public static void registerFamiliarLoginHooks(IFamiliarLoginHandler handler) {
    loginHandlers.add(handler);
  }

  /**
   * The hook's onPreLogout, onSaveData and onCleanup methods are called in that order during
   * onPlayerLogout.
   */
  public static void registerFamiliarLogoutHooks(IFamiliarLogoutHandler handler) {
    logoutHandlers.add(handler);
  }

  @SubscribeEvent
  public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
    // Only server players are handled; any other entity returns before any data is touched.
    if (!(event.getEntity() instanceof ServerPlayer)) {
      return;
    }

    ServerPlayer player = (ServerPlayer) event.getEntity();
    UUID playerId = player.m_142081_();

    // The catch below covers only the steps run now; the queued TickTask bodies run later, and any
    // exception they throw is not caught here.
    try {
      // Pre-login hooks
      for (IFamiliarLoginHandler handler : loginHandlers) {
        handler.onPreLogin(player);
      }

      // Clean up any leftover familiar data for this player
      FamiliarCleanupHandler.cleanupPlayer(player);

      // If loading throws, the flag stays false and the next login tries again.
      if (!SERVER_CUSTOMIZATIONS_LOADED) {
        FamiliarSaveLoadHandler.loadServerCustomizations((ServerLevel)player.f_19853_);
        SERVER_CUSTOMIZATIONS_LOADED = true;
      }

      // An existing registry entry means this player's data is already in memory, so JSON reading,
      // saved-data loading and quest initialization are all skipped and that entry is reused.
      if (!FamiliarRegistryAPI.getPlayerRegistry().containsKey(playerId)) {
        FamiliarRegistryAPI.initializePlayerFamiliarData(playerId);
        JsonLoader.readJsonFilesFromAllMods(player);
        FamiliarSaveLoadHandler.loadPlayerData(player);

        // Initialize quest data
        QuestWorldDataManager.getInstance().initializePlayerData(playerId);
      }

      // Send server disable states
      Set<ResourceLocation> serverDisabled = FamiliarRegistryAPI.getGlobalDisabledFamiliarsRaw();
      // One packet goes out per known familiar, each carrying its own state; with three familiars
      // of which one is in the raw disabled set, three packets are sent, one with true and two
      // with false.
      for (ResourceLocation familiarId : FamiliarRegistryAPI.getGlobalFamiliarNames()) {
        boolean isDisabled = serverDisabled.contains(familiarId);
        ModNetworking.INSTANCE.sendTo(
          new FamiliarDisableSyncPacket(familiarId, isDisabled),
          player.f_8906_.m_6198_(),
          NetworkDirection.PLAY_TO_CLIENT
        );
      }

      // Data loaded hooks
      for (IFamiliarLoginHandler handler : loginHandlers) {
        // onDataLoaded runs after the disable states are sent and before any of the queued tasks
        // below.
        handler.onDataLoaded(player);
      }

      // Sync slot unlocks AFTER data is loaded
      // Schedule synchronization tasks with increasing delays
      player.m_20194_().m_6937_(new TickTask(player.m_20194_().m_129921_() + 1, () -> {
        // Slots first, then metadata
        AbilitySlotUnlockManager.getInstance().syncAbilitySlotUnlocks(player);
        AbilitySlotUnlockManager.getInstance().syncQuestMetadataAfterUnlockSync(player);

        // Sync familiar abilities to client
        Map<ResourceLocation, Map<String, String>> abilitiesMap =
          AbilityActionManager.getInstance().getAllFamiliarAbilities();
        // This is sent from inside the first task, after the slot unlock and quest metadata syncs
        // above it.
        ModNetworking.INSTANCE.sendTo(
          new SyncFamiliarAbilitiesPacket(playerId, abilitiesMap),
          player.f_8906_.m_6198_(),
          NetworkDirection.PLAY_TO_CLIENT
        );

        // Send player familiar data
        Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> playerData =
          FamiliarRegistryAPI.getPlayerRegistry().get(playerId);
        // Nothing is sent when the registry holds no entry for this player at the time the task
        // runs.
        if (playerData != null) {
          ModNetworking.INSTANCE.sendTo(
            new SyncPlayerFamiliarDataPacket(playerData, playerId),
            player.f_8906_.m_6198_(),
            NetworkDirection.PLAY_TO_CLIENT
          );
        }
      }));

      // The second task is targeted one tick after the first and sends all quest metadata as a
      // single packet built from the server map, then the ability metadata.
      player.m_20194_().m_6937_(new TickTask(player.m_20194_().m_129921_() + 2, () -> {
        Map<String, QuestMetadata> serverQuestData =
          QuestActionManager.getInstance().getAllQuestMetadata();

        QuestMetadataSyncPacket questPacket = QuestMetadataSyncPacket.fromServerData(serverQuestData);
        ModNetworking.INSTANCE.sendTo(
          questPacket,
          player.f_8906_.m_6198_(),
          NetworkDirection.PLAY_TO_CLIENT
        );

        AbilityActionManager.getInstance().syncAbilityMetadata(player);
      }));

      // In the third and last task, quest data and progress are synced before the post-login
      // hooks, so onPostLogin runs only after every earlier sync packet has been sent.
      player.m_20194_().m_6937_(new TickTask(player.m_20194_().m_129921_() + 3, () -> {
        // Sync quest data
        QuestWorldDataManager.getInstance().syncAllDataToClient(player);

        // Sync quest progress states
        QuestActionManager.syncPlayerQuestProgress(player);

        // Post-login hooks
        for (IFamiliarLoginHandler postHandler : loginHandlers) {
          postHandler.onPostLogin(player);
        }

        // Check if player has equipped familiar and spawn it
        ResourceLocation equippedFamiliarId = FamiliarEventHandler.getEquippedFamiliar(playerId);
        // removeActiveFamiliar runs before spawnFamiliar on each login that has an equipped
        // familiar; a player with none equipped gets neither call.
        if (equippedFamiliarId != null) {
          // Clear any existing familiar data first
          FamiliarEventHandler.removeActiveFamiliar(player);
          // Spawn the familiar
          FamiliarEventHandler.spawnFamiliar(player, equippedFamiliarId);
        }
      }));

    } catch (Exception e) {
      // Errors go to standard error with a stack trace, and the synchronous steps after the
      // failing one, including the task queueing, do not run.
      System.err.println("[PlayerEventHandler] Error during player login: " + e.getMessage());
      e.printStackTrace();
    }
  }

  @SubscribeEvent
  public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer)) {
      return;
    }

    ServerPlayer player = (ServerPlayer) event.getEntity();
    UUID playerId = player.m_142081_();

    try {
      // Server customizations are saved on every logout before any hook runs; after that come
      // pre-logout hooks, hook saves, the player data save, hook cleanups and the shared cleanup,
      // so no cleanup step runs before the saves.
      FamiliarSaveLoadHandler.saveServerFamiliarCustomizations((ServerLevel) player.f_19853_);

      // Pre-logout hooks
      logoutHandlers.forEach(handler -> handler.onPreLogout(player));

      // Save all data
      logoutHandlers.forEach(handler -> handler.onSaveData(player));
      FamiliarSaveLoadHandler.savePlayerData(player);

      // Cleanup handlers
      logoutHandlers.forEach(handler -> handler.onCleanup(player));
      // This is the same cleanup call that login makes before loading.
      FamiliarCleanupHandler.cleanupPlayer(player);

    } catch (Exception e) {
      // A failure at any step skips the remaining ones, so an exception while saving also leaves
      // the cleanup undone.
      System.err.println("[PlayerEventHandler] Error during player logout: " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * This handles the same event as ServerEventHandler.onServerStopping, and both run when the
   * server stops.
   */
  @SubscribeEvent
  public static void onServerStopping(ServerStoppingEvent event) {
    // The next world opened in this game session loads its own server customizations
    SERVER_CUSTOMIZATIONS_LOADED = false;
  }

  @SubscribeEvent
  public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      UUID playerId = player.m_142081_();
      ResourceLocation familiarId = FamiliarEventHandler.getEquippedFamiliar(playerId);

      // handleDimensionChange is called only when the player has an equipped familiar id.
      if (familiarId != null) {
        FamiliarEventHandler.handleDimensionChange(player, familiarId);
      }
    }
  }

  @SubscribeEvent
  public static void onPlayerDeath(LivingDeathEvent event) {
    // LivingDeathEvent fires for every living entity; only server players go on to lose their
    // active familiar.
    if (event.getEntity() instanceof ServerPlayer player) {
      FamiliarEventHandler.removeActiveFamiliar(player);
    }
  }

  @SubscribeEvent
  public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      UUID playerId = player.m_142081_();
      ResourceLocation equippedFamiliarId = FamiliarEventHandler.getEquippedFamiliar(playerId);

      if (equippedFamiliarId != null) {
        // The equipped id is read now, but the spawn is handed to execute rather than done inside
        // the event call.
        player.m_20194_().execute(() -> {
          FamiliarEventHandler.spawnFamiliar(player, equippedFamiliarId);
        });
      }
    }
  }

  /**
   * This listens to the same PlayerChangedDimensionEvent as onPlayerChangedDimension, so both run
   * on each dimension change; this one spawns the equipped familiar only when hasActiveFamiliar
   * reports none.
   */
  @SubscribeEvent
  public static void onPlayerWorldJoin(PlayerEvent.PlayerChangedDimensionEvent event) {
    if (event.getEntity() instanceof ServerPlayer) {
      ServerPlayer player = (ServerPlayer) event.getEntity();
      UUID playerId = player.m_142081_();

      if (!FamiliarEventHandler.hasActiveFamiliar(player)) {
        ResourceLocation equippedFamiliarId = FamiliarEventHandler.getEquippedFamiliar(playerId);
        if (equippedFamiliarId != null) {
          FamiliarEventHandler.spawnFamiliar(player, equippedFamiliarId);
        }
      }
    }
  }
}
