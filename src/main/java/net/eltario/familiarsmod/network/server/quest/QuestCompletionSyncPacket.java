package net.eltario.familiarsmod.network.server.quest;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;

public class QuestCompletionSyncPacket {
    private final UUID playerId;
    private final String questId;
    private final ResourceLocation familiarId;
    private final boolean completed;
    
    public QuestCompletionSyncPacket(UUID playerId, String questId, ResourceLocation familiarId, boolean completed) {
        this.playerId = playerId;
        this.questId = questId;
        this.familiarId = familiarId;
        this.completed = completed;
    }
    
    // Defaults to marking the quest as completed
    public QuestCompletionSyncPacket(UUID playerId, String questId, ResourceLocation familiarId) {
        this(playerId, questId, familiarId, true);
    }
    
    /**
     * Field order must match decode exactly. familiarId is optional, so it goes after a presence
     * flag and a null id arrives as null.
     */
    public static void encode(QuestCompletionSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130070_(msg.questId);
        buf.writeBoolean(msg.familiarId != null);
        if (msg.familiarId != null) {
            buf.m_130085_(msg.familiarId);
        }
        buf.writeBoolean(msg.completed);
    }
    
    public static QuestCompletionSyncPacket decode(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        String questId = buf.m_130277_();
        ResourceLocation familiarId = null;
        if (buf.readBoolean()) {
            familiarId = buf.m_130281_();
        }
        boolean completed = buf.readBoolean();
        return new QuestCompletionSyncPacket(playerId, questId, familiarId, completed);
    }
    
    /**
     * Packets received on the server are ignored, so this only mirrors completion state that the
     * server decided.
     */
    public static void handle(QuestCompletionSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Only handle on client side
            if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
                if (msg.completed) {
                    // Mark as completed on client
                    QuestActionManager.getInstance().markQuestAsCompleted(msg.playerId, msg.questId, msg.familiarId);
                } else {
                    // Unmark as completed on client
                    QuestActionManager.getInstance().unmarkQuestAsCompleted(msg.playerId, msg.questId, msg.familiarId);
                }
            }
        });
        // Set straight away, before the queued work has run, so the packet counts as handled
        // whatever the queued branch does.
        ctx.get().setPacketHandled(true);
    }
}
