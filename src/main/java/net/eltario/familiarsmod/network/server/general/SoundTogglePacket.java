/*
 * Sends a player's sound on/off choice to the server, which stores it in ServerFamiliarConfig
 * under the sender's UUID. The single boolean is the whole payload, and encode and decode move
 * only that value.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SoundTogglePacket
{
	private final boolean enabled;

	public SoundTogglePacket(boolean enabled)
	{
		this.enabled = enabled;
	}

	public static void encode(SoundTogglePacket msg, FriendlyByteBuf buf)
	{
		buf.writeBoolean(msg.enabled);
	}

	public static SoundTogglePacket decode(FriendlyByteBuf buf)
	{
		return new SoundTogglePacket(buf.readBoolean());
	}

	public static void handle(SoundTogglePacket msg, Supplier<NetworkEvent.Context> ctx)
	{
		ctx.get().enqueueWork(() ->
		{
			Player player = ctx.get().getSender();
			// The packet is ignored without a sending player. Sending the same value again simply
			// overwrites the stored entry.
			if(player != null)
			{
				ServerFamiliarConfig.setSoundsEnabled(player.m_142081_(), msg.enabled);
			}
		});
		ctx.get().setPacketHandled(true);
	}
}
