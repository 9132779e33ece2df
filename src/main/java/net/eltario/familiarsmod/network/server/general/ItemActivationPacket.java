/*
 * Carries one item stack to a client, where ClientPacketHandler calls m_109113_ with it on the
 * game's f_91063_. DistExecutor.unsafeRunWhenOn keeps that client-only call behind a nested
 * supplier, so it runs only on the client dist.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ItemActivationPacket
{

	private final ItemStack itemStack;

	public ItemActivationPacket(ItemStack itemStack)
	{
		this.itemStack = itemStack;
	}

	public ItemActivationPacket(FriendlyByteBuf buffer)
	{
		this.itemStack = buffer.m_130267_();
	}

	public void encode(FriendlyByteBuf buffer)
	{
		buffer.m_130055_(itemStack);
	}

	public void handle(Supplier<NetworkEvent.Context> ctx)
	{
		// The double supplier means the client handler is reached only when the current dist is
		// CLIENT.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handleItemActivation(itemStack)));
		ctx.get().setPacketHandled(true);
	}

	/**
	 * This is a nested holder, so the references to Minecraft sit only in code reached through the
	 * DistExecutor call.
	 */
	private static class ClientPacketHandler
	{
		public static void handleItemActivation(ItemStack itemStack)
		{

			Minecraft mc = Minecraft.m_91087_();

			// Nothing happens while f_91063_ is null.
			if(mc.f_91063_ != null)
			{
				mc.f_91063_.m_109113_(itemStack);
			}
		}
	}
}
