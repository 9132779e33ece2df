/*
 * Empty request packet. On the queued work, its handler asks FamiliarSaveLoadHandler to save the
 * familiar customizations, passing a value taken from the sending player; without a sender nothing
 * is saved.
 */
package net.eltario.familiarsmod.network.server.save;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.data.FamiliarSaveLoadHandler;

public class SaveServerCustomizationsPacket
{
	public static void encode(SaveServerCustomizationsPacket msg, FriendlyByteBuf buf)
	{

	}

	public static SaveServerCustomizationsPacket decode(FriendlyByteBuf buf)
	{
		return new SaveServerCustomizationsPacket();
	}

	/**
	 * encode writes and decode reads nothing, so the handler works only from the packet's sender.
	 */
	public static void handle(SaveServerCustomizationsPacket msg, Supplier<NetworkEvent.Context> ctx)
	{
		ctx.get().enqueueWork(() ->
		{
			ServerPlayer player = ctx.get().getSender();
			if(player != null)
			{
				FamiliarSaveLoadHandler.saveServerFamiliarCustomizations(player.m_183503_());
			}
		});
		ctx.get().setPacketHandled(true);
	}
}
