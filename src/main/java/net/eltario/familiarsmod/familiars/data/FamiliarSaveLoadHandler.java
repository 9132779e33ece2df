/*
 * Persists each player's familiar state to a per-player NBT file and stores server-wide familiar
 * customizations in one world-level NBT file. loadPlayerData reads the player file and pushes each
 * section into the managers that own it, sending sync packets as it goes. savePlayerData gathers
 * the same sections back from those managers, and the serialize and deserialize halves share one
 * key layout. The server file holds disabled familiars, per-slot ability assignments and unlock
 * requirements. loadServerCustomizations first resets abilities and reloads defaults, then applies
 * that file on top. A shared set of unreadable players keeps a failed read from being followed by
 * a save that would replace the file.
 */
package net.eltario.familiarsmod.familiars.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.CooldownSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuestProgressSyncPacket;

/**
 * Holds only static state and static methods, so every caller on the server shares the
 * unreadable-player set and the same file paths.
 */
public class FamiliarSaveLoadHandler
{
    // Players whose data file exists but could not be read: saving must not overwrite it
    private static final Set<UUID> unreadablePlayerData = ConcurrentHashMap.newKeySet();

    /**
     * Loads player data
     */
    public static void loadPlayerData(ServerPlayer player)
    {
        // Returns early when there is no player or when player.f_19853_.m_5776_() is true, the
        // same condition serializePlayerData rejects as the client side.
        if (player == null || player.f_19853_.m_5776_())
        {
            return;
        }

        UUID playerId = player.m_142081_();

        // Runs before the file is read, so a player with no data file still gets an initialized
        // familiar registry entry.
        FamiliarRegistryAPI.initializePlayerFamiliarData(playerId);

        // Gives null both when the file is missing and when it could not be read; in the second
        // case the player is also marked unreadable.
        CompoundTag playerData = readPlayerDataFile(player.m_183503_(), playerId);

        // With null, nothing is deserialized and the player keeps only the state set up by
        // initializePlayerFamiliarData.
        if (playerData != null)
        {
            deserializePlayerData(player, playerData);
        }
    }

    /**
     * Saves player data
     */
    public static void savePlayerData(ServerPlayer player)
    {
        if (player == null || player.f_19853_.m_5776_())
        {
            return;
        }

        UUID playerId = player.m_142081_();
        // Skips the save completely for a player whose existing file failed to parse on the last
        // load, so the file on disk is left untouched instead of being replaced by near-empty
        // state.
        if (unreadablePlayerData.contains(playerId))
        {
            return;
        }

        // Builds the whole tag first and writes it in one step, so the file is replaced as a whole
        // rather than updated in place.
        CompoundTag playerData = serializePlayerData(player);

        writePlayerDataFile(player.m_183503_(), playerId, playerData);
    }

    private static CompoundTag serializePlayerData(ServerPlayer player)
    {
        // Unlike the public entry points, this throws on the client condition instead of returning
        // silently, because it is only reached after savePlayerData has already checked it.
        if (player.f_19853_.m_5776_())
        {
            throw new IllegalStateException("Attempted to serialize player data on client side");
        }

        UUID playerId = player.m_142081_();
        CompoundTag playerTag = new CompoundTag();

        // Built-in sections are written first: UnlockedFamiliars, AbilitySlots, Quests (added
        // inside serializeQuestProgressForPlayer), CompletedQuests and Cooldowns.
        // deserializePlayerData reads these same keys back.
        playerTag.m_128365_("UnlockedFamiliars", serializeUnlockedFamiliarsForPlayer(playerId));
        playerTag.m_128365_("AbilitySlots", serializeAbilitySlotsForPlayer(playerId));
        // Takes playerTag itself and adds its "Quests" compound there, rather than returning a tag
        // like the neighbouring helpers.
        serializeQuestProgressForPlayer(player, playerTag);
        playerTag.m_128365_("CompletedQuests", serializeCompletedQuestsForPlayer(playerId));
        playerTag.m_128365_("Cooldowns", serializeCooldownsForPlayer(playerId));

        // The quest world data manager and the registered data handlers then add their own entries
        // to the same playerTag, after the built-in keys are in place.
        QuestWorldDataManager.getInstance().addToPlayerSave(playerId, playerTag);

        FamiliarDataHandlerRegistry.saveAllData(player, playerTag);

        ResourceLocation equippedFamiliar = FamiliarEventHandler.getEquippedFamiliar(playerId);

        // EquippedFamiliar is left out when nothing is equipped, and on load the familiar is only
        // spawned when the key is present.
        if (equippedFamiliar != null)
        {
            playerTag.m_128359_("EquippedFamiliar", equippedFamiliar.toString());
        }

        // The quick-swap section comes last, matching its place at the end of
        // deserializePlayerData.
        playerTag.m_128365_("QuickSwapFamiliars", serializeQuickSwapFamiliarsForPlayer(playerId));

        return playerTag;
    }

