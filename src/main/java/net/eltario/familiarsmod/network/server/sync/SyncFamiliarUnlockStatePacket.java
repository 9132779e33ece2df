/*
 * Carries whether one familiar is unlocked for a given player, using a request-then-broadcast
 * flow. A client's request is applied on the server through FamiliarRegistryAPI only when the
 * sender matches the UUID and passes the level-2 permission check, and then a copy goes to each
 * player in the server's list. Unlocking calls unlockFamiliar, while locking flips the flag on
 * existing FamiliarData and does nothing if none exists. Clients apply the same change and refresh
 * an open FamiliarsMenu or FamiliarsServerSettingsMenu.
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
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenuserversettings.FamiliarsServerSettingsMenu;

public class SyncFamiliarUnlockStatePacket {
    private final UUID playerUUID;
    private final ResourceLocation familiarId;
    private final boolean isUnlocked;

    public SyncFamiliarUnlockStatePacket(UUID playerUUID, ResourceLocation familiarId, boolean isUnlocked) {
        this.playerUUID = playerUUID;
        this.familiarId = familiarId;
        this.isUnlocked = isUnlocked;
    }

    /**
     * Writes the UUID, the familiar id and the flag in the exact order decode reads them.
     */
    public static void encode(SyncFamiliarUnlockStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.playerUUID);
        buf.m_130085_(packet.familiarId);
        buf.writeBoolean(packet.isUnlocked);
    }

    public static SyncFamiliarUnlockStatePacket decode(FriendlyByteBuf buf) {
        return new SyncFamiliarUnlockStatePacket(
            buf.m_130259_(),
            buf.m_130281_(),
            buf.readBoolean()
        );
    }

    public static void handle(SyncFamiliarUnlockStatePacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_SERVER) {
                ServerPlayer player = ctx.get().getSender();
                // All three checks must pass; otherwise the request is ignored and nothing is
                // broadcast.
                if (player != null && player.m_142081_().equals(message.playerUUID) && FamiliarCheatsCommand.hasPermission(player.m_20203_(), 2)) {
                    // Update server-side unlock state
                    if (message.isUnlocked) {
                        FamiliarRegistryAPI.unlockFamiliar(message.playerUUID, message.familiarId);
                    } else {
                        // Locking has no dedicated call here: it flips the flag on the stored
                        // FamiliarData, and a null result means there is nothing to lock.
                        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getFamiliarData(message.playerUUID, message.familiarId);
                        if (data != null) {
                            data.setUnlocked(false);
                        }
                    }

                    // Broadcast update to all clients
                    for (ServerPlayer serverPlayer : player.m_20194_().m_6846_().m_11314_()) {
                        // Each player gets a new copy sent PLAY_TO_CLIENT, so the receiving side
                        // takes the handleClient branch.
                        ModNetworking.INSTANCE.sendTo(
                            new SyncFamiliarUnlockStatePacket(message.playerUUID, message.familiarId, message.isUnlocked),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            } else {
                handleClient(message);
            }
        });
        // The packet is marked handled immediately, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(SyncFamiliarUnlockStatePacket message) {
        // This repeats the server's unlock and lock logic so client state matches, without
        // re-running the sender and permission checks.
        try {
            // Update client-side state
            if (message.isUnlocked) {
                FamiliarRegistryAPI.unlockFamiliar(message.playerUUID, message.familiarId);
            } else {
                FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getFamiliarData(message.playerUUID, message.familiarId);
                if (data != null) {
                    data.setUnlocked(false);
                }
            }

            // Update UI if it's open
            Minecraft.m_91087_().execute(() -> {
                Screen screen = Minecraft.m_91087_().f_91080_;
                // For FamiliarsMenu, the list for the selected pack is recomputed, then the scroll
                // panel and the layout. The settings menu reapplies its filters and follows the
                // same sequence.
                if (screen instanceof FamiliarsMenu menu) {
                    menu.updateFamiliarListForSelectedPack();
                    menu.updateScrollPanel();
                    menu.updateLayout();
                } else if (screen instanceof FamiliarsServerSettingsMenu serverMenu) {
                    serverMenu.applyFilters();
                    serverMenu.updateScrollPanel();
                    serverMenu.updateLayout();
                }
            });
        } catch (Exception e) {
            // Failures are printed to stderr and swallowed, so an error while updating state or
            // scheduling the UI refresh stays inside this method.
            System.err.println("[CLIENT] Error updating familiar unlock state: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
