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

/**
 * Packet to request a full sync of all familiar XP requirement data and ability slot XP data.
 */
public class RequestFamiliarXpSyncPacket {
    
    public static void encode(RequestFamiliarXpSyncPacket message, FriendlyByteBuf buf) {
        // No data required to encode - this is just a signal
    }
    
    public static RequestFamiliarXpSyncPacket decode(FriendlyByteBuf buf) {
        return new RequestFamiliarXpSyncPacket();
    }
    
    /**
     * Same as RequestFamiliarDataSyncPacket's handler, except that slot unlocks and quest metadata
     * are not sent.
     */
    public static void handle(RequestFamiliarXpSyncPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Server-side handling
            ServerPlayer player = ctx.get().getSender();
            // Without a sender player nothing is sent.
            if (player != null) {
                // Force a complete sync of familiar XP requirement data
                UUID playerId = player.m_142081_();
                // Each helper catches its own exceptions, so ability slot data is still sent if
                // this call fails.
                sendAllFamiliarXpDataToClient(player, playerId);
                
                // Also sync ability slot XP data
                sendAllAbilitySlotXpDataToClient(player, playerId);
                
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    /**
     * Sends all relevant familiar XP data to the client
     */
    private static void sendAllFamiliarXpDataToClient(ServerPlayer player, UUID playerId) {
        // A player with no requirement entry gets no packets. The default-unlock flag is always
        // false, and a null quest id is sent as an empty string.
        try {
            // Get familiar unlock requirements for this player
            Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> requirements = 
                FamiliarUnlockManager.getInstance().playerUnlockRequirements.getOrDefault(
                    playerId, new HashMap<>());
            
            // Send XP data for each familiar
            for (Map.Entry<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> entry : requirements.entrySet()) {
                ResourceLocation familiarId = entry.getKey();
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
            // An exception ends the loop, so the remaining familiars are not sent. Only the
            // message is printed.
            System.err.println("Error sending familiar XP data to client: " + e.getMessage());
        }
    }
    
    /**
     * Sends ability slot XP data to the client
     */
    private static void sendAllAbilitySlotXpDataToClient(ServerPlayer player, UUID playerId) {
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
                // Keys without "_slot" are skipped.
                if (path.contains("_slot")) {
                    String familiarPath = path.substring(0, path.lastIndexOf("_slot"));
                    ResourceLocation familiarId = new ResourceLocation(slotKey.m_135827_(), familiarPath);
                    // "_slot" is five characters, and the result is zero-based. "fox_slot2" gives
                    // familiar "fox" and slot 1. The last "_slot" in the path is used, so
                    // "a_slot_slot3" gives familiar "a_slot". A non-numeric suffix throws and
                    // stops all remaining entries.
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
            // Only the message is printed; entries after the failing one are not sent.
            System.err.println("Error sending ability slot XP data to client: " + e.getMessage());
        }
    }
}