    private static CompoundTag serializeUnlockedFamiliarsForPlayer(UUID playerId)
    {
        CompoundTag familiarsTag = new CompoundTag();
        Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> familiarDataMap =
                FamiliarRegistryAPI.getPlayerRegistry().get(playerId);

        // A player with no registry map gets an empty compound with no "Familiars" list at all.
        if (familiarDataMap != null)
        {
            ListTag familiarList = new ListTag();
            familiarDataMap.forEach((familiarId, data) ->
            {
                // Only familiars whose data reports unlocked are written, so locked entries are
                // rebuilt from global data on load rather than from the file.
                if (data.isUnlocked())
                {
                    familiarList.add(StringTag.m_129297_(familiarId.toString()));
                }
            });
            familiarsTag.m_128365_("Familiars", familiarList);
        }
        return familiarsTag;
    }

    private static CompoundTag serializeAbilitySlotsForPlayer(UUID playerId)
    {
        CompoundTag familiarTag = new CompoundTag();
        Map<ResourceLocation, boolean[]> familiarSlots = AbilitySlotUnlockManager.getInstance()
                .getUnlockedSlotsForPlayer(playerId);
        if (familiarSlots != null)
        {
            // Each familiar id becomes a key whose value lists one string per slot, in slot order.
            // For example, slots [true, false, false] are saved as "true", "false", "false".
            familiarSlots.forEach((familiarId, slots) ->
            {
                ListTag slotList = new ListTag();
                for (boolean slot : slots)
                {
                    slotList.add(StringTag.m_129297_(Boolean.toString(slot)));
                }
                familiarTag.m_128365_(familiarId.toString(), slotList);
            });
        }
        return familiarTag;
    }

    private static CompoundTag serializeCooldownsForPlayer(UUID playerId)
    {
        CompoundTag cooldownsTag = new CompoundTag();
        // The stored values are treated as absolute expiry ticks; deserializeCooldownsForPlayer
        // compares them against the level's tick counter to decide which are still running.
        Map<String, Long> cooldowns = AbilityActionManager.getInstance().getAbilityCooldowns(playerId);
        if (cooldowns != null)
        {
            for (Map.Entry<String, Long> entry : cooldowns.entrySet())
            {
                cooldownsTag.m_128356_(entry.getKey(), entry.getValue());
            }
        }
        return cooldownsTag;
    }

    private static void serializeQuestProgressForPlayer(Player player, CompoundTag playerTag)
    {
        UUID playerId = player.m_142081_();
        Map<ResourceLocation, Map<String, Integer>> playerQuests =
                QuestProgressTracker.getQuestProgressForPlayerSave(playerId);

        CompoundTag questsTag = new CompoundTag();

        // Builds a two-level layout: each familiar id maps to a compound of questId → integer
        // progress. A familiar with an empty progress map still gets an empty compound.
        for (Map.Entry<ResourceLocation, Map<String, Integer>> familiarEntry : playerQuests.entrySet())
        {
            ResourceLocation familiarId = familiarEntry.getKey();
            Map<String, Integer> questProgressMap = familiarEntry.getValue();

            CompoundTag familiarTag = new CompoundTag();

            for (Map.Entry<String, Integer> questEntry : questProgressMap.entrySet())
            {
                String questId = questEntry.getKey();
                int progress = questEntry.getValue();
                familiarTag.m_128405_(questId, progress);
            }

            questsTag.m_128365_(familiarId.toString(), familiarTag);
        }

        playerTag.m_128365_("Quests", questsTag);
    }

    private static CompoundTag serializeCompletedQuestsForPlayer(UUID playerId)
    {
        CompoundTag completedTag = new CompoundTag();

        CompoundTag globalCompletions = new CompoundTag();
        // The familiar-slot completion map is keyed by quest, and each value holds the players who
        // completed it. Only quests that contain this player are written, each as a true flag.
        QuestActionManager.getInstance().getFamiliarSlotCompletionStatus().forEach((questId, players) ->
        {
            if (players.contains(playerId))
            {
                globalCompletions.m_128379_(questId, true);
            }
        });
        completedTag.m_128365_("GlobalCompletions", globalCompletions);

        CompoundTag slotCompletions = new CompoundTag();
        // Ability-slot completions are keyed by quest, then by player, then a set of familiars.
        // This player's familiar set for each quest is written as a string list under "Familiars".
        QuestActionManager.getInstance().getAbilitySlotCompletionStatus().forEach((questId, playerMap) ->
        {
            if (playerMap.containsKey(playerId))
            {
                CompoundTag questTag = new CompoundTag();
                Set<ResourceLocation> completedFamiliars = playerMap.get(playerId);
                ListTag familiarsList = new ListTag();
                completedFamiliars.forEach(familiar -> familiarsList.add(StringTag.m_129297_(familiar.toString())));
                questTag.m_128365_("Familiars", familiarsList);
                slotCompletions.m_128365_(questId, questTag);
            }
        });
        completedTag.m_128365_("SlotCompletions", slotCompletions);

        return completedTag;
    }

    private static CompoundTag serializeQuickSwapFamiliarsForPlayer(UUID playerId)
    {
        CompoundTag quickSwapTag = new CompoundTag();
        ListTag quickSwapList = new ListTag();

        List<ResourceLocation> quickSwapFamiliars = QuickSwapManager.getInstance().getAllQuickSwapFamiliars(playerId);

        // Keeps one list entry per quick-swap position, so list index equals slot index on reload.
        for (ResourceLocation familiarId : quickSwapFamiliars)
        {
            // A null slot is stored as an empty string so the slot keeps its position;
            // deserializeQuickSwapFamiliarsForPlayer turns it back into null.
            if (familiarId == null)
            {
                quickSwapList.add(StringTag.m_129297_(""));
            }
            else
            {
                quickSwapList.add(StringTag.m_129297_(familiarId.toString()));
            }
        }

        quickSwapTag.m_128365_("Slots", quickSwapList);
        return quickSwapTag;
    }

