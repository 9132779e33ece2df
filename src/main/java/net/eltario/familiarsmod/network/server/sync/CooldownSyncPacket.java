/*
 * Pushes one ability's cooldown, in ticks, to the client for a given player. The client keeps the
 * value in AbilityActionManager.clientCooldowns under the ability id, but only when the packet's
 * UUID matches the local player; otherwise the packet is dropped.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;

public class CooldownSyncPacket {
    private final String abilityId;
    private final int cooldownTicks;
    private final UUID playerId;
    
    public CooldownSyncPacket(String abilityId, int cooldownTicks, UUID playerId) {
        this.abilityId = abilityId;
        this.cooldownTicks = cooldownTicks;
        this.playerId = playerId;
    }
    
    public static void encode(CooldownSyncPacket msg, FriendlyByteBuf buffer) {
        // The order is ability id, ticks, then player UUID, and decode reads them in that same
        // order.
        buffer.m_130070_(msg.abilityId);
        buffer.writeInt(msg.cooldownTicks);
        buffer.m_130077_(msg.playerId);
    }
    
    public static CooldownSyncPacket decode(FriendlyByteBuf buffer) {
        return new CooldownSyncPacket(
            buffer.m_130277_(),
            buffer.readInt(),
            buffer.m_130259_()
        );
    }
    
    public static void handle(CooldownSyncPacket msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The body reads the client's Minecraft instance and its local player, so it only makes
        // sense on the client. The int tick count is widened to long for the map and replaces any
        // earlier value for that ability.
        context.enqueueWork(() -> {
            // This code runs on the client side
            // Get the local player and check if it matches the packet's UUID
            if (Minecraft.m_91087_().f_91074_ != null && 
                Minecraft.m_91087_().f_91074_.m_142081_().equals(msg.playerId)) {
                // Store cooldown in the client-side cooldown map
                AbilityActionManager.clientCooldowns.put(msg.abilityId, (long)msg.cooldownTicks);
            }
        });
        context.setPacketHandled(true);
    }
}
