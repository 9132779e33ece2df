/*
 * Lets a client put a familiar id, or null, into one quick-swap slot on the server. The server
 * stores the change in QuickSwapManager, then reads back the sender's whole slot list and returns
 * it in a QuickSwapSlotSyncPacket. The client therefore receives the list as the server holds it
 * after the change, not only the value it sent.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.QuickSwapSlotSyncPacket;

/**
 * Packet from client to server to set a quick swap slot
 */
public class QuickSwapSetSlotPacket
{
	/**
	 * This may be null. In that case the wire format carries only a false flag and the slot
	 * number.
	 */
	private final ResourceLocation familiarId;
	private final int slot;

	public QuickSwapSetSlotPacket(ResourceLocation familiarId, int slot)
	{
		this.familiarId = familiarId;
		this.slot = slot;
	}

	public static void encode(QuickSwapSetSlotPacket packet, FriendlyByteBuf buffer)
	{
		// A presence flag comes before the id. For a null familiar at slot 2 the buffer holds
		// false and then the int 2, and decode reads them back in that order, yielding a null id
		// and slot 2.
		boolean hasFamiliar = packet.familiarId != null;
		buffer.writeBoolean(hasFamiliar);
		if(hasFamiliar)
		{
			buffer.m_130085_(packet.familiarId);
		}
		buffer.writeInt(packet.slot);
	}

	public static QuickSwapSetSlotPacket decode(FriendlyByteBuf buffer)
	{
		boolean hasFamiliar = buffer.readBoolean();
		ResourceLocation id = hasFamiliar ? buffer.m_130281_() : null;
		int slot = buffer.readInt();
		return new QuickSwapSetSlotPacket(id, slot);
	}

	public static void handle(QuickSwapSetSlotPacket packet, Supplier<NetworkEvent.Context> ctx)
	{
		ctx.get().enqueueWork(() ->
		{
			ServerPlayer player = ctx.get().getSender();
			// Without a sending player, the slot is not changed and no sync reply is sent.
			if(player != null)
			{
				UUID playerId = player.m_142081_();

				// Set the quick swap familiar in the server data
				QuickSwapManager.getInstance().setQuickSwapFamiliar(playerId, packet.slot, packet.familiarId);

				// Send an update packet to the client to ensure synchronization
				List<ResourceLocation> updatedList = QuickSwapManager.getInstance().getAllQuickSwapFamiliars(playerId);
				// The reply carries the full list rather than the single slot, and goes only to
				// the sender's connection.
				QuickSwapSlotSyncPacket syncPacket = new QuickSwapSlotSyncPacket(playerId, updatedList);
				ModNetworking.INSTANCE.sendTo(syncPacket, player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
			}
		});
		ctx.get().setPacketHandled(true);
	}
}