    /**
     * Applies the sections in a fixed order: unlocks, ability slots, quest progress, completed
     * quests and cooldowns, then quest world data and registered handlers, then equip and quick
     * swap. Each built-in section is optional, so files missing a key still load the rest.
     */
    private static void deserializePlayerData(ServerPlayer player, CompoundTag playerData)
    {
        if (player.f_19853_.m_5776_())
        {
            return;
        }

        UUID playerId = player.m_142081_();

        if (playerData.m_128441_("UnlockedFamiliars"))
        {
            deserializeUnlockedFamiliarsForPlayer(playerId, playerData.m_128469_("UnlockedFamiliars"));
        }
        if (playerData.m_128441_("AbilitySlots"))
        {
            deserializeAbilitySlotsForPlayer(playerId, playerData.m_128469_("AbilitySlots"));
        }
        if (playerData.m_128441_("Quests"))
        {
            deserializeQuestProgressForPlayer(player, playerData.m_128469_("Quests"));
        }
        if (playerData.m_128441_("CompletedQuests"))
        {
            deserializeCompletedQuestsForPlayer(playerId, playerData.m_128469_("CompletedQuests"));
        }
        if (playerData.m_128441_("Cooldowns"))
        {
            deserializeCooldownsForPlayer(playerId, playerData.m_128469_("Cooldowns"));
        }

        // The quest world data is loaded from the same root tag before syncAllDataToClient, so the
        // client receives the state that was just loaded.
        QuestWorldDataManager.getInstance().loadFromPlayerSave(playerId, playerData);

        QuestWorldDataManager.getInstance().syncAllDataToClient(player);

        // Registered data handlers read the same root tag that
        // FamiliarDataHandlerRegistry.saveAllData wrote into.
        FamiliarDataHandlerRegistry.loadAllData(player, playerData);

        if (playerData.m_128441_("EquippedFamiliar"))
        {
            String equippedFamiliarStr = playerData.m_128461_("EquippedFamiliar");
            // The stored string is parsed back into a ResourceLocation and the familiar is spawned
            // straight away, after unlocks and slots have already been restored.
            ResourceLocation equippedFamiliar = new ResourceLocation(equippedFamiliarStr);
            FamiliarEventHandler.spawnFamiliar(player, equippedFamiliar);
        }

        if (playerData.m_128441_("QuickSwapFamiliars"))
        {
            deserializeQuickSwapFamiliarsForPlayer(playerId, playerData.m_128469_("QuickSwapFamiliars"));
        }
    }

    private static void deserializeUnlockedFamiliarsForPlayer(UUID playerId, CompoundTag familiarsTag)
    {
        // A tag without a "Familiars" list, as written for a player with no registry map, gives a
        // list that the loop below does nothing with.
        ListTag familiarList = familiarsTag.m_128437_("Familiars", 8);
        Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> playerRegistry =
                FamiliarRegistryAPI.getPlayerRegistry().get(playerId);
        // Makes sure the player has a registry map before familiars are unlocked, so the unlock
        // calls below have a map to work on.
        if (playerRegistry == null)
        {
            playerRegistry = new HashMap<>();
            FamiliarRegistryAPI.getPlayerRegistry().put(playerId, playerRegistry);
        }

        familiarList.forEach(tag ->
        {
            ResourceLocation familiarId = new ResourceLocation(tag.m_7916_());

            FamiliarRegistryAPI.FamiliarData globalData = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
            // Ids that are no longer known globally are dropped silently. Because they are never
            // unlocked, the next save will not contain them.
            if (globalData != null)
            {
                FamiliarRegistryAPI.unlockFamiliar(playerId, familiarId);
            }
        });
    }

    private static void deserializeAbilitySlotsForPlayer(UUID playerId, CompoundTag familiarTag)
    {
        // Each key is a familiar id, and its value is the string list written by
        // serializeAbilitySlotsForPlayer. The array length follows the saved list, so a familiar
        // saved with 3 slots comes back with 3.
        familiarTag.m_128431_().forEach(familiarId ->
        {
            ListTag slotList = familiarTag.m_128437_(familiarId, 8);
            boolean[] slots = new boolean[slotList.size()];
            for (int i = 0; i < slotList.size(); i++)
            {
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
                // including a missing entry, becomes a locked slot.
                slots[i] = Boolean.parseBoolean(slotList.m_128778_(i));
            }
            AbilitySlotUnlockManager.getInstance().setSlotsForFamiliar(playerId, new ResourceLocation(familiarId),
                    slots);
        });

        // The online player is looked up by id, and the slot unlocks are synced to the client only
        // when that player is found.
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(playerId);
        if (player != null)
        {
            AbilitySlotUnlockManager.getInstance().syncAbilitySlotUnlocks(player);
        }
    }

