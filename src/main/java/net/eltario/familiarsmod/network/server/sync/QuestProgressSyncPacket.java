/*
 * Sends a batch of quest progress values for one player to the client. Each update is stored in
 * ClientQuestProgressHandler and copied into the cached QuestMetadata as its current value. It is
 * then shown through QuestProgressOverlay against the target from QuestActionManager. After the
 * whole batch is applied, an open FamiliarsMenu refreshes metadata for each updated quest. The
 * buffer constructor acts as the decoder and must read fields in the order encode writes them.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestMetadataHandler;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestProgressHandler;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.progressoverlay.QuestProgressOverlay;

public class QuestProgressSyncPacket {
    private final UUID playerId;
    private final List<QuestUpdate> updates;
    
    public QuestProgressSyncPacket(UUID playerId, List<QuestUpdate> updates) {
        this.playerId = playerId;
        this.updates = updates;
    }
    
    /**
     * Reads the player id, an int count and then that many entries of familiar id, quest id and
     * progress. A zero or negative count leaves updates empty.
     */
    public QuestProgressSyncPacket(FriendlyByteBuf buf) {
        this.playerId = buf.m_130259_();
        int size = buf.readInt();
        this.updates = new ArrayList<>();
        
        for (int i = 0; i < size; i++) {
            ResourceLocation familiarId = buf.m_130281_();
            String questId = buf.m_130277_();
            int progress = buf.readInt();
            updates.add(new QuestUpdate(familiarId, questId, progress));
        }
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerId);
        buf.writeInt(updates.size());
        
        for (QuestUpdate update : updates) {
            buf.m_130085_(update.familiarId());
            buf.m_130070_(update.questId());
            buf.writeInt(update.progress());
        }
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            for (QuestUpdate update : updates) {
                ClientQuestProgressHandler.setProgress(
                    playerId,
                    update.familiarId(),
                    update.questId(),
                    update.progress()
                );

                // Update quest metadata to reflect new progress
                QuestMetadata oldMetadata =
                    ClientQuestMetadataHandler.getQuestMetadata(update.questId());
                // Without cached metadata there is nothing to copy, so only the progress store and
                // the overlay are updated for that quest. Example: with cached currentInt 3 and
                // targetInt 10, an update with progress 5 gives a new instance with currentInt 5
                // that keeps targetInt 10 and every other value.
                if (oldMetadata != null) {
                    QuestMetadata newMetadata =
                        QuestMetadata.createSyncedInstance(
                            update.questId(),
                            oldMetadata.getCategoryValue(),
                            oldMetadata.getColor(),
                            update.progress(),  // Use new progress value
                            oldMetadata.getTargetInt(),
                            oldMetadata.getTargetString(),
                            oldMetadata.getUseNoCompletion(),
                            oldMetadata.isIntxInt_String(),
                            oldMetadata.isString_IntxInt()
                        );
                    ClientQuestMetadataHandler.setQuestMetadata(update.questId(), newMetadata);
                }

                // Show progress overlay for visual feedback
                int targetProgress = QuestActionManager.getInstance().getTargetProgress(update.questId());
                QuestProgressOverlay.showProgress(
                    playerId,
                    update.questId(),
                    update.progress(),
                    targetProgress
                );
            }

            // Refresh FamiliarsMenu if it's open
            Screen currentScreen = Minecraft.m_91087_().f_91080_;
            // The refresh happens after the loop so the menu reads metadata already updated for
            // every quest in the batch. If the same quest appears twice in one batch, the later
            // update wins and the quest is refreshed twice.
            if (currentScreen instanceof FamiliarsMenu familiarsMenu) {
                // Trigger a refresh of quest metadata for all updated quests
                for (QuestUpdate update : updates) {
                    familiarsMenu.getRenderMethods().refreshQuestMetadata(update.questId());
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    public record QuestUpdate(ResourceLocation familiarId, String questId, int progress) {}
}
