/*
 * Carries one familiar id from client to server so that the server fires the sending player's
 * hotkey ability for that familiar. encode and decode move only that id. handle queues the trigger
 * on the main thread with enqueueWork and marks the packet handled right away.
 */
package net.eltario.familiarsmod.network.server.ability;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;

public class HotkeyAbilityPacket {
    final ResourceLocation familiarId;

    public HotkeyAbilityPacket(ResourceLocation familiarId) {
        this.familiarId = familiarId;
    }

    public static void encode(HotkeyAbilityPacket packet, FriendlyByteBuf buf) {
        buf.m_130085_(packet.familiarId);
    }

    public static HotkeyAbilityPacket decode(FriendlyByteBuf buf) {
        return new HotkeyAbilityPacket(buf.m_130281_());
    }

    public static void handle(HotkeyAbilityPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer sender = context.get().getSender();
            // Nothing fires without a sending player, or when the sender's f_19853_.f_46443_ flag
            // is true.
            if (sender != null && !sender.f_19853_.f_46443_) {
                AbilityActionManager.getInstance().triggerHotkeyAbility(sender, packet.familiarId);
            }
        });
        context.get().setPacketHandled(true);
    }
}
