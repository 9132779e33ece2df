/*
 * Empty request packet. On the queued work, the handler saves the sending player's data through
 * FamiliarSaveLoadHandler; a packet without a sender saves nothing.
 */
package net.eltario.familiarsmod.network.server.save;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.data.FamiliarSaveLoadHandler;

public class SavePlayerDataPacket
{
	public static void encode(SavePlayerDataPacket msg, FriendlyByteBuf buf)
	{

	}

	public static SavePlayerDataPacket decode(FriendlyByteBuf buf)
	{
		return new SavePlayerDataPacket();
	}

	public static void handle(SavePlayerDataPacket msg, Supplier<NetworkEvent.Context> ctx)
	{
		ctx.get().enqueueWork(() ->
		{
			ServerPlayer player = ctx.get().getSender();
			if(player != null)
			{
				FamiliarSaveLoadHandler.savePlayerData(player);
			}
		});
		// Marked handled at once; the save itself runs later, when the queued work executes.
		ctx.get().setPacketHandled(true);
	}
}
