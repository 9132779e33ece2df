/*
 * Tells the client which familiar is now active by carrying a single familiar id. On the client's
 * main thread the whole packet is passed to ClientFamiliarSyncHandler.onActiveFamiliarSync.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.handler.ClientFamiliarSyncHandler;

public class ActiveFamiliarSyncPacket {
    
    public final ResourceLocation familiarId;
    
    public ActiveFamiliarSyncPacket(ResourceLocation familiarId) {
        this.familiarId = familiarId;
    }
    
    /**
     * Encodes the packet data
     */
    public static void encode(ActiveFamiliarSyncPacket packet, FriendlyByteBuf buffer) {
        // The id is the only payload, so decode reads back exactly this one value.
        buffer.m_130085_(packet.familiarId);
    }
    
    /**
     * Decodes the packet data
     */
    public static ActiveFamiliarSyncPacket decode(FriendlyByteBuf buffer) {
        ResourceLocation familiarId = buffer.m_130281_();
        return new ActiveFamiliarSyncPacket(familiarId);
    }
    
    /**
     * Handles the packet on the client side
     */
    public static void handle(ActiveFamiliarSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            // The packet is acted on only when it travels from server to client. A copy arriving
            // at the server is queued and does nothing, but it is still marked handled.
            if (context.get().getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
                ClientFamiliarSyncHandler.onActiveFamiliarSync(packet);
            }
        });
        context.get().setPacketHandled(true);
    }
}