    private static void deserializeCooldownsForPlayer(UUID playerId, CompoundTag cooldownsTag)
    {
        // A fresh map replaces the player's stored cooldowns, so abilities that have expired are
        // not carried over.
        Map<String, Long> cooldowns = new HashMap<>();
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(playerId);

        // When the player cannot be found on the server's player list, no cooldowns are set at all
        // and the saved ones are discarded.
        if (player != null)
        {
            for (String abilityId : cooldownsTag.m_128431_())
            {
                long cooldownExpiresAt = cooldownsTag.m_128454_(abilityId);
                long currentTick = player.f_19853_.m_46467_();
                // Keeps only cooldowns that end after the level's current tick. For example,
                // expiry 1200 at tick 1000 is kept and sent with 200 ticks remaining, while expiry
                // 900 is dropped.
                if (cooldownExpiresAt > currentTick)
                {
                    cooldowns.put(abilityId, cooldownExpiresAt);
                    // Each still-active cooldown is sent separately, carrying the remaining tick
                    // count rather than the absolute expiry.
                    ModNetworking.INSTANCE.sendTo(new CooldownSyncPacket(abilityId,
                                    (int) (cooldownExpiresAt - currentTick), playerId),
                            player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                }
            }
            // Replaces the player's cooldown map even when it is empty, which clears any cooldowns
            // set earlier in the session.
            AbilityActionManager.getInstance().setAbilityCooldowns(playerId, cooldowns);
        }
    }

    private static void deserializeQuestProgressForPlayer(Player player, CompoundTag questsTag)
    {
        UUID playerId = player.m_142081_();
        // Progress is applied to the tracker one entry at a time, but the client sync is batched
        // into a single packet.
        List<QuestProgressSyncPacket.QuestUpdate> updates = new ArrayList<>();

        for (String familiarKey : questsTag.m_128431_())
        {
            ResourceLocation familiarId = new ResourceLocation(familiarKey);
            CompoundTag familiarTag = questsTag.m_128469_(familiarKey);

            for (String questId : familiarTag.m_128431_())
            {
                int progress = familiarTag.m_128451_(questId);
                QuestProgressTracker.updateProgress(playerId, familiarId, questId, progress);
                updates.add(new QuestProgressSyncPacket.QuestUpdate(familiarId, questId, progress));
            }
        }

        // No packet is sent when the tag held no progress, and none is sent when the player is not
        // a ServerPlayer.
        if (!updates.isEmpty() && player instanceof ServerPlayer serverPlayer)
        {
            ModNetworking.INSTANCE.sendTo(
                    new QuestProgressSyncPacket(playerId, updates),
                    serverPlayer.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
            );
        }
    }

    private static void deserializeCompletedQuestsForPlayer(UUID playerId, CompoundTag completedTag)
    {
        // Global completions are restored with a null familiar, while slot completions below pass
        // the familiar each completion belongs to.
        if (completedTag.m_128441_("GlobalCompletions"))
        {
            CompoundTag globalCompletions = completedTag.m_128469_("GlobalCompletions");
            globalCompletions.m_128431_().forEach(questId ->
            {
                // Only flags read as true are restored, so a false or missing flag leaves the
                // quest incomplete.
                if (globalCompletions.m_128471_(questId))
                {
                    QuestActionManager.getInstance().markQuestAsCompleted(playerId, questId, null);
                }
            });
        }

        if (completedTag.m_128441_("SlotCompletions"))
        {
            CompoundTag slotCompletions = completedTag.m_128469_("SlotCompletions");
            // Each quest key holds a "Familiars" list, and markQuestAsCompleted is called once for
            // each familiar in that list.
            slotCompletions.m_128431_().forEach(questId ->
            {
                CompoundTag questTag = slotCompletions.m_128469_(questId);
                if (questTag.m_128441_("Familiars"))
                {
                    ListTag familiarsList = questTag.m_128437_("Familiars", 8);
                    familiarsList.forEach(tag ->
                    {
                        ResourceLocation familiarId = new ResourceLocation(tag.m_7916_());
                        QuestActionManager.getInstance().markQuestAsCompleted(playerId, questId, familiarId);
                    });
                }
            });
        }
    }

    private static void deserializeQuickSwapFamiliarsForPlayer(UUID playerId, CompoundTag quickSwapTag)
    {
        ListTag listTag = quickSwapTag.m_128437_("Slots", 8);

        // The list position is passed as the slot index, so slot order is kept exactly as it was
        // saved.
        for (int i = 0; i < listTag.size(); i++)
        {
            String str = listTag.m_128778_(i);
            ResourceLocation familiarId = null;
            // An empty string marks a slot that was null when saved, and it is restored as null
            // instead of being parsed as an id.
            if (!str.isEmpty())
            {
                familiarId = new ResourceLocation(str);
            }
            QuickSwapManager.getInstance().setQuickSwapFamiliar(playerId, i, familiarId);
        }
    }

    /**
     * The directory name adds the world folder's own name after "familiar_data_" inside the path
     * resolved for LevelResource.f_78182_. For example, a world folder "MyWorld" gives
     * familiar_data_MyWorld/server_disabled_familiars.nbt.
     */
    private static File getServerDataFile(ServerLevel level)
    {
        Path worldPath = level.m_142572_().m_129843_(LevelResource.f_78182_);

        String worldFolderName = worldPath.getFileName().toString();

        File familiarDataDir = new File(worldPath.toFile(), "familiar_data_" + worldFolderName);
        return new File(familiarDataDir, "server_disabled_familiars.nbt");
    }

    /**
     * Writes a tag holding only the DisabledFamiliars list to the same file that
     * saveServerFamiliarCustomizations writes, replacing whatever that file held before.
     */
    public static void saveServerDisabledFamiliars(ServerLevel level)
    {
        CompoundTag serverData = new CompoundTag();

        ListTag disabledList = new ListTag();

        Set<ResourceLocation> liveDisabledList = FamiliarRegistryAPI.getGlobalDisabledFamiliarsRaw();
        for (ResourceLocation familiarId : liveDisabledList)
        {
            disabledList.add(StringTag.m_129297_(familiarId.toString()));
        }

        serverData.m_128365_("DisabledFamiliars", disabledList);

        File serverFile = getServerDataFile(level);
        // Creates the directory first so that FileOutputStream can create the file on the first
        // save.
        serverFile.getParentFile().mkdirs();

        try (FileOutputStream fos = new FileOutputStream(serverFile))
        {
            NbtIo.m_128947_(serverData, fos);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes all server-wide customizations to the server file in one tag: disabled familiars,
     * per-slot ability assignments, familiar unlock requirements and ability slot requirements.
     */
    public static void saveServerFamiliarCustomizations(ServerLevel level)
    {
        CompoundTag serverData = new CompoundTag();

        ListTag disabledList = new ListTag();
        Set<ResourceLocation> liveDisabledList = FamiliarRegistryAPI.getGlobalDisabledFamiliarsRaw();
        for (ResourceLocation familiarId : liveDisabledList)
        {
            disabledList.add(StringTag.m_129297_(familiarId.toString()));
        }
        serverData.m_128365_("DisabledFamiliars", disabledList);

        CompoundTag abilitiesTag = new CompoundTag();
        Map<ResourceLocation, Map<String, String>> allFamiliarAbilities =
                AbilityActionManager.getInstance().getAllFamiliarAbilities();

        for (Map.Entry<ResourceLocation, Map<String, String>> entry : allFamiliarAbilities.entrySet())
        {
            ResourceLocation familiarId = entry.getKey();
            Map<String, String> slotAbilities = entry.getValue();

            // Familiars with no slot map or an empty one are left out. Within a familiar, slots
            // assigned a null or empty ability id are skipped too.
            if (slotAbilities != null && !slotAbilities.isEmpty())
            {
                CompoundTag familiarTag = new CompoundTag();

                for (Map.Entry<String, String> slotEntry : slotAbilities.entrySet())
                {
                    if (slotEntry.getValue() != null && !slotEntry.getValue().isEmpty())
                    {
                        familiarTag.m_128359_(slotEntry.getKey(), slotEntry.getValue());
                    }
                }

                // Only familiars that still have at least one assigned slot after that filtering
                // get a compound, so loading never sees empty familiar entries.
                if (!familiarTag.m_128456_())
                {
                    abilitiesTag.m_128365_(familiarId.toString(), familiarTag);
                }
            }
        }

        serverData.m_128365_("FamiliarAbilities", abilitiesTag);

        CompoundTag familiarUnlockReqsTag = new CompoundTag();
        // Requirements stored under this key act as the server defaults, and entries under every
        // other key are merged over them.
        UUID serverDefaultsUUID = new UUID(0L, 0L);

        // The merge starts from the defaults. A per-player entry then replaces the default for its
        // familiar only if it sets an XP level above zero or a non-empty quest. For example,
        // default xp 5 for a familiar and a player entry with xp 10 saves 10, while a player entry
        // with xp 0 and no quest keeps 5.
        Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> allRequirements = new HashMap<>();

        Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> serverReqs =
                FamiliarUnlockManager.getInstance().playerUnlockRequirements.get(serverDefaultsUUID);
        if (serverReqs != null)
        {
            allRequirements.putAll(serverReqs);
        }

        for (Map.Entry<UUID, Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement>> playerEntry :
                FamiliarUnlockManager.getInstance().playerUnlockRequirements.entrySet())
        {
            UUID playerId = playerEntry.getKey();
            if (!playerId.equals(serverDefaultsUUID))
            {
                Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> playerReqs = playerEntry.getValue();
                if (playerReqs != null)
                {
                    for (Map.Entry<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> reqEntry : playerReqs.entrySet())
                    {
                        ResourceLocation familiarId = reqEntry.getKey();
                        FamiliarUnlockManager.UnlockRequirement req = reqEntry.getValue();

                        boolean hasRequirements = req.getRequiredXpLevel() > 0 ||
                                (req.requiredQuestId != null && !req.requiredQuestId.isEmpty());

                        if (hasRequirements)
                        {
                            // When several players carry requirements for the same familiar, the
                            // entry seen last while iterating the map is the one saved.
                            allRequirements.put(familiarId, req);
                        }
                    }
                }
            }
        }

        for (Map.Entry<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> entry : allRequirements.entrySet())
        {
            ResourceLocation familiarId = entry.getKey();
            FamiliarUnlockManager.UnlockRequirement req = entry.getValue();

            CompoundTag reqTag = new CompoundTag();
            reqTag.m_128405_("xpLevel", req.getRequiredXpLevel());
            // A null quest id is saved as an empty string, so every requirement tag has both keys.
            reqTag.m_128359_("questId", req.requiredQuestId != null ? req.requiredQuestId : "");

            // Entries are keyed directly by familiar id with no player key, the flat layout that
            // the IllegalArgumentException branch of loadServerCustomizations reads.
            familiarUnlockReqsTag.m_128365_(familiarId.toString(), reqTag);
        }

        serverData.m_128365_("FamiliarUnlockRequirements", familiarUnlockReqsTag);

        // Applies the same defaults-then-per-player merge to ability slot requirements, keyed by
        // slot id.
        CompoundTag slotReqsTag = new CompoundTag();
        Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> allSlotReqs = new HashMap<>();

        Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> serverSlotReqs =
                AbilitySlotUnlockManager.getInstance().playerAbilityUnlockRequirements.get(serverDefaultsUUID);
        if (serverSlotReqs != null)
        {
            allSlotReqs.putAll(serverSlotReqs);
        }

        for (Map.Entry<UUID, Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement>> playerEntry :
                AbilitySlotUnlockManager.getInstance().playerAbilityUnlockRequirements.entrySet())
        {
            UUID playerId = playerEntry.getKey();
            if (!playerId.equals(serverDefaultsUUID))
            {
                Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> playerSlotReqs = playerEntry.getValue();
                if (playerSlotReqs != null)
                {
                    for (Map.Entry<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> reqEntry : playerSlotReqs.entrySet())
                    {
                        ResourceLocation slotId = reqEntry.getKey();
                        AbilitySlotUnlockManager.UnlockRequirement req = reqEntry.getValue();

                        boolean hasRequirements = req.xpLevel > 0 ||
                                (req.questId != null && !req.questId.isEmpty());

                        if (hasRequirements)
                        {
                            allSlotReqs.put(slotId, req);
                        }
                    }
                }
            }
        }

        for (Map.Entry<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> entry : allSlotReqs.entrySet())
        {
            ResourceLocation slotId = entry.getKey();
            AbilitySlotUnlockManager.UnlockRequirement req = entry.getValue();

            CompoundTag reqTag = new CompoundTag();
            reqTag.m_128405_("xpLevel", req.xpLevel);
            reqTag.m_128359_("questId", req.questId != null ? req.questId : "");

            slotReqsTag.m_128365_(slotId.toString(), reqTag);
        }

        serverData.m_128365_("SlotRequirements", slotReqsTag);

        // Shares its path with saveServerDisabledFamiliars, and whichever method runs last decides
        // what the file contains.
        File serverFile = getServerDataFile(level);
        serverFile.getParentFile().mkdirs();

        try (FileOutputStream fos = new FileOutputStream(serverFile))
        {
            NbtIo.m_128947_(serverData, fos);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when there is no file or the file was read, and false only when reading fails
     * with an IOException. The abilities are reset and the defaults reloaded in either case.
     */
    @SuppressWarnings("unchecked")
    public static boolean loadServerCustomizations(ServerLevel level)
    {
        // Resets abilities and reloads defaults before reading the file, so the file's overrides
        // are applied on top of fresh defaults rather than on state left from an earlier load.
        AbilityActionManager.getInstance().resetFamiliarAbilities();
        JsonLoader.reloadServerDefaults();

        File serverFile = getServerDataFile(level);

        if (!serverFile.exists())
        {
            return true;
        }

        try (FileInputStream fis = new FileInputStream(serverFile))
        {
            CompoundTag serverData = NbtIo.m_128939_(fis);

            if (serverData.m_128441_("DisabledFamiliars"))
            {
                ListTag disabledList = serverData.m_128437_("DisabledFamiliars", 8);

                // Listed familiars are marked disabled. Familiars not in the list are not
                // re-enabled here, so they keep whatever state the reload left them in.
                disabledList.forEach(tag ->
                {
                    ResourceLocation disabledId = new ResourceLocation(tag.m_7916_());
                    FamiliarRegistryAPI.setDisabledFamiliar(disabledId, true);
                });
            }

            UUID serverDefaultsUUID = new UUID(0L, 0L);

            if (serverData.m_128441_("FamiliarAbilities"))
            {
                CompoundTag abilitiesTag = serverData.m_128469_("FamiliarAbilities");
                Map<ResourceLocation, Map<String, String>> allAbilities = new HashMap<>();
                Map<ResourceLocation, Map<String, String>> currentAbilities =
                        AbilityActionManager.getInstance().getAllFamiliarAbilities();

                // The current assignments are copied first so that familiars absent from the file
                // keep theirs. For a listed familiar, the file's slots overwrite only matching
                // keys. For example, current {slot1: a, slot2: b} with file {slot2: c} gives
                // {slot1: a, slot2: c}.
                allAbilities.putAll(currentAbilities);

                for (String key : abilitiesTag.m_128431_())
                {
                    ResourceLocation familiarId = new ResourceLocation(key);
                    CompoundTag familiarTag = abilitiesTag.m_128469_(key);

                    Map<String, String> slots = new HashMap<>();

                    if (allAbilities.containsKey(familiarId))
                    {
                        slots.putAll(allAbilities.get(familiarId));
                    }

                    for (String slotKey : familiarTag.m_128431_())
                    {
                        String abilityId = familiarTag.m_128461_(slotKey);
                        slots.put(slotKey, abilityId);
                    }

                    allAbilities.put(familiarId, slots);
                }

                // The fully merged map goes to updateFamiliarAbilities in one call.
                AbilityActionManager.getInstance().updateFamiliarAbilities(allAbilities);
            }

            if (serverData.m_128441_("FamiliarUnlockRequirements"))
            {
                CompoundTag reqsTag = serverData.m_128469_("FamiliarUnlockRequirements");

                Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> loadedReqs = new HashMap<>();

                // Loading starts from the defaults already in memory, so file entries add to them
                // or replace them by familiar id.
                Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> existingServerReqs =
                        FamiliarUnlockManager.getInstance().playerUnlockRequirements.get(serverDefaultsUUID);
                if (existingServerReqs != null)
                {
                    loadedReqs.putAll(existingServerReqs);
                }

                // Two layouts are accepted. A key that parses as a UUID holds a compound of
                // familiar id → requirement. Any other key, such as the familiar ids that
                // saveServerFamiliarCustomizations writes, makes UUID.fromString throw
                // IllegalArgumentException and is read as a familiar id directly.
                for (String key : reqsTag.m_128431_())
                {
                    try
                    {
                        // The parsed UUID only selects the nested layout. Its entries still go
                        // into the shared loadedReqs map and end up under the server defaults key.
                        UUID playerId = UUID.fromString(key);

                        CompoundTag uuidReqsTag = reqsTag.m_128469_(key);

                        for (String familiarKey : uuidReqsTag.m_128431_())
                        {
                            ResourceLocation familiarId = new ResourceLocation(familiarKey);
                            CompoundTag reqTag = uuidReqsTag.m_128469_(familiarKey);

                            int xpLevel = reqTag.m_128451_("xpLevel");
                            String questId = reqTag.m_128461_("questId");

                            try
                            {
                                // The (int, String) constructor is looked up reflectively and made
                                // accessible before it is called. If that fails, the error is
                                // printed and only that one requirement is skipped.
                                Constructor<FamiliarUnlockManager.UnlockRequirement> ctor =
                                    FamiliarUnlockManager.UnlockRequirement.class.getDeclaredConstructor(int.class, String.class);
                                ctor.setAccessible(true);
                                FamiliarUnlockManager.UnlockRequirement req = ctor.newInstance(xpLevel, questId);
                                loadedReqs.put(familiarId, req);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        // In this branch the key itself is the familiar id, so the requirement
                        // fields are read straight from the compound under it.
                        try
                        {
                            ResourceLocation familiarId = new ResourceLocation(key);
                            CompoundTag reqTag = reqsTag.m_128469_(key);

                            int xpLevel = reqTag.m_128451_("xpLevel");
                            String questId = reqTag.m_128461_("questId");

                            try
                            {
                                Constructor<FamiliarUnlockManager.UnlockRequirement> ctor =
                                    FamiliarUnlockManager.UnlockRequirement.class.getDeclaredConstructor(int.class, String.class);
                                ctor.setAccessible(true);
                                FamiliarUnlockManager.UnlockRequirement req = ctor.newInstance(xpLevel, questId);
                                loadedReqs.put(familiarId, req);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }

                if (!loadedReqs.isEmpty())
                {
                    // The merged requirements are written into the defaults entry, which is
                    // created as a concurrent map if missing, and are also passed to
                    // loadServerUnlockRequirements. Both happen only when something was loaded.
                    Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> serverReqs =
                            FamiliarUnlockManager.getInstance().playerUnlockRequirements.computeIfAbsent(serverDefaultsUUID,
                                    k -> new ConcurrentHashMap<>());

                    for (Map.Entry<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> entry : loadedReqs.entrySet())
                    {
                        serverReqs.put(entry.getKey(), entry.getValue());
                    }

                    FamiliarUnlockManager.getInstance().loadServerUnlockRequirements(loadedReqs);
                }
            }

            // Slot requirements follow the same two-layout scheme as familiar requirements. The
            // UnlockRequirement constructor used here takes (String, int), the reverse of the
            // familiar requirement's argument order.
            if (serverData.m_128441_("SlotRequirements"))
            {
                CompoundTag reqsTag = serverData.m_128469_("SlotRequirements");

                Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> allSlotReqs = new HashMap<>();

                Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> existingSlotReqs =
                        AbilitySlotUnlockManager.getInstance().playerAbilityUnlockRequirements.get(serverDefaultsUUID);
                if (existingSlotReqs != null)
                {
                    allSlotReqs.putAll(existingSlotReqs);
                }

                for (String key : reqsTag.m_128431_())
                {
                    try
                    {
                        UUID playerId = UUID.fromString(key);

                        CompoundTag uuidReqsTag = reqsTag.m_128469_(key);

                        for (String slotKey : uuidReqsTag.m_128431_())
                        {
                            ResourceLocation slotId = new ResourceLocation(slotKey);
                            CompoundTag reqTag = uuidReqsTag.m_128469_(slotKey);

                            String questId = reqTag.m_128461_("questId");
                            int xpLevel = reqTag.m_128451_("xpLevel");

                            try
                            {
                                Constructor<AbilitySlotUnlockManager.UnlockRequirement> ctor =
                                    AbilitySlotUnlockManager.UnlockRequirement.class.getDeclaredConstructor(String.class, int.class);
                                ctor.setAccessible(true);
                                AbilitySlotUnlockManager.UnlockRequirement req = ctor.newInstance(questId, xpLevel);
                                allSlotReqs.put(slotId, req);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        try
                        {
                            ResourceLocation slotId = new ResourceLocation(key);
                            CompoundTag reqTag = reqsTag.m_128469_(key);

                            String questId = reqTag.m_128461_("questId");
                            int xpLevel = reqTag.m_128451_("xpLevel");

                            try
                            {
                                Constructor<AbilitySlotUnlockManager.UnlockRequirement> ctor =
                                    AbilitySlotUnlockManager.UnlockRequirement.class.getDeclaredConstructor(String.class, int.class);
                                ctor.setAccessible(true);
                                AbilitySlotUnlockManager.UnlockRequirement req = ctor.newInstance(questId, xpLevel);
                                allSlotReqs.put(slotId, req);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }

                // Each merged slot requirement is stored through registerAbilityUnlockRequirement
                // under the defaults key, instead of being put into the map directly.
                if (!allSlotReqs.isEmpty())
                {
                    for (Map.Entry<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> entry : allSlotReqs.entrySet())
                    {
                        ResourceLocation slotId = entry.getKey();
                        AbilitySlotUnlockManager.UnlockRequirement req = entry.getValue();

                        AbilitySlotUnlockManager.getInstance().registerAbilityUnlockRequirement(serverDefaultsUUID,
                                slotId, req.questId, req.xpLevel);
                    }
                }
            }

            // For every online player, each default requirement that names a quest is linked to
            // that player. The current progress is written back through updateProgress, and the
            // familiar is added to the player's quest → familiars list without duplicates.
            for (ServerPlayer player : level.m_142572_().m_6846_().m_11314_())
            {
                UUID playerId = player.m_142081_();

                Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> requirements =
                        FamiliarUnlockManager.getInstance().playerUnlockRequirements.get(serverDefaultsUUID);

                if (requirements != null)
                {
                    for (Map.Entry<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> entry : requirements.entrySet())
                    {
                        ResourceLocation familiarId = entry.getKey();
                        FamiliarUnlockManager.UnlockRequirement req = entry.getValue();

                        if (req != null && req.requiredQuestId != null && !req.requiredQuestId.isEmpty())
                        {
                            QuestProgressTracker.updateProgress(playerId, familiarId, req.requiredQuestId,
                                    QuestProgressTracker.getCurrentProgressForFamiliar(playerId, familiarId, req.requiredQuestId));

                            // Both levels of the per-player quest map are created on demand.
                            // Checking contains before adding keeps repeated loads from listing a
                            // familiar twice under the same quest.
                            List<ResourceLocation> questFamiliars = FamiliarUnlockManager.getInstance().playerQuestToFamiliarMap
                                    .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                                    .computeIfAbsent(req.requiredQuestId, k -> new ArrayList<>());
                            if (!questFamiliars.contains(familiarId))
                            {
                                questFamiliars.add(familiarId);
                            }
                        }
                    }
                }
            }

            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the per-player file named after the UUID and returns null when it is missing or
     * unreadable.
     */
    private static CompoundTag readPlayerDataFile(Level world, UUID playerId)
    {
        File playerDataFile = getPlayerDataFile(world, playerId);
        // The unreadable flag is cleared before every attempt. A missing file or a successful read
        // therefore allows saving again, and a missing file is simply created on the next save.
        unreadablePlayerData.remove(playerId);
        if (!playerDataFile.exists())
        {
            return null;
        }

        try (FileInputStream fis = new FileInputStream(playerDataFile))
        {
            return NbtIo.m_128939_(fis);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Marking the player here makes savePlayerData skip them, which leaves the unreadable
            // file on disk unchanged.
            unreadablePlayerData.add(playerId);
            return null;
        }
    }

    /**
     * Replaces the player's file with the serialized tag. Failures are only printed, and the
     * in-memory state is unaffected.
     */
    private static void writePlayerDataFile(Level world, UUID playerId, CompoundTag playerData)
    {
        File playerDataFile = getPlayerDataFile(world, playerId);
        // Creates the familiar_data directory on the first save so that the output stream can
        // create the file.
        playerDataFile.getParentFile().mkdirs();

        try (FileOutputStream fos = new FileOutputStream(playerDataFile))
        {
            NbtIo.m_128947_(playerData, fos);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds <LevelResource.f_78176_ path>/familiar_data/<uuid>.familiar.nbt. The cast means the
     * world passed in must be a ServerLevel; the callers here pass player.m_183503_() from a
     * ServerPlayer.
     */
    private static File getPlayerDataFile(Level world, UUID playerId)
    {
        File saveDir = ((ServerLevel) world).m_142572_().m_129843_(LevelResource.f_78176_).toFile();
        File familiarDataDir = new File(saveDir, "familiar_data");
        return new File(familiarDataDir, playerId.toString() + ".familiar.nbt");
    }
}
