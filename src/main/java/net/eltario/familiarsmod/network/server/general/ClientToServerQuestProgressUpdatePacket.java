/*
 * Lets a client report a progress value for one quest, which the server then applies to the player
 * who sent it. encode and decode move the UUID, familiar id, quest string and progress int in one
 * fixed order, and the two methods must keep that order in step. The handler gives
 * QuestProgressTracker the connection's sender together with questId and progress.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;

/**
 * Packet sent from client to server to update quest progress
 */
public class ClientToServerQuestProgressUpdatePacket
{
	private final UUID playerId;
	private final ResourceLocation familiarId;
	private final String questId;
	private final int progress;

	public ClientToServerQuestProgressUpdatePacket(UUID playerId, ResourceLocation familiarId, String questId, int progress)
	{
		this.playerId = playerId;
		this.familiarId = familiarId;
		this.questId = questId;
		this.progress = progress;
	}

	public static void encode(ClientToServerQuestProgressUpdatePacket msg, FriendlyByteBuf buffer)
	{
		buffer.m_130077_(msg.playerId);
		buffer.m_130085_(msg.familiarId);
		buffer.m_130070_(msg.questId);
		buffer.writeInt(msg.progress);
	}

	public static ClientToServerQuestProgressUpdatePacket decode(FriendlyByteBuf buffer)
	{
		// The reads match the write order in encode exactly. Reordering one method without the
		// other shifts every later field.
		UUID playerId = buffer.m_130259_();
		ResourceLocation familiarId = buffer.m_130281_();
		String questId = buffer.m_130277_();
		int progress = buffer.readInt();
		return new ClientToServerQuestProgressUpdatePacket(playerId, familiarId, questId, progress);
	}

	public static void handle(ClientToServerQuestProgressUpdatePacket msg, Supplier<NetworkEvent.Context> context)
	{
		context.get().enqueueWork(() ->
		{
			ServerPlayer player = context.get().getSender();
			// Without a sending player the report is dropped, and nothing is recorded.
			if(player != null)
			{
				// Update quest progress on server
				QuestProgressTracker.getInstance().updateQuestProgress(player, msg.questId, msg.progress);
			}
		});

		context.get().setPacketHandled(true);
	}
}
