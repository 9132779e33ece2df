/*
 * Signal packet with no payload, used in both directions. On the server it removes the sender's
 * familiar through FamiliarEventHandler and sends a new FamiliarUnequipPacket back to that player.
 * On the client it clears the active familiar and, if f_91080_ holds a FamiliarsMenu, refreshes
 * its unequip button.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

public class FamiliarUnequipPacket
{
	public FamiliarUnequipPacket()
	{
	}

	// Constructor to decode the packet (no payload)
	public FamiliarUnequipPacket(FriendlyByteBuf buf)
	{
	}

	public void toBytes(FriendlyByteBuf buf)
	{
		// No data is sent - this is just a signal packet
	}

	public static void handle(FamiliarUnequipPacket msg, Supplier<NetworkEvent.Context> ctx)
	{
		ctx.get().enqueueWork(() ->
		{
			// One handler serves both directions, so the reception side picks the branch.
			if(ctx.get().getDirection().getReceptionSide().isServer())
			{
				ServerPlayer player = ctx.get().getSender();
				if(player != null)
				{
					// Removal happens before the reply is sent, so the client is told only after
					// the server has dropped the familiar.
					FamiliarEventHandler.removeFamiliar(player);

					// Tell the client its familiar is gone
					ModNetworking.INSTANCE.sendTo(new FamiliarUnequipPacket(), player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
				}
			}
			else
			{
				handleClient();
			}
		});
		ctx.get().setPacketHandled(true);
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient()
	{
		Minecraft mc = Minecraft.m_91087_();
		if(mc.f_91074_ != null)
		{
			FamiliarEventHandler.setActiveFamiliar(mc.f_91074_, null);

			// Update unequip button state in FamiliarsMenu
			if(mc.f_91080_ instanceof FamiliarsMenu menu)
			{
				// Lets the menu update its unequip button now that no familiar is active.
				menu.updateUnequipButtonState();
			}
		}
	}
}
