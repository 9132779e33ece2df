/*
 * Sends one familiar's quest data as a CompoundTag and hands it to
 * ClientQuestWorldDataManager.updateClientData, but only when it is received on the client. encode
 * and decode write and read the id before the tag.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestWorldDataManager;

public class QuestDataSyncPacket {
    private final ResourceLocation familiarId;
    private final CompoundTag data;

    public QuestDataSyncPacket(ResourceLocation familiarId, CompoundTag data) {
        this.familiarId = familiarId;
        this.data = data;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(familiarId);
        buf.m_130079_(data);
    }

    public static QuestDataSyncPacket decode(FriendlyByteBuf buf) {
        ResourceLocation familiarId = buf.m_130281_();
        CompoundTag data = buf.m_130260_();
        return new QuestDataSyncPacket(familiarId, data);
    }

    public static void handle(QuestDataSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // On the server side the queued task does nothing, so a client-sent copy of this
            // packet has no effect.
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                ClientQuestWorldDataManager.updateClientData(msg.familiarId, msg.data);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
