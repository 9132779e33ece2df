/*
 * Registers, for one player, the quest and XP level that unlock one ability slot of a familiar,
 * and the same handler runs in both directions. On the server, a sender may register only for its
 * own UUID and must pass the permission check at level 2. After registering, the server saves that
 * player's data and echoes the same five values back to the sender. On the client, where there is
 * no sender, the handler registers the echoed requirement locally, so both sides end up with the
 * same entry.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.commands.FamiliarCheatsCommand;
import net.eltario.familiarsmod.familiars.data.FamiliarSaveLoadHandler;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;

public class AbilitySlotXpSyncPacket {
    private final UUID playerUUID;
    private final ResourceLocation familiarId;
    private final int slotIndex;
    private final int xpLevel;
    private final String questId;
    
    public AbilitySlotXpSyncPacket(UUID playerUUID, ResourceLocation familiarId, int slotIndex, int xpLevel, String questId) {
        this.playerUUID = playerUUID;
        this.familiarId = familiarId;
        this.slotIndex = slotIndex;
        this.xpLevel = xpLevel;
        this.questId = questId;
    }
    
    public static void encode(AbilitySlotXpSyncPacket packet, FriendlyByteBuf buf) {
        // Written in the constructor's argument order, which decode relies on when it reads the
        // values straight into the constructor.
        buf.m_130077_(packet.playerUUID);
        buf.m_130085_(packet.familiarId);
        buf.writeInt(packet.slotIndex);
        buf.writeInt(packet.xpLevel);
        buf.m_130070_(packet.questId);
    }
    
    public static AbilitySlotXpSyncPacket decode(FriendlyByteBuf buf) {
        return new AbilitySlotXpSyncPacket(
            buf.m_130259_(),
            buf.m_130281_(),
            buf.readInt(),
            buf.readInt(),
            buf.m_130277_()
        );
    }
    
    public static void handle(AbilitySlotXpSyncPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Building the slot key keeps the familiar's namespace and appends a one-based slot
            // suffix to its path: namespace ns, path wolf and slotIndex 0 give ns:wolf_slot1.
            // Failures in registering, saving or sending are caught below.
            try {
                // From a client, only its own player's requirements, and only with the rights to change server settings
                ServerPlayer sender = ctx.get().getSender();
                // A null sender means the packet arrived on the client, which skips this check. A
                // server-side sender passes only when the UUID is its own and the level-2
                // permission check succeeds.
                if (sender != null && !(sender.m_142081_().equals(message.playerUUID) && FamiliarCheatsCommand.hasPermission(sender.m_20203_(), 2))) {
                    return;
                }

                // Create the per-slot ResourceLocation key
                ResourceLocation slotKey = new ResourceLocation(
                    message.familiarId.m_135827_(), 
                    message.familiarId.m_135815_() + "_slot" + (message.slotIndex + 1)
                );
                
                // Register the unlock requirement
                AbilitySlotUnlockManager.getInstance().registerAbilityUnlockRequirement(
                    message.playerUUID,
                    slotKey,
                    message.questId,
                    message.xpLevel
                );
                
                // Save the player data if on server
                if (ctx.get().getSender() != null) {
                    // Saving and echoing happen only where a sender exists, which is the server.
                    // The echo goes back to the sender's own connection as PLAY_TO_CLIENT.
                    FamiliarSaveLoadHandler.savePlayerData(ctx.get().getSender());
                    
                    // Send response if this was client to server
                    if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_SERVER) {
                        // Echo the packet back to the client
                        ModNetworking.INSTANCE.sendTo(
                            new AbilitySlotXpSyncPacket(
                                message.playerUUID, 
                                message.familiarId, 
                                message.slotIndex, 
                                message.xpLevel, 
                                message.questId
                            ),
                            ctx.get().getSender().f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            } catch (Exception e) {
                // The error is printed and swallowed, and the packet is still marked handled
                // below.
                System.err.println("Error handling AbilitySlotXpSyncPacket: " + e.getMessage());
                e.printStackTrace();
            }
        });
        
        ctx.get().setPacketHandled(true);
    }
}
