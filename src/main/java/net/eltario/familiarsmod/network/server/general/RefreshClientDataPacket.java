/*
 * Prompts a client to pull fresh familiar data and redraw whichever familiar screen is open. It
 * carries no payload, so encode writes nothing and decode builds an empty instance. On the client,
 * handleClient first sends RequestFamiliarXpSyncPacket and RequestFamiliarDataSyncPacket to the
 * server. It then schedules a refresh of FamiliarsMenu or FamiliarsServerSettingsMenu through
 * Minecraft.execute.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarDataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarXpSyncPacket;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenuserversettings.FamiliarsServerSettingsMenu;

public class RefreshClientDataPacket
{
	public static void encode(RefreshClientDataPacket msg, FriendlyByteBuf buf)
	{

	}

	public static RefreshClientDataPacket decode(FriendlyByteBuf buf)
	{
		return new RefreshClientDataPacket();
	}

	public static void handle(RefreshClientDataPacket msg, Supplier<NetworkEvent.Context> ctx)
	{
		ctx.get().enqueueWork(() ->
		{
			// When received on the server this does nothing; only the client side acts.
			if(ctx.get().getDirection().getReceptionSide().isClient())
			{
				handleClient();
			}
		});
		ctx.get().setPacketHandled(true);
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient()
	{
		// Request fresh data from server
		requestUpdatedData();

		// Trigger a UI refresh on the client
		Minecraft.m_91087_().execute(() ->
		{
			// Nothing here waits for the replies to the sync requests, so this refresh can run
			// before they arrive and redraw from the data the client already holds.
			Screen currentScreen = Minecraft.m_91087_().f_91080_;
			// Each of the two screen types gets its own refresh steps, and any other screen is
			// left untouched.
			if(currentScreen instanceof FamiliarsMenu)
			{
				FamiliarsMenu menu = (FamiliarsMenu) currentScreen;
				menu.updateFamiliarListForSelectedPack();
				menu.updateScrollPanel();
				menu.updateLayout();
			}
			else if(currentScreen instanceof FamiliarsServerSettingsMenu)
			{
				// This screen also reapplies its filters and redraws its XP buttons, which the
				// familiars menu branch does not do.
				FamiliarsServerSettingsMenu menu = (FamiliarsServerSettingsMenu) currentScreen;
				menu.applyFilters();
				menu.updateScrollPanel();
				menu.updateLayout();
				menu.updateXpButtons();
			}
		});
	}

	/**
	 * Both requests go out together, XP first, every time the client handles the refresh packet.
	 */
	@OnlyIn(Dist.CLIENT)
	private static void requestUpdatedData()
	{
		// Request XP sync from server
		ModNetworking.INSTANCE.sendToServer(new RequestFamiliarXpSyncPacket());

		// Request full familiar data sync from server
		ModNetworking.INSTANCE.sendToServer(new RequestFamiliarDataSyncPacket());
	}
}
