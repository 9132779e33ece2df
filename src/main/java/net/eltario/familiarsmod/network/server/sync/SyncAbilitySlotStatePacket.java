/*
 * Carries one ability slot's locked or unlocked flag for a given player and familiar, and is
 * handled in both directions. A client sends it to the server, which applies the change through
 * AbilitySlotUnlockManager only when the sender matches the packet's UUID and passes the level-2
 * permission check. The server then sends a fresh copy to each ServerPlayer in its player list. On
 * a client, the same manager is updated and any open FamiliarsMenu or FamiliarsServerSettingsMenu
 * is redrawn.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.commands.FamiliarCheatsCommand;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenuserversettings.FamiliarsServerSettingsMenu;

public class SyncAbilitySlotStatePacket {
    private final UUID playerUUID;
    private final ResourceLocation familiarId;
    private final int slotIndex;
    private final boolean isUnlocked;

    public SyncAbilitySlotStatePacket(UUID playerUUID, ResourceLocation familiarId, int slotIndex, boolean isUnlocked) {
        this.playerUUID = playerUUID;
        this.familiarId = familiarId;
        this.slotIndex = slotIndex;
        this.isUnlocked = isUnlocked;
    }

    /**
     * Fields are written as UUID, familiar id, int slot, then boolean, and decode reads them back
     * in that order, so reordering either side breaks the other.
     */
    public static void encode(SyncAbilitySlotStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.playerUUID);
        buf.m_130085_(packet.familiarId);
        buf.writeInt(packet.slotIndex);
        buf.writeBoolean(packet.isUnlocked);
    }

    public static SyncAbilitySlotStatePacket decode(FriendlyByteBuf buf) {
        return new SyncAbilitySlotStatePacket(
            buf.m_130259_(),
            buf.m_130281_(),
            buf.readInt(),
            buf.readBoolean()
        );
    }

    /**
     * Both directions share this handler, and getDirection picks the server branch or the client
     * branch inside the queued task.
     */
    public static void handle(SyncAbilitySlotStatePacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_SERVER) {
                ServerPlayer player = ctx.get().getSender();
                // A request that fails any of the three checks is dropped without a reply, so the
                // sending client sees no change.
                if (player != null && player.m_142081_().equals(message.playerUUID) && FamiliarCheatsCommand.hasPermission(player.m_20203_(), 2)) {
                    // Update server-side unlock state
                    AbilitySlotUnlockManager.getInstance().setAbilityUnlocked(
                        message.playerUUID,
                        message.familiarId,
                        message.slotIndex,
                        message.isUnlocked
                    );

                    // Broadcast update to all clients
                    for (ServerPlayer serverPlayer : player.m_20194_().m_6846_().m_11314_()) {
                        // Each recipient gets a new packet built from the message's four fields,
                        // sent PLAY_TO_CLIENT, so on their side it takes the else branch below.
                        ModNetworking.INSTANCE.sendTo(
                            new SyncAbilitySlotStatePacket(message.playerUUID, message.familiarId, message.slotIndex, message.isUnlocked),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            } else {
                handleClient(message);
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(SyncAbilitySlotStatePacket message) {
        try {
            // Update client-side state
            AbilitySlotUnlockManager.getInstance().setAbilityUnlocked(
                message.playerUUID,
                message.familiarId,
                message.slotIndex,
                message.isUnlocked
            );

            // Update UI if it's open
            Minecraft.m_91087_().execute(() -> {
                // This runs later through execute, so it sees whichever screen is open at that
                // moment. Only the two menu types are refreshed, and any other screen, or null, is
                // skipped.
                Screen screen = Minecraft.m_91087_().f_91080_;
                if (screen instanceof FamiliarsMenu menu) {
                    menu.updateLayout();
                } else if (screen instanceof FamiliarsServerSettingsMenu serverMenu) {
                    serverMenu.updateXpButtons();
                    serverMenu.updateLayout();
                }
            });
        } catch (Exception e) {
            // Any exception from the state update or from scheduling is printed to stderr and
            // swallowed, so it does not leave the handler.
            System.err.println("[CLIENT] Error updating ability slot state: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
