/*
 * Keeps per-player familiar state in static maps and creates, replaces and removes the familiar
 * entities in the world. spawnFamiliar and switchFamiliar first clear owned familiars near the
 * player and the tracked one. They then build and configure a new entity from registry data, add
 * it to the level, record it in activeFamiliars and equippedFamiliarMap, send an
 * ActiveFamiliarSyncPacket to a ServerPlayer and activate abilities through AbilityActionManager.
 * The removal methods undo this under REMOVE_LOCK, while spawning runs under SPAWN_LOCK and the
 * class monitor. Some operations that throw are logged and queued for retry per player in
 * pendingOperations.
 */
package net.eltario.familiarsmod.familiars.handler;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarEntityHandlerRegistry;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.familiars.util.interfaces.ISkinnableFamiliar;
import net.eltario.familiarsmod.familiars.util.interfaces.ITunaOwnableFamiliar;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.ActiveFamiliarSyncPacket;

public class FamiliarEventHandler {

    /**
     * SPAWN_LOCK guards the spawn and switch sequences and REMOVE_LOCK guards removals;
     * clearAllActiveFamiliarData takes both, SPAWN_LOCK first.
     */
    private static final Object SPAWN_LOCK = new Object();
    private static final Object REMOVE_LOCK = new Object();
    /**
     * Maps a player UUID to the live familiar entity; an entry is written only after the entity
     * was accepted by the level.
     */
    private static final Map<UUID, LivingEntity> activeFamiliars = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to the equipped familiar id. It can hold an entry with no live entity,
     * for example after setActiveFamiliar on the client or after removeActiveFamiliar.
     */
    public static final Map<UUID, ResourceLocation> equippedFamiliarMap = new ConcurrentHashMap<>();
    /**
     * Per-player FIFO queues of retry tasks added by queueOperation.
     */
    private static final Map<UUID, Queue<Runnable>> pendingOperations = new ConcurrentHashMap<>();

    // ===== SPAWN / REMOVE =====

    public static synchronized boolean spawnFamiliar(Player player, ResourceLocation familiarId) {
        // Returns false before taking SPAWN_LOCK when the level check reports true;
        // setActiveFamiliar and removeAllPlayerFamiliarsInRadius use the same check.
        if (player.f_19853_.m_5776_()) return false;
        synchronized (SPAWN_LOCK) {
            UUID playerId = player.m_142081_();
            try {
                // Clearing nearby owned entities and the tracked one first keeps at most one
                // familiar per player. removeFamiliar also drops the equippedFamiliarMap entry,
                // which is written back only after the new entity is in the level.
                removeAllPlayerFamiliarsInRadius(player);
                removeFamiliar(player);

                FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);

                // Missing registry data or an empty entity type ends with false, and the old
                // familiar is already gone at this point, so a failed spawn leaves the player
                // without one.
                if (familiarData == null || familiarData.entityType == null || !familiarData.entityType.isPresent()) return false;

                // If the created entity is not a LivingEntity, the cast throws; the catch below
                // logs it and returns false.
                LivingEntity familiar = (LivingEntity) familiarData.entityType.get().m_20615_(player.f_19853_);
                if (familiar == null) return false;

                familiar.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                setupFamiliarEntity(familiar, player, playerId, familiarId);

                // Both the add call's result and isAddedToWorld must hold; otherwise the entity is
                // not recorded in either map and no abilities are activated.
                boolean added = player.f_19853_.m_7967_(familiar);

                if (!added) return false;
                if (!familiar.isAddedToWorld()) return false;

                activeFamiliars.put(playerId, familiar);
                equippedFamiliarMap.put(playerId, familiarId);
                // Only a ServerPlayer gets the sync packet, which carries just the familiar id.
                if (player instanceof ServerPlayer) {
                    ModNetworking.INSTANCE.sendTo(
                            new ActiveFamiliarSyncPacket(familiarId),
                            ((ServerPlayer) player).f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }
                // Activation is followed by processChanges; the removal paths use the matching
                // removeAbilities then processChanges pair.
                AbilityActionManager.getInstance().activateAbilities(player, familiarId);
                AbilityActionManager.getInstance().processChanges(player);
                return true;
            } catch (Exception e) {
                // Spawn failures are only logged; unlike switch or remove, nothing is queued for
                // retry.
                FamiliarsModLogger.logErrorOnce("familiareventhandler.spawn.failed", "Error spawning familiar for player: " + player.m_7755_().getString(), e);
                return false;
            }
        }
    }

