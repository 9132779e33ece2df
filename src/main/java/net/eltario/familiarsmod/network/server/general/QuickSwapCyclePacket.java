/*
 * Asks the server to move the sender to the next or previous familiar in their quick-swap list.
 * Only one boolean crosses the wire. QuickSwapManager.cycleFamiliar picks a familiar from the
 * sender's UUID and that flag. The handler then switches to the chosen familiar through
 * FamiliarEventHandler and plays a sound to the player.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;

public class QuickSwapCyclePacket {
    /**
     * This is the only payload, handed unchanged to cycleFamiliar as its direction flag.
     */
    private final boolean next;

    public QuickSwapCyclePacket(boolean next) {
        this.next = next;
    }

    public static void encode(QuickSwapCyclePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.next);
    }

    public static QuickSwapCyclePacket decode(FriendlyByteBuf buffer) {
        return new QuickSwapCyclePacket(buffer.readBoolean());
    }

    public static void handle(QuickSwapCyclePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                ResourceLocation newFamiliar = QuickSwapManager.getInstance()
                    .cycleFamiliar(player.m_142081_(), packet.next);
                
                // A null result leaves the current familiar as it is, and no sound plays.
                if (newFamiliar != null) {
                    // Switch to the new familiar
                    FamiliarEventHandler.switchFamiliar(player, newFamiliar);
                    
                    // Play a sound to indicate successful swap
                    player.m_5496_(SoundEvents.f_12019_, 0.5f, 0.5f);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
