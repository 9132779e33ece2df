/*
 * Scans a familiar's three ability slots for one player and asks AbilitySlotUnlockManager to
 * unlock each slot whose registered quest is completed. Nothing happens when that player's
 * familiar data is missing or not unlocked. The unlock itself, its messages and the client sync
 * happen in unlockAbilitySlot.
 */
package net.eltario.familiarsmod.familiars.unlock;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

public class AbilityUnlockManager {
    
    private static final AbilityUnlockManager INSTANCE = new AbilityUnlockManager();
    
    public static AbilityUnlockManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Only quest completion triggers the unlockAbilitySlot call here, which then checks the
     * requirement again itself; XP alone never does. The cast requires a ServerPlayer, and any
     * other Player throws and is logged.
     */
    public void checkUnlockAbilitySlot(Player player, ResourceLocation familiarId) {
        try {
            UUID playerId = player.m_142081_();
            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);
            if (familiarData == null || !familiarData.isUnlocked()) {
                return;
            }

            for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
                ResourceLocation slotKey = new ResourceLocation(familiarId.m_135827_(), familiarId.m_135815_() + "_slot" + (slotIndex + 1));
                AbilitySlotUnlockManager.UnlockRequirement requirement = 
                    AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);

                if (requirement != null) {
                    boolean hasCompletedQuest = requirement.questId != null && 
                        QuestActionManager.getInstance().isQuestCompleted(playerId, familiarId, requirement.questId);
                        
                    if (hasCompletedQuest) {
                        AbilitySlotUnlockManager.getInstance().unlockAbilitySlot((ServerPlayer) player, familiarId, slotIndex);
                    }
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityslot.status.check.failed", "Error in checkUnlockAbilitySlot", e);
        }
    }
}
