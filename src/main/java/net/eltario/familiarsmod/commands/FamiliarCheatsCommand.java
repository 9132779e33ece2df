/*
 * Registers the /cheats familiarsmod command tree, whose subcommands let a permitted source unlock
 * or relock familiars and ability slots for its own player, and reset a named quest. Each executor
 * resolves the source's player and validates against FamiliarRegistryAPI. It then changes state
 * through the registry, AbilitySlotUnlockManager, FamiliarUnlockManager and the quest managers,
 * and pushes the result to that player's client with ModNetworking packets. Executors return a
 * count, or 1, on success and 0 on failure, catching every exception. Relocking is the most
 * involved path: it tears down the live familiar, quest progress and client state, then restores
 * the unlock requirement.
 */
package net.eltario.familiarsmod.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.constructors.QuestConstructors;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.general.FamiliarUnequipPacket;
import net.eltario.familiarsmod.network.server.general.RefreshClientDataPacket;
import net.eltario.familiarsmod.network.server.quest.QuestCompletionSyncPacket;
import net.eltario.familiarsmod.network.server.sync.SyncFamiliarUnlockStatePacket;
import net.eltario.familiarsmod.network.server.sync.SyncPlayerFamiliarDataPacket;

public class FamiliarCheatsCommand {
    /**
     * Builds the whole tree on the dispatcher behind hasPermission(source, 2). Slot arguments are
     * bounded 0 to 2 by the argument type, matching the three slots looped over in
     * unlockAllAbilitySlots. Each unlock and lock pair shares one executor, selected by a boolean
     * flag.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cheats")
                .requires(source -> hasPermission(source, 2))
                .then(Commands.m_82127_("familiarsmod")
                        .then(Commands.m_82127_("unlock_familiar")
                                .then(Commands.m_82129_("familiar", ResourceLocationArgument.m_106984_())
                                        .executes(context -> unlockSpecificFamiliar(context, true))))
                        .then(Commands.m_82127_("lock_familiar")
                                .then(Commands.m_82129_("familiar", ResourceLocationArgument.m_106984_())
                                        .executes(context -> unlockSpecificFamiliar(context, false))))
                        .then(Commands.m_82127_("unlock_slot")
                                .then(Commands.m_82129_("familiar", ResourceLocationArgument.m_106984_())
                                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(0, 2))
                                                .executes(context -> unlockSpecificSlot(context, true)))))
                        .then(Commands.m_82127_("lock_slot")
                                .then(Commands.m_82129_("familiar", ResourceLocationArgument.m_106984_())
                                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(0, 2))
                                                .executes(context -> unlockSpecificSlot(context, false)))))
                        .then(Commands.m_82127_("grand_unlock")
                                .executes(FamiliarCheatsCommand::grandUnlock))
                        .then(Commands.m_82127_("unlock_all_familiars")
                                .executes(context -> unlockAllFamiliars(context, true)))
                        .then(Commands.m_82127_("relock_all")
                                .executes(context -> unlockAllFamiliars(context, false)))
                        .then(Commands.m_82127_("unlock_all_slots")
                                .executes(FamiliarCheatsCommand::unlockAllAbilitySlots))
                        .then(Commands.m_82127_("reset_quest")
                                .then(Commands.m_82129_("quest", StringArgumentType.string())
                                        .executes(FamiliarCheatsCommand::resetSpecificQuest)))));
    }

    /**
     * Handles unlock_familiar and lock_familiar, returning 1 on success and 0 when the id is
     * unregistered, disabled, or anything throws. Unlocking goes straight to FamiliarRegistryAPI,
     * while locking goes through relockFamiliar for its teardown; both then resync the player's
     * familiar data.
     */
    private static int unlockSpecificFamiliar(CommandContext<CommandSourceStack> context, boolean unlock) {
        try {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = source.m_81375_();
            UUID playerId = player.m_142081_();
            ResourceLocation familiarId = ResourceLocationArgument.m_107011_(context, "familiar");

            // Registration is checked before the disabled flag, so an unknown id always gets the
            // does-not-exist message.
            if (!FamiliarRegistryAPI.isFamiliarRegistered(familiarId)) {
                source.m_81352_(new TextComponent("Familiar does not exist: " + familiarId));
                return 0;
            }
            if (FamiliarRegistryAPI.isFamiliarDisabled(familiarId)) {
                source.m_81352_(new TextComponent("Familiar is disabled: " + familiarId));
                return 0;
            }

            String action;
            if (unlock) {
                FamiliarRegistryAPI.unlockFamiliar(playerId, familiarId);
                action = "unlocked";
            } else {
                relockFamiliar(player, familiarId);
                action = "locked";
            }
            syncPlayerData(player);
            source.m_81354_(new TextComponent("Successfully " + action + " familiar " + familiarId + " for " + player.m_7755_().getString()), true);
            return 1;
        } catch (Exception e) {
            // On any exception, its message goes back to the source, the stack trace is printed,
            // and the command reports 0.
            context.getSource().m_81352_(new TextComponent("Error: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Handles unlock_slot and lock_slot. Beyond the registered and disabled checks, the familiar
     * must already be unlocked for this player, so slots of a locked familiar cannot be changed; a
     * null data entry counts as locked.
     */
    private static int unlockSpecificSlot(CommandContext<CommandSourceStack> context, boolean unlock) {
        try {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = source.m_81375_();
            UUID playerId = player.m_142081_();
            ResourceLocation familiarId = ResourceLocationArgument.m_107011_(context, "familiar");
            int slotIndex = IntegerArgumentType.getInteger(context, "slot");

            if (!FamiliarRegistryAPI.isFamiliarRegistered(familiarId)) {
                source.m_81352_(new TextComponent("Familiar does not exist: " + familiarId));
                return 0;
            }
            if (FamiliarRegistryAPI.isFamiliarDisabled(familiarId)) {
                source.m_81352_(new TextComponent("Familiar is disabled: " + familiarId));
                return 0;
            }

            FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);
            if (data == null || !data.isUnlocked()) {
                source.m_81352_(new TextComponent("Familiar is not unlocked: " + familiarId));
                return 0;
            }

            // The slot change is followed directly by a slot sync. Familiar data is not resynced
            // here because it did not change.
            AbilitySlotUnlockManager.getInstance().setAbilityUnlocked(playerId, familiarId, slotIndex, unlock);
            AbilitySlotUnlockManager.getInstance().syncAbilitySlotUnlocks(player);
            String action = unlock ? "unlocked" : "locked";
            source.m_81354_(new TextComponent("Successfully " + action + " slot " + slotIndex + " for familiar " + familiarId + " for " + player.m_7755_().getString()), true);
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(new TextComponent("Error: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Familiars are unlocked first because unlockAllAbilitySlots only touches familiars that are
     * already unlocked; in the other order, a fresh player would gain no slots. The result is the
     * sum of both counts, for example 4 familiars plus 12 newly opened slots gives 16. Each inner
     * call catches its own exceptions and returns 0, so a failure in the first still lets the
     * second run.
     */
    private static int grandUnlock(CommandContext<CommandSourceStack> context) {
        try {
            int familiarCount = unlockAllFamiliars(context, true);
            int slotCount = unlockAllAbilitySlots(context);
            return familiarCount + slotCount;
        } catch (Exception e) {
            context.getSource().m_81352_(new TextComponent("Error during grand unlock: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Applies unlock or relock to every registered familiar except disabled ones. The counts
     * differ: unlocking counts every non-disabled familiar even if it was already unlocked, while
     * relocking counts only those that were unlocked. Familiar data and slot unlocks are each
     * synced once after the loop, not once per familiar.
     */
    private static int unlockAllFamiliars(CommandContext<CommandSourceStack> context, boolean unlock) {
        try {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = source.m_81375_();
            UUID playerId = player.m_142081_();
            // Iterates the global list of familiar ids, not the player's own map, so familiars the
            // player has no entry for are passed to unlockFamiliar as well.
            List<ResourceLocation> allFamiliars = FamiliarRegistryAPI.getGlobalFamiliarNames();
            int count = 0;

            for (ResourceLocation familiarId : allFamiliars) {
                if (FamiliarRegistryAPI.isFamiliarDisabled(familiarId)) {
                    continue;
                }
                if (unlock) {
                    FamiliarRegistryAPI.unlockFamiliar(playerId, familiarId);
                    count++;
                } else {
                    FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);
                    if (data != null && data.isUnlocked()) {
                        relockFamiliar(player, familiarId);
                        count++;
                    }
                }
            }
            syncPlayerData(player);
            AbilitySlotUnlockManager.getInstance().syncAbilitySlotUnlocks(player);
            String action = unlock ? "unlocked" : "relocked";
            source.m_81354_(new TextComponent("Successfully " + action + " " + count + " familiars for " + player.m_7755_().getString()), true);
            return count;
        } catch (Exception e) {
            context.getSource().m_81352_(new TextComponent("Error: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Unlocks slots 0 to 2 for each non-disabled familiar the player has unlocked, counting only
     * slots that actually change; a familiar with slot 0 already open adds 2. Locked and disabled
     * familiars are skipped, so the count can be 0 without any error.
     */
    private static int unlockAllAbilitySlots(CommandContext<CommandSourceStack> context) {
        try {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = source.m_81375_();
            UUID playerId = player.m_142081_();
            List<ResourceLocation> allFamiliars = FamiliarRegistryAPI.getGlobalFamiliarNames();
            int count = 0;

            for (ResourceLocation familiarId : allFamiliars) {
                if (FamiliarRegistryAPI.isFamiliarDisabled(familiarId)) {
                    continue;
                }
                FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);
                if (data != null && data.isUnlocked()) {
                    for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
                        if (!AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(playerId, familiarId, slotIndex)) {
                            AbilitySlotUnlockManager.getInstance().setAbilityUnlocked(playerId, familiarId, slotIndex, true);
                            count++;
                        }
                    }
                }
            }
            AbilitySlotUnlockManager.getInstance().syncAbilitySlotUnlocks(player);
            source.m_81354_(new TextComponent("Successfully unlocked " + count + " ability slots for " + player.m_7755_().getString()), true);
            return count;
        } catch (Exception e) {
            context.getSource().m_81352_(new TextComponent("Error: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Relocks one familiar and undoes its side effects. It returns early when there is no data or
     * the familiar is already locked, so a second call on the same familiar changes nothing.
     */
    private static void relockFamiliar(ServerPlayer player, ResourceLocation familiarId) {
        UUID playerId = player.m_142081_();
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);
        if (data == null || !data.isUnlocked()) return;

        // If this familiar is the player's active one, it is removed before its data is locked.
        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
        if (familiarId.equals(activeFamiliarId)) {
            FamiliarEventHandler.removeFamiliar(player);
        }

        // The requirement's quest id and XP level are read before anything is cleared so they can
        // be written back below. A missing requirement yields no quest and level 0.
        FamiliarUnlockManager.UnlockRequirement requirement = FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
        String questId = (requirement != null) ? requirement.requiredQuestId : null;
        int xpLevel = (requirement != null) ? requirement.getRequiredXpLevel() : 0;

        // The local data is flipped and the client told at once, ahead of the quest reset and the
        // entity handling.
        data.setUnlocked(false);
        ModNetworking.INSTANCE.sendTo(new SyncFamiliarUnlockStatePacket(playerId, familiarId, false),
                player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);

        // Quest cleanup runs only when a non-empty quest id was required. Progress is cleared and
        // completion unmarked, then the requirement is restored with the saved XP level so the
        // familiar can be earned again, and the client is told the quest is incomplete.
        if (questId != null && !questId.isEmpty()) {
            QuestProgressTracker.clearProgressForQuest(playerId, familiarId, questId);
            QuestActionManager.getInstance().unmarkQuestAsCompleted(playerId, questId, familiarId);
            FamiliarUnlockManager.getInstance().setFamiliarUnlockRequirement(playerId, familiarId, questId, xpLevel);
            ModNetworking.INSTANCE.sendTo(new QuestCompletionSyncPacket(playerId, questId, familiarId, false),
                    player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        }

        // Nearby BaseFamiliarEntity instances owned by this player and of this familiar's entity
        // type are marked locked, then each has the second call applied.
        player.f_19853_.m_6443_(BaseFamiliarEntity.class, player.m_142469_().m_82400_(32.0),
                entity -> entity.getFamOwnerUUID().equals(playerId) && entity.m_6095_().equals(data.entityType.get()))
                .forEach(familiar -> {
                    familiar.setUnlocked(false);
                    familiar.m_146870_();
                });

        // An extra unequip packet goes out when this familiar is the one equipped for the player.
        if (familiarId.equals(FamiliarEventHandler.getEquippedFamiliar(playerId))) {
            ModNetworking.INSTANCE.sendTo(new FamiliarUnequipPacket(), player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        }

        // A full data sync and a refresh packet follow, so the client rebuilds from the locked
        // state.
        syncPlayerData(player);
        ModNetworking.INSTANCE.sendTo(new RefreshClientDataPacket(), player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        // Send the locked state again on the next server task so it arrives after the refresh
        player.f_19853_.m_142572_().execute(() -> {
            ModNetworking.INSTANCE.sendTo(new SyncFamiliarUnlockStatePacket(playerId, familiarId, false),
                    player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        });
    }

    /**
     * Resets one quest for one familiar: progress through QuestConstructors, completion through
     * QuestActionManager, then a completion-false packet to the client. It leaves the unlock
     * requirement alone; resetSpecificQuest restores that.
     */
    private static void resetQuestCompletion(ServerPlayer player, String questId, ResourceLocation familiarId) {
        UUID playerId = player.m_142081_();
        QuestConstructors.resetQuestProgress(player, questId, familiarId);
        QuestActionManager.getInstance().unmarkQuestAsCompleted(playerId, questId, familiarId);
        ModNetworking.INSTANCE.sendTo(new QuestCompletionSyncPacket(playerId, questId, familiarId, false),
                player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Handles reset_quest. It finds the player's familiars whose requirement uses this quest id
     * and resets the quest for each, returning how many were reset, or 0 with an error when none
     * match.
     */
    private static int resetSpecificQuest(CommandContext<CommandSourceStack> context) {
        try {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = source.m_81375_();
            UUID playerId = player.m_142081_();
            String questId = StringArgumentType.getString(context, "quest");
            Set<ResourceLocation> familiarsWithQuest = FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questId);

            if (familiarsWithQuest.isEmpty()) {
                source.m_81352_(new TextComponent("No familiars found with quest: " + questId));
                return 0;
            }

            int resetCount = 0;
            for (ResourceLocation familiarId : familiarsWithQuest) {
                // The XP level is read before resetQuestCompletion runs. The requirement is
                // written back with it only when its quest is this one, so a requirement naming
                // another quest is not rewritten.
                FamiliarUnlockManager.UnlockRequirement requirement = FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
                int xpLevel = (requirement != null) ? requirement.getRequiredXpLevel() : 0;
                resetQuestCompletion(player, questId, familiarId);
                if (requirement != null && questId.equals(requirement.requiredQuestId))
                    FamiliarUnlockManager.getInstance().setFamiliarUnlockRequirement(playerId, familiarId, questId, xpLevel);
                // Every familiar in the set is counted, whether or not its requirement was
                // rewritten.
                resetCount++;
            }
            syncPlayerData(player);
            AbilitySlotUnlockManager.getInstance().syncAbilitySlotUnlocks(player);
            source.m_81354_(new TextComponent("Successfully reset quest " + questId + " for " + resetCount + " familiars"), true);
            return resetCount;
        } catch (Exception e) {
            context.getSource().m_81352_(new TextComponent("Error: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Grants permission outright when the first check on the source's server holds. Otherwise the
     * source's own check against requiredPermission decides.
     */
    public static boolean hasPermission(CommandSourceStack source, int requiredPermission) {
        if (source.m_81377_().m_129792_()) return true;
        return source.m_6761_(requiredPermission);
    }

    /**
     * Sends the player's whole familiar map in one packet. If the registry holds no map for this
     * player, nothing is sent.
     */
    private static void syncPlayerData(ServerPlayer player) {
        UUID playerId = player.m_142081_();
        Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> playerData = FamiliarRegistryAPI.getPlayerRegistry().get(playerId);
        if (playerData != null) {
            ModNetworking.INSTANCE.sendTo(new SyncPlayerFamiliarDataPacket(playerData, playerId),
                    player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        }
    }
}
