/*
 * Copies quest metadata from server to client as a map of quest id to QuestMetadataSnapshot.
 * fromServerData flattens each QuestMetadata into a snapshot. encode writes a count followed by
 * each key and its eight snapshot values, and decode rebuilds the map in that order. On the
 * client, handle turns every snapshot back into a QuestMetadata through createSyncedInstance and
 * stores it in ClientQuestMetadataHandler under its quest id.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestMetadataHandler;

/**
 * Syncs quest metadata from server to client
 */
public class QuestMetadataSyncPacket {
    /**
     * Keyed by quest id. The key is what travels over the network; the snapshot's own questId
     * field is never written.
     */
    private final Map<String, QuestMetadataSnapshot> metadataMap;

    public QuestMetadataSyncPacket(Map<String, QuestMetadataSnapshot> metadataMap) {
        this.metadataMap = metadataMap;
    }

    public static void encode(QuestMetadataSyncPacket packet, FriendlyByteBuf buf) {
        // The entry count is written first as an int so decode knows how many entries to read; a
        // count of zero yields an empty map.
        buf.writeInt(packet.metadataMap.size());

        for (Map.Entry<String, QuestMetadataSnapshot> entry : packet.metadataMap.entrySet()) {
            // Writes the key and then the eight snapshot values, in the exact order decode reads
            // them. snapshot.questId is skipped because decode rebuilds it from the key.
            buf.m_130070_(entry.getKey());

            QuestMetadataSnapshot snapshot = entry.getValue();
            buf.m_130070_(snapshot.categoryValue);
            buf.writeInt(snapshot.titleColor);
            buf.writeInt(snapshot.currentInt);
            buf.writeInt(snapshot.targetInt);
            buf.m_130070_(snapshot.targetString);
            buf.writeBoolean(snapshot.useNoCompletion);
            buf.writeBoolean(snapshot.intxInt_String);
            buf.writeBoolean(snapshot.string_IntxInt);
        }
    }

    /**
     * Mirrors encode step by step. A count of zero or less skips the loop and gives an empty map.
     */
    public static QuestMetadataSyncPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, QuestMetadataSnapshot> map = new HashMap<>();

        for (int i = 0; i < size; i++) {
            String questId = buf.m_130277_();
            String categoryValue = buf.m_130277_();
            int titleColor = buf.readInt();
            int currentInt = buf.readInt();
            int targetInt = buf.readInt();
            String targetString = buf.m_130277_();
            boolean useNoCompletion = buf.readBoolean();
            boolean intxInt_String = buf.readBoolean();
            boolean string_IntxInt = buf.readBoolean();

            // The snapshot's questId is filled from the key just read, so on the receiving side it
            // always matches its map key.
            map.put(questId, new QuestMetadataSnapshot(
                    questId, categoryValue, titleColor, currentInt,
                    targetInt, targetString, useNoCompletion,
                    intxInt_String, string_IntxInt));
        }

        return new QuestMetadataSyncPacket(map);
    }

    public static void handle(QuestMetadataSyncPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // Update client cache for each quest
            packet.metadataMap.forEach((questId, snapshot) -> {
                ClientQuestMetadataHandler.setQuestMetadata(questId,
                        QuestMetadata.createSyncedInstance(
                                questId,
                                snapshot.categoryValue,
                                snapshot.titleColor,
                                snapshot.currentInt,
                                snapshot.targetInt,
                                snapshot.targetString,
                                snapshot.useNoCompletion,
                                snapshot.intxInt_String,
                                snapshot.string_IntxInt));
            });
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Create packet from server data
     */
    public static QuestMetadataSyncPacket fromServerData(Map<String, QuestMetadata> serverData) {
        Map<String, QuestMetadataSnapshot> snapshotMap = new HashMap<>();
        // meta.getColor() becomes titleColor; every other snapshot value comes from the getter
        // with the matching name.
        serverData.forEach((questId, meta) -> {
            snapshotMap.put(questId, new QuestMetadataSnapshot(
                    questId,
                    meta.getCategoryValue(),
                    meta.getColor(),
                    meta.getCurrentInt(),
                    meta.getTargetInt(),
                    meta.getTargetString(),
                    meta.getUseNoCompletion(),
                    meta.isIntxInt_String(),
                    meta.isString_IntxInt()));
        });
        return new QuestMetadataSyncPacket(snapshotMap);
    }

    /**
     * Immutable snapshot of QuestMetadata for network transfer.
     * SYNC CHECK: Adding fields to QuestMetadata? Update: fromServerData(), encode(), decode()
     */
    public static class QuestMetadataSnapshot {
        public final String questId;
        public final String categoryValue;
        public final int titleColor;
        public final int currentInt;
        public final int targetInt;
        public final String targetString;
        public final boolean useNoCompletion;
        public final boolean intxInt_String;
        public final boolean string_IntxInt;

        public QuestMetadataSnapshot(String questId, String categoryValue, int titleColor,
                                   int currentInt, int targetInt, String targetString,
                                   boolean useNoCompletion, boolean intxInt_String,
                                   boolean string_IntxInt) {
            this.questId = questId;
            this.categoryValue = categoryValue;
            this.titleColor = titleColor;
            this.currentInt = currentInt;
            this.targetInt = targetInt;
            this.targetString = targetString;
            this.useNoCompletion = useNoCompletion;
            this.intxInt_String = intxInt_String;
            this.string_IntxInt = string_IntxInt;
        }
    }
}
