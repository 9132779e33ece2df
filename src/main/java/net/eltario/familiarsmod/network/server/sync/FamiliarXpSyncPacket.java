/*
 * Carries one familiar's unlock requirement (XP level, quest id and default-unlock flag) for one
 * player, in both directions. A client-sent copy is checked against its sender, registered with
 * FamiliarUnlockManager, saved through FamiliarSaveLoadHandler and echoed back unchanged. A
 * server-sent copy is registered in the client's FamiliarUnlockManager, and then an open
 * FamiliarsServerSettingsMenu, if there is one, rebuilds its XP buttons. encode and decode must
 * keep the same five-field order.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.commands.FamiliarCheatsCommand;
import net.eltario.familiarsmod.familiars.data.FamiliarSaveLoadHandler;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenuserversettings.FamiliarsServerSettingsMenu;

public class FamiliarXpSyncPacket {
    private final UUID playerUUID;
    private final ResourceLocation familiarId;
    private final int xpLevel;
    private final String questId;
    private final boolean isUnlockedByDefault;

    public FamiliarXpSyncPacket(UUID playerUUID, ResourceLocation familiarId, int xpLevel, String questId, boolean isUnlockedByDefault) {
        this.playerUUID = playerUUID;
        this.familiarId = familiarId;
        this.xpLevel = xpLevel;
        this.questId = questId;
        this.isUnlockedByDefault = isUnlockedByDefault;
    }

    /**
     * Writes the fields in a fixed order: player id, familiar id, XP level, quest id, default
     * flag. decode reads them back in that same order, so adding or reordering a field means
     * changing both methods together.
     */
    public static void encode(FamiliarXpSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.playerUUID);
        buf.m_130085_(packet.familiarId);
        buf.writeInt(packet.xpLevel);
        buf.m_130070_(packet.questId);
        buf.writeBoolean(packet.isUnlockedByDefault);
    }

    public static FamiliarXpSyncPacket decode(FriendlyByteBuf buf) {
        return new FamiliarXpSyncPacket(
                buf.m_130259_(),
                buf.m_130281_(),
                buf.readInt(),
                buf.m_130277_(),
                buf.readBoolean()
        );
    }

    public static void handle(FamiliarXpSyncPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Any exception thrown by the work below is printed and swallowed, so a failure sends
            // nothing back while the packet is still marked handled.
            try {
                // Check if we're on the server side
                if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_SERVER) {
                    // This is running on the server, client sent the packet
                    // Only for its own player, and only with the rights to change server settings
                    ServerPlayer sender = ctx.get().getSender();
                    // For a present sender both conditions must hold: sender.m_142081_() must
                    // equal the packet's playerUUID, and FamiliarCheatsCommand.hasPermission must
                    // accept level 2. If either fails, the task returns before any requirement is
                    // registered or saved.
                    if (sender != null && !(sender.m_142081_().equals(message.playerUUID) && FamiliarCheatsCommand.hasPermission(sender.m_20203_(), 2))) {
                        return;
                    }
                    FamiliarUnlockManager.getInstance().registerUnlockRequirements(
                            message.playerUUID,
                            message.familiarId,
                            message.questId,
                            message.xpLevel,
                            message.isUnlockedByDefault
                    );

                    // Save player data after updating unlock requirements
                    if (ctx.get().getSender() != null) {
                        // Saving comes after registration so the stored data already contains the
                        // new requirement. The echo that follows carries the same five values, so
                        // the sending client registers exactly what the server accepted, through
                        // the else branch below.
                        FamiliarSaveLoadHandler.savePlayerData(ctx.get().getSender());

                        // Sync back to the client that sent the packet
                        ModNetworking.INSTANCE.sendTo(
                                new FamiliarXpSyncPacket(
                                        message.playerUUID,
                                        message.familiarId,
                                        message.xpLevel,
                                        message.questId,
                                        message.isUnlockedByDefault
                                ),
                                ctx.get().getSender().f_8906_.m_6198_(),
                                NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                } else {
                    // This is running on the client, server sent the packet
                    FamiliarUnlockManager.getInstance().registerUnlockRequirements(
                            message.playerUUID,
                            message.familiarId,
                            message.questId,
                            message.xpLevel,
                            message.isUnlockedByDefault
                    );

                    // Rebuild the open server settings screen's XP buttons from the fresh data
                    Minecraft.m_91087_().execute(() -> {
                        // This check is queued again through execute, so it runs in a later client
                        // task after the registration above has finished.
                        if (Minecraft.m_91087_().f_91080_ instanceof FamiliarsServerSettingsMenu serverMenu) {
                            serverMenu.updateXpButtons();
                        }
                    });
                }
            } catch (Exception e) {
                // Log any exceptions to help with debugging
                e.printStackTrace();
            }
        });
        // The packet is marked handled right away; the queued work runs later on the main thread,
        // not before this line.
        ctx.get().setPacketHandled(true);
    }
}
