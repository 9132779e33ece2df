/*
 * Sends a chosen skin index for one familiar from client to server. The server stores it in
 * FamiliarRegistryAPI under the sender's UUID and also passes it to FamiliarEventHandler for the
 * sending player. The buffer constructor reads the id and then the int in the order encode writes
 * them, and decode only delegates to it.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;

public class FamiliarSkinChangePacket
{
	private final ResourceLocation familiarId;
	private final int skinIndex;

	public FamiliarSkinChangePacket(ResourceLocation familiarId, int skinIndex)
	{
		this.familiarId = familiarId;
		// No range check happens here; the index is stored exactly as received.
		this.skinIndex = skinIndex;
	}

	public FamiliarSkinChangePacket(FriendlyByteBuf buffer)
	{
		this.familiarId = buffer.m_130281_();
		this.skinIndex = buffer.readInt();
	}

	public void encode(FriendlyByteBuf buffer)
	{
		buffer.m_130085_(familiarId);
		buffer.writeInt(skinIndex);
	}

	public static FamiliarSkinChangePacket decode(FriendlyByteBuf buffer)
	{
		return new FamiliarSkinChangePacket(buffer);
	}

	public static void handle(FamiliarSkinChangePacket message, Supplier<NetworkEvent.Context> contextSupplier)
	{
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() ->
		{
			// Get the player's UUID from the context
			UUID playerId = context.getSender().m_142081_();

			// Set the skin index using FamiliarRegistryAPI
			FamiliarRegistryAPI.setSkinIndex(playerId, message.familiarId, message.skinIndex);

			// Update the local tracking of the familiar's skin index
			FamiliarEventHandler.updateFamiliarSkinIndex(context.getSender(), message.familiarId, message.skinIndex);
		});
		context.setPacketHandled(true);
	}
}