    /**
     * Despawns living entities around the player that belong to them, which also catches owned
     * familiars that activeFamiliars does not point to.
     */
    private static void removeAllPlayerFamiliarsInRadius(Player player) {
        if (player.f_19853_.m_5776_()) return;

        try {
            // Entities are searched in the box built from the player with radius 32.0, so an owned
            // familiar 40 blocks away on one axis is left in place.
            double radius = 32.0;
            UUID playerId = player.m_142081_();

            List<LivingEntity> entities = player.f_19853_.m_6443_(
                    LivingEntity.class,
                    player.m_142469_().m_82400_(radius),
                    entity -> entity != null && entity.m_6084_()
            );

            for (LivingEntity entity : entities) {
                boolean isPlayerOwned = false;

                // The first rule for ownership: an ITunaOwnableFamiliar whose owner UUID equals
                // the player's.
                if (entity instanceof ITunaOwnableFamiliar) {
                    ITunaOwnableFamiliar ownableFamiliar = (ITunaOwnableFamiliar) entity;
                    isPlayerOwned = ownableFamiliar.getFamOwnerUUID() != null &&
                            ownableFamiliar.getFamOwnerUUID().equals(playerId);
                }

                ResourceLocation familiarId = FamiliarRegistryAPI.getFamiliarId(playerId, entity.m_6095_());
                // The second rule, OR-ed in: the registry knows this entity type for the player
                // and the TamableAnimal owner UUID equals the player's; either rule alone is
                // enough.
                isPlayerOwned |= (familiarId != null && entity instanceof TamableAnimal tamable && playerId.equals(tamable.m_142504_()));

                if (isPlayerOwned) {
                    // The registry removal hook runs before the entity itself is despawned, the
                    // same order removeFamiliar uses.
                    FamiliarEntityHandlerRegistry.removeFamiliar(entity, player);
                    entity.m_146870_();
                }
            }
        } catch (Exception e) {
            // An exception stops the scan for the remaining entities, but the caller still goes on
            // to spawn.
            FamiliarsModLogger.logErrorOnce("familiareventhandler.remove.failed", "Error removing nearby familiar entities for player: " + player.m_7755_().getString(), e);
        }
    }

    public static void switchFamiliar(Player player, ResourceLocation newFamiliarId) {
        // A null id returns before anything is removed, so the current familiar stays.
        if (newFamiliarId == null) {
            return;
        }

        UUID playerId = player.m_142081_();

        synchronized (SPAWN_LOCK) {
            try {
                // These clears repeat inside spawnFamiliar, whose second pass finds nothing
                // tracked. Quest data is synced only when the spawn succeeded for a ServerPlayer.
                removeAllPlayerFamiliarsInRadius(player);
                removeFamiliar(player);
                boolean spawned = spawnFamiliar(player, newFamiliarId);

                if (spawned && !player.f_19853_.m_5776_() && player instanceof ServerPlayer) {
                    QuestWorldDataManager.getInstance().syncDataToClient((ServerPlayer) player, newFamiliarId);
                }
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("familiareventhandler.switch.failed", "Error switching familiar for player: " + player.m_7755_().getString(), e);
                // On an exception the whole switch is queued for retry with the same player and
                // id.
                queueOperation(playerId, () -> switchFamiliar(player, newFamiliarId));
            }
        }
    }

