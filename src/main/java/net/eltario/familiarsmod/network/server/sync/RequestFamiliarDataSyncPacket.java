/*
 * Answers an empty request from a client by pushing that player's unlock data back to it. The
 * server reads the player's familiar requirements and sends one FamiliarXpSyncPacket per familiar.
 * It then reads ability slot requirements and sends one AbilitySlotXpSyncPacket per slot key.
 * Finally it asks AbilitySlotUnlockManager to sync slot unlocks and then quest metadata. Each of
 * the three steps catches its own exceptions, so a failure in one still lets the later ones run.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;

public class RequestFamiliarDataSyncPacket {
    public RequestFamiliarDataSyncPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
        // No data is sent - this is just a signal packet
    }

    public static RequestFamiliarDataSyncPacket decode(FriendlyByteBuf buf) {
        return new RequestFamiliarDataSyncPacket();
    }

    public static void handle(RequestFamiliarDataSyncPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With a null sender nothing is looked up and nothing is sent.
            if (player != null) {
                UUID playerId = player.m_142081_();
                
                // Sync familiar XP data
                syncFamiliarXpData(player, playerId);
                
                // Sync ability slot XP data
                syncAbilitySlotXpData(player, playerId);
                
                // Sync ability slot unlocks
                syncAbilitySlotUnlocks(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    private static void syncFamiliarXpData(ServerPlayer player, UUID playerId) {
        // A player with no stored requirements falls back to an empty map and gets no packets.
        try {
            // Get familiar unlock requirements for this player
            Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> requirements = 
                FamiliarUnlockManager.getInstance().playerUnlockRequirements.getOrDefault(
                    playerId, new HashMap<>());
            
            // Send XP data for each familiar
            for (Map.Entry<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> entry : requirements.entrySet()) {
                ResourceLocation familiarId = entry.getKey();
                // Each reply sends false for isUnlockedByDefault whatever the stored requirement
                // holds, and an empty string in place of a null quest id.
                FamiliarUnlockManager.UnlockRequirement requirement = entry.getValue();
                
                // Send familiar XP sync packet
                ModNetworking.INSTANCE.sendTo(
                    new FamiliarXpSyncPacket(
                        playerId,
                        familiarId,
                        requirement.getRequiredXpLevel(),
                        requirement.requiredQuestId != null ? requirement.requiredQuestId : "",
                        false
                    ),
                    player.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
                );
            }
        } catch (Exception e) {
            // Only the message is printed. Packets sent before the failure stay sent, and the rest
            // of this player's familiars are skipped.
            System.err.println("Error syncing familiar XP data: " + e.getMessage());
        }
    }
    
    private static void syncAbilitySlotXpData(ServerPlayer player, UUID playerId) {
        try {
            // Get ability slot unlock requirements for this player
            Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> requirements = 
                AbilitySlotUnlockManager.getInstance().playerAbilityUnlockRequirements.getOrDefault(
                    playerId, new HashMap<>());
            
            // Send XP data for each ability slot
            for (Map.Entry<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> entry : requirements.entrySet()) {
                ResourceLocation slotKey = entry.getKey();
                AbilitySlotUnlockManager.UnlockRequirement requirement = entry.getValue();
                
                // Parse slot key format: "mod:familiar_slotN"
                String path = slotKey.m_135815_();
                // Keys whose path lacks "_slot" are skipped without sending anything.
                if (path.contains("_slot")) {
                    // lastIndexOf keeps a familiar path that itself contains "_slot" whole. For
                    // example, "fire_slot_imp_slot2" gives the familiar path "fire_slot_imp".
                    String familiarPath = path.substring(0, path.lastIndexOf("_slot"));
                    ResourceLocation familiarId = new ResourceLocation(slotKey.m_135827_(), familiarPath);
                    // The digits after "_slot" are one-based and are converted to a zero-based
                    // index, so "wolf_slot2" gives slot 1. A non-numeric suffix throws
                    // NumberFormatException. The catch below turns it into a printed message, and
                    // the loop ends for the remaining slots.
                    int slotNumber = Integer.parseInt(path.substring(path.lastIndexOf("_slot") + 5)) - 1;
                    
                    // Send ability slot XP sync packet
                    ModNetworking.INSTANCE.sendTo(
                        new AbilitySlotXpSyncPacket(
                            playerId,
                            familiarId,
                            slotNumber,
                            requirement.xpLevel,
                            requirement.questId != null ? requirement.questId : ""
                        ),
                        player.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                    );
                }
            }
        } catch (Exception e) {
            System.err.println("Error syncing ability slot XP data: " + e.getMessage());
        }
    }
    
    private static void syncAbilitySlotUnlocks(ServerPlayer player) {
        // The unlock sync runs first and the quest metadata sync second, both for the same player.
        // An exception in the first skips the second.
        try {
            // Sync ability slot unlocks to the player
            AbilitySlotUnlockManager.getInstance().syncAbilitySlotUnlocks(player);
            
            // Sync quest metadata after the unlock sync
            AbilitySlotUnlockManager.getInstance().syncQuestMetadataAfterUnlockSync(player);
        } catch (Exception e) {
            System.err.println("Error syncing ability slot unlocks: " + e.getMessage());
        }
    }
}
