/*
 * Sends the familiar a player picked to the server, where FamiliarEventHandler.switchFamiliar
 * switches the sending player to it. decode only delegates to the buffer constructor, so the
 * single read of the id must stay in step with encode.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;

public class FamiliarSelectPacket
{

	public final ResourceLocation familiarId;

	public FamiliarSelectPacket(ResourceLocation familiarId)
	{
		this.familiarId = familiarId;
	}

	// Constructor to decode the packet
	public FamiliarSelectPacket(FriendlyByteBuf buffer)
	{
		this.familiarId = buffer.m_130281_();
	}

	public void encode(FriendlyByteBuf buffer)
	{
		buffer.m_130085_(familiarId);
	}

	public static FamiliarSelectPacket decode(FriendlyByteBuf buffer)
	{
		return new FamiliarSelectPacket(buffer);
	}

	/**
	 * This returns the same id held in the public familiarId field.
	 */
	public ResourceLocation getFamiliarResourceLocation()
	{
		return familiarId;
	}

	// Server-side handling logic
	public static void handle(FamiliarSelectPacket message, Supplier<NetworkEvent.Context> contextSupplier)
	{
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() ->
		{
			ServerPlayer player = context.getSender();

			// With no sending player nothing is switched. Otherwise the switch runs on the main
			// thread inside the queued task.
			if(player != null)
			{
				FamiliarEventHandler.switchFamiliar(player, message.getFamiliarResourceLocation());
			}
		});

		context.setPacketHandled(true);
	}
}
