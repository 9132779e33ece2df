/*
 * Tells the server that the sending player pressed or released the ultimate-ability key for one
 * familiar. Only the familiar id and the key flag cross the wire. handle passes both, with the
 * sender, to AbilityActionManager on the main thread.
 */
package net.eltario.familiarsmod.network.server.ability;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;

public class UltimateAbilityPacket {
    private final ResourceLocation familiarId;
    private final boolean isKeyPressed;
    
    public UltimateAbilityPacket(ResourceLocation familiarId, boolean isKeyPressed) {
        this.familiarId = familiarId;
        this.isKeyPressed = isKeyPressed;
    }
    
    /**
     * The read order must mirror encode: the id first, then the key flag. Swapping either side
     * alone would misread the buffer.
     */
    public UltimateAbilityPacket(FriendlyByteBuf buf) {
        this.familiarId = buf.m_130281_();
        this.isKeyPressed = buf.readBoolean();
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(familiarId);
        buf.writeBoolean(isKeyPressed);
    }
    
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // This has the same guard as the hotkey packet: there must be a sender, and its
            // f_19853_.f_46443_ flag must be false.
            if (player != null && !player.f_19853_.f_46443_) {
                AbilityActionManager.getInstance().triggerUltimateAbility(player, familiarId, isKeyPressed);
            }
        });
        context.setPacketHandled(true);
    }
}