    public static synchronized void handleDimensionChange(Player player, ResourceLocation familiarId) {
        if (player == null || familiarId == null) {
            return;
        }

        UUID playerId = player.m_142081_();

        try {
            // The tracked familiar is removed at once, while the scan and respawn are passed to
            // the executor from player.m_20194_() and run later, not within this call.
            removeFamiliar(player);

            player.m_20194_().execute(() -> {
                try {
                    removeAllPlayerFamiliarsInRadius(player);

                    boolean spawned = spawnFamiliar(player, familiarId);
                    // A false spawn is logged with a created exception and only the spawn is
                    // queued. An exception inside the task instead queues the whole
                    // handleDimensionChange again.
                    if (!spawned) {
                        FamiliarsModLogger.logErrorOnce("familiareventhandler.dimensionchange.failed", "Failed to spawn familiar after dimension change for player: " + player.m_7755_().getString(), new Exception("Spawn failed after dimension change"));
                        queueOperation(playerId, () -> spawnFamiliar(player, familiarId));
                    }
                } catch (Exception e) {
                    FamiliarsModLogger.logErrorOnce("familiareventhandler.dimensionchange.failed", "Error during dimension change for player: " + player.m_7755_().getString(), e);
                    queueOperation(playerId, () -> handleDimensionChange(player, familiarId));
                }
            });
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.dimensionchange.failed", "Error handling dimension change for player: " + player.m_7755_().getString(), e);
            queueOperation(playerId, () -> handleDimensionChange(player, familiarId));
        }
    }

