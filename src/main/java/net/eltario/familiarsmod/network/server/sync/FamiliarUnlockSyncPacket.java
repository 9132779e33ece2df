/*
 * Unlocks a familiar for one player and then tells that player's client. The server accepts a
 * request only for the sender's own UUID and only when the stored unlock requirement has a
 * positive XP level that the player's level reaches. It then unlocks the familiar, completes the
 * requirement's quest, clears that quest's progress and sends a new packet back to the sender. The
 * client applies it only if the UUID is its local player: it records the unlock, refreshes an open
 * familiars menu and posts a chat message coloured by the familiar's rarity.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

public class FamiliarUnlockSyncPacket {

    private final UUID playerId;
    private final ResourceLocation familiarId;
    /**
     * Optional on the wire; decode yields null when no quest id was sent. Neither handler reads
     * this field: the server uses its own stored requirement.
     */
    private final String questId;

    /**
     * The quest id is looked up in the local FamiliarUnlockManager when the packet is built, so it
     * depends on which side builds it and on the requirement stored there. It is null when no
     * requirement exists. The server's reply is built with this constructor.
     */
    public FamiliarUnlockSyncPacket(UUID playerId, ResourceLocation familiarId) {
        this.playerId = playerId;
        this.familiarId = familiarId;
        // Store quest ID so it travels with the packet
        FamiliarUnlockManager.UnlockRequirement requirement = FamiliarUnlockManager.getInstance()
                .getUnlockRequirement(playerId, familiarId);
        this.questId = (requirement != null) ? requirement.requiredQuestId : null;
    }

    /**
     * decode uses this constructor to keep the received quest id as sent, instead of looking it up
     * again on the receiving side.
     */
    private FamiliarUnlockSyncPacket(UUID playerId, ResourceLocation familiarId, String questId) {
        this.playerId = playerId;
        this.familiarId = familiarId;
        this.questId = questId;
    }

    public static void encode(FamiliarUnlockSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130085_(msg.familiarId);
        // A presence flag goes before the quest id because the id may be null. decode reads the
        // string only when this flag is true.
        buf.writeBoolean(msg.questId != null);
        if (msg.questId != null) {
            buf.m_130070_(msg.questId);
        }
    }

    public static FamiliarUnlockSyncPacket decode(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        ResourceLocation familiarId = buf.m_130281_();
        String questId = null;
        if (buf.readBoolean()) {
            questId = buf.m_130277_();
        }
        return new FamiliarUnlockSyncPacket(playerId, familiarId, questId);
    }

    public static void handle(FamiliarUnlockSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection().getReceptionSide().isServer()) {
                ServerPlayer serverPlayer = ctx.get().getSender();
                // A request with no sender, or naming another player's UUID, is ignored.
                if (serverPlayer != null && serverPlayer.m_142081_().equals(msg.playerId)) {
                    // Unlock only what the player's XP levels pay for, as the menu's XP button asks for it
                    FamiliarUnlockManager.UnlockRequirement unlockRequirement = FamiliarUnlockManager.getInstance()
                            .getUnlockRequirement(msg.playerId, msg.familiarId);
                    // Example: with a required level of 5, a player at level 4 is refused and one
                    // at 5 or above is accepted. A missing requirement, or one of 0 or less, never
                    // unlocks through this path.
                    if (unlockRequirement == null || unlockRequirement.getRequiredXpLevel() <= 0
                            || serverPlayer.f_36078_ < unlockRequirement.getRequiredXpLevel()) {
                        // A refused request gets no reply, so the client sees no change.
                        return;
                    }

                    // Use the familiar's own unlock quest as the server holds it, not one the packet names
                    String questIdToComplete = unlockRequirement.requiredQuestId;
                    
                    // If the quest ID wasn't stored, look it up as fallback
                    if (questIdToComplete == null || questIdToComplete.isEmpty()) {
                        FamiliarUnlockManager.UnlockRequirement requirement = FamiliarUnlockManager.getInstance()
                                .getUnlockRequirement(msg.playerId, msg.familiarId);
                        if (requirement != null) {
                            questIdToComplete = requirement.requiredQuestId;
                        }
                    }

                    // Unlock the familiar
                    FamiliarUnlockManager.getInstance().unlockFamiliar(msg.playerId, msg.familiarId);

                    // Complete the quest to ensure proper state
                    if (questIdToComplete != null && !questIdToComplete.isEmpty()) {
                        // Quest completion and progress clearing are skipped when the quest id is
                        // null or empty, but the unlock above still stands.
                        QuestActionManager.getInstance().markQuestAsCompleted(
                                msg.playerId, questIdToComplete, msg.familiarId);
                        
                        // Clear quest progress so it doesn't remain in tracking
                        QuestProgressTracker.clearProgressForQuest(msg.playerId, msg.familiarId, questIdToComplete);
                    }

                    // Send confirmation back to client
                    ModNetworking.INSTANCE.sendTo(
                            new FamiliarUnlockSyncPacket(msg.playerId, msg.familiarId),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }
            } else {
                // Client side processing
                handleClient(msg);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The client unlock is recorded before the GUI work is handed to execute, so the refresh runs
     * after it. A packet for another player changes nothing here.
     */
    @OnlyIn(Dist.CLIENT)
    public static void handleClient(FamiliarUnlockSyncPacket msg) {
        // Update client's local unlock tracking
        if (Minecraft.m_91087_().f_91074_ != null &&
                Minecraft.m_91087_().f_91074_.m_142081_().equals(msg.playerId)) {

            // Update the client-side unlock state
            FamiliarUnlockManager.getInstance().unlockFamiliarClient(msg.playerId, msg.familiarId);

            // Force update the GUI if it's currently open
            Minecraft.m_91087_().execute(() -> {
                // In order, the refresh rebuilds the pack's familiar list, the scroll panel, the
                // XP buttons and the confirm button state. It recreates the panel's buttons when
                // the panel exists, then lays everything out.
                Screen screen = Minecraft.m_91087_().f_91080_;
                if (screen instanceof FamiliarsMenu menu) {
                    // Update all relevant elements
                    menu.updateFamiliarListForSelectedPack();
                    menu.updateScrollPanel();
                    menu.refreshXpButtons();
                    menu.updateConfirmButtonState();
                    
                    // Force re-creation of scroll panel layout
                    if (menu.familiarScrollPanel != null) {
                        menu.familiarScrollPanel.createButtons();
                    }
                    menu.updateLayout();
                }
                
                // Show message to player
                Player player = Minecraft.m_91087_().f_91074_;
                // No message is posted when the familiar has no global data. Otherwise the
                // display-name key is translated inside the unlocked message, and both the name
                // and the whole message take the rarity's colour.
                FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(msg.familiarId);
                if (player != null && familiarData != null) {
                    // Get the translated familiar name
                    String translationKey = familiarData.getDisplayName();
                    FamiliarRarity rarity = familiarData.getRarity();
                    
                    // Create the message component with proper styling
                    TranslatableComponent message = (TranslatableComponent) new TranslatableComponent(
                            "message.familiarsmod.unlocked",
                            new TranslatableComponent(translationKey)
                                    .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(rarity.getColor())))
                    ).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(rarity.getColor())));
                    
                    // Send the message to chat
                    player.m_6352_(message, player.m_142081_());
                }
            });
        }
    }
}
