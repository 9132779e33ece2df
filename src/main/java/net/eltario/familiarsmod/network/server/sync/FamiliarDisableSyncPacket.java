/*
 * Switches a familiar between disabled and enabled for the whole server and mirrors that state on
 * every client. The server accepts a request only from a sender that passes the level-2 permission
 * check and gives a non-null familiar id. It then updates FamiliarRegistryAPI, saves the
 * server-level disabled list and broadcasts the same packet to every connected player. Each client
 * applies the flag in its own FamiliarRegistryAPI and, if the familiars menu is open, rebuilds its
 * list, scroll panel and layout.
 */
package net.eltario.familiarsmod.network.server.sync;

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
import net.eltario.familiarsmod.familiars.data.FamiliarSaveLoadHandler;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

public class FamiliarDisableSyncPacket {

    private final ResourceLocation familiarId;
    private final boolean disable;    // true = disable, false = enable

    public FamiliarDisableSyncPacket(ResourceLocation familiarId, boolean disable) {
        this.familiarId = familiarId;
        this.disable = disable;
    }

    public static void encode(FamiliarDisableSyncPacket msg, FriendlyByteBuf buf) {
        // A null id may still be sent, so a presence flag goes first. The server ignores such a
        // packet, while the client skips the registry update but still refreshes an open menu.
        if (msg.familiarId == null) {
            buf.writeBoolean(false);
        } else {
            buf.writeBoolean(true);
            buf.m_130085_(msg.familiarId);
        }
        buf.writeBoolean(msg.disable);
    }

    public static FamiliarDisableSyncPacket decode(FriendlyByteBuf buf) {
        boolean hasFamiliarId = buf.readBoolean();
        // The id is read only when encode's flag was true, which keeps the buffer aligned for the
        // disable flag that follows.
        ResourceLocation familiarId = hasFamiliarId ? buf.m_130281_() : null;
        boolean disable = buf.readBoolean();
        return new FamiliarDisableSyncPacket(familiarId, disable);
    }

    public static void handle(FamiliarDisableSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Server side processing
            if (ctx.get().getDirection().getReceptionSide().isServer()) {
                ServerPlayer serverPlayer = ctx.get().getSender();

                if (serverPlayer != null && msg.familiarId != null && FamiliarCheatsCommand.hasPermission(serverPlayer.m_20203_(), 2)) {

                    // Update centralized API state
                    FamiliarRegistryAPI.setDisabledFamiliar(msg.familiarId, msg.disable);

                    // If enabling, remove from the globally disabled set, if present
                    if (!msg.disable) {
                        // Enabling also removes the id from the raw global disabled set, in
                        // addition to the setDisabledFamiliar call above. Disabling does not touch
                        // that set here.
                        FamiliarRegistryAPI.getGlobalDisabledFamiliarsRaw().remove(msg.familiarId);
                    }

                    // Persist globally to server-level data
                    FamiliarSaveLoadHandler.saveServerDisabledFamiliars(serverPlayer.m_183503_());

                    // Sync to all connected clients so they see the update
                    for (ServerPlayer player : serverPlayer.m_20194_().m_6846_().m_11314_()) {
                        // Every player on the list gets a new packet with the same id and flag,
                        // the sender included.
                        ModNetworking.INSTANCE.sendTo(
                                new FamiliarDisableSyncPacket(msg.familiarId, msg.disable),
                                player.f_8906_.m_6198_(),
                                NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            } else {
                // Client side handler to sync the global disabled state
                handleClient(msg);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(FamiliarDisableSyncPacket msg) {
        // Nothing happens before a local player exists.
        if (Minecraft.m_91087_().f_91074_ != null) {
            // Update client-side disabled state
            if (msg.familiarId != null) {
                FamiliarRegistryAPI.setDisabledFamiliar(msg.familiarId, msg.disable);
            }

            // Update GUI if open
            Minecraft.m_91087_().execute(() -> {
                // Minecraft.execute hands this refresh to the client thread. Any screen other than
                // the familiars menu is left alone.
                Screen screen = Minecraft.m_91087_().f_91080_;
                if (screen instanceof FamiliarsMenu menu) {
                    menu.updateFamiliarListForSelectedPack();
                    menu.updateScrollPanel();
                    menu.updateLayout();
                }
            });
        }
    }
}