    /**
     * Each step's exception is caught here, so a partly configured entity is still added to the
     * level by spawnFamiliar.
     */
    private static void setupFamiliarEntity(LivingEntity familiar, Player player, UUID playerId, ResourceLocation familiarId) {
        try {
            if (familiar instanceof TamableAnimal) {
                TamableAnimal tamable = (TamableAnimal) familiar;
                tamable.m_21828_(player);
                tamable.m_21816_(playerId);
            }

            if (familiar instanceof ITunaOwnableFamiliar) {
                ((ITunaOwnableFamiliar) familiar).setFamOwnerUUID(playerId);
            }

            FamiliarEntityHandlerRegistry.setupFamiliar(familiar, player, playerId, familiarId);
            FamiliarUnlockManager.getInstance().assignUnlockStateToEntity(familiar, playerId, familiarId);

            if (familiar instanceof ISkinnableFamiliar) {
                // The skin index comes from the registry per player and familiar, so a respawned
                // familiar keeps the stored skin.
                int skinIndex = FamiliarRegistryAPI.getSkinIndex(playerId, familiarId);
                ((ISkinnableFamiliar) familiar).setSkinIndex(skinIndex);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.setup.failed", "Error setting up familiar entity for player: " + playerId + ", familiar: " + familiarId, e);
        }
    }

    // ===== REMOVE FAMILIARS =====

    public static synchronized void removeFamiliar(Player player) {
        // Acts when either map holds the player. It clears both map entries and removes abilities
        // even when only an equipped id existed and there was no entity.
        synchronized (REMOVE_LOCK) {
            UUID playerId = player.m_142081_();
            try {
                if (hasActiveFamiliar(player)) {
                    LivingEntity familiar = activeFamiliars.remove(playerId);
                    if (familiar != null) {
                        FamiliarEntityHandlerRegistry.removeFamiliar(familiar, player);
                        familiar.m_146870_();
                    }

                    equippedFamiliarMap.remove(playerId);

                    AbilityActionManager.getInstance().removeAbilities(player);
                    AbilityActionManager.getInstance().processChanges(player);
                }
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("familiareventhandler.remove.failed", "Error removing familiar for player: " + player.m_7755_().getString(), e);
                // On an exception the removal is queued for retry for this player.
                queueOperation(playerId, () -> removeFamiliar(player));
            }
        }
    }

    /**
     * Acts only when a live entity is tracked and keeps the equippedFamiliarMap entry, so
     * hasActiveFamiliar and getActiveFamiliarId still report the id afterwards. Exceptions are not
     * caught here.
     */
    public static synchronized void removeActiveFamiliar(Player player) {
        synchronized (REMOVE_LOCK) {
            UUID playerId = player.m_142081_();
            if (activeFamiliars.containsKey(playerId)) {
                LivingEntity familiar = activeFamiliars.remove(playerId);
                if (familiar != null) {
                    FamiliarEntityHandlerRegistry.removeFamiliar(familiar, player);
                    familiar.m_146870_();
                }
                AbilityActionManager.getInstance().removeAbilities(player);
                AbilityActionManager.getInstance().processChanges(player);
            }
        }
    }

    /**
     * Works from a UUID alone, so it skips the registry removal hook and ability removal. It
     * despawns the entity only when m_6084_ is true and clears both map entries either way.
     */
    public static synchronized void removeFamiliarsByOwner(UUID ownerUUID) {
        synchronized (REMOVE_LOCK) {
            try {
                LivingEntity familiar = activeFamiliars.get(ownerUUID);
                if (familiar != null) {
                    if (familiar.m_6084_()) {
                        familiar.m_146870_();
                    }
                    activeFamiliars.remove(ownerUUID);
                }

                equippedFamiliarMap.remove(ownerUUID);
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("familiareventhandler.removebyowner.failed", "Error removing familiars for owner: " + ownerUUID, e);
            }
        }
    }

    // ===== HELPERS =====

    private static void queueOperation(UUID playerId, Runnable operation) {
        try {
            // computeIfAbsent creates the player's queue on first use, and offer appends to its
            // tail.
            pendingOperations.computeIfAbsent(playerId, k -> new ConcurrentLinkedQueue<>()).offer(operation);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.queueoperation.failed", "Error queuing operation for player: " + playerId, e);
        }
    }

    public static boolean hasActiveFamiliar(Player player) {
        try {
            // True when either map has the player, so an equipped id without a live entity also
            // counts.
            return activeFamiliars.containsKey(player.m_142081_()) ||
                    equippedFamiliarMap.containsKey(player.m_142081_());
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.hasactive.failed", "Error checking active familiar for player: " + player.m_7755_().getString(), e);
            return false;
        }
    }

    public static LivingEntity getActiveFamiliar(Player player) {
        // Returns null when no live entity is tracked.
        return activeFamiliars.get(player.m_142081_());
    }

    public static ResourceLocation getActiveFamiliarId(Player player) {
        try {
            UUID playerId = player.m_142081_();
            LivingEntity activeFamiliar = activeFamiliars.get(playerId);
            // A live entity takes precedence: its id is looked up from its entity type through the
            // registry, and the equipped id is used only when no entity is tracked.
            if (activeFamiliar != null) {
                return FamiliarRegistryAPI.getFamiliarId(playerId, activeFamiliar.m_6095_());
            }
            return equippedFamiliarMap.get(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.getactiveid.failed", "Error retrieving active familiar ID for player: " + player.m_7755_().getString(), e);
            return null;
        }
    }

    public static ResourceLocation getEquippedFamiliar(UUID playerId) {
        try {
            return equippedFamiliarMap.get(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.getequipped.failed", "Error retrieving equipped familiar for player: " + playerId, e);
            return null;
        }
    }

    public static void setActiveFamiliar(Player player, ResourceLocation familiarId) {
        try {
            UUID playerId = player.m_142081_();
            // A null id removes the entry, and a non-null id records it.
            if (familiarId == null) {
                equippedFamiliarMap.remove(playerId);
            } else {
                equippedFamiliarMap.put(playerId, familiarId);
            }

            if (!player.f_19853_.m_5776_() && familiarId != null) {
                // spawnFamiliar's removeFamiliar drops the entry just written and restores it only
                // if the spawn succeeds, so a failed spawn leaves no equipped id.
                spawnFamiliar(player, familiarId);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.setactive.failed", "Error setting active familiar for player: " + player.m_7755_().getString(), e);
        }
    }

    public static void updateFamiliarSkinIndex(ServerPlayer player, ResourceLocation familiarId, int skinIndex) {
        try {
            LivingEntity familiarEntity = activeFamiliars.get(player.m_142081_());
            // Changes the skin only when the tracked entity is skinnable and familiarId matches
            // the current id; a null familiarId throws and is logged below.
            if (familiarEntity instanceof ISkinnableFamiliar && familiarId.equals(getActiveFamiliarId(player))) {
                ((ISkinnableFamiliar) familiarEntity).setSkinIndex(skinIndex);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.updateskin.failed", "Error updating skin index for player: " + player.m_7755_().getString(), e);
        }
    }

    /**
     * Empties all three maps under both locks; the entities themselves are not removed from the
     * world.
     */
    public static void clearAllActiveFamiliarData() {
        try {
            synchronized (SPAWN_LOCK) {
                synchronized (REMOVE_LOCK) {
                    activeFamiliars.clear();
                    equippedFamiliarMap.clear();
                    pendingOperations.clear();
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("familiareventhandler.clearall.failed", "Error clearing all active familiar data", e);
        }
    }
}
