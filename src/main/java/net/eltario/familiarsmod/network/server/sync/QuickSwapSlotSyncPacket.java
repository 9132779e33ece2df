/*
 * Sends a player's quick swap slot list to the client. There the slots in QuickSwapManager are
 * cleared and refilled from the list, and an open FamiliarsMenu rebuilds its buttons. Empty slots
 * travel as null entries.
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

public class QuickSwapSlotSyncPacket {
    private final UUID playerId;
    private final List<ResourceLocation> familiars;
    
    public QuickSwapSlotSyncPacket(UUID playerId, List<ResourceLocation> familiars) {
        this.playerId = playerId;
        // The list is copied, so later changes to the caller's list don't alter this packet.
        this.familiars = new ArrayList<>(familiars);
    }
    
    public static void encode(QuickSwapSlotSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130130_(msg.familiars.size());
        
        for (ResourceLocation fam : msg.familiars) {
            // A presence flag comes before each slot so null entries survive. For example, [a,
            // null] is written as true, a, false and decodes back to [a, null], with the empty
            // slot kept in place.
            buf.writeBoolean(fam != null);
            if (fam != null) {
                buf.m_130085_(fam);
            }
        }
    }
    
    public static QuickSwapSlotSyncPacket decode(FriendlyByteBuf buf) {
        UUID pid = buf.m_130259_();
        int size = buf.m_130242_();
        
        List<ResourceLocation> fams = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            boolean hasFamiliar = buf.readBoolean();
            if (hasFamiliar) {
                fams.add(buf.m_130281_());
            } else {
                fams.add(null);
            }
        }
        
        return new QuickSwapSlotSyncPacket(pid, fams);
    }
    
    public static void handle(QuickSwapSlotSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This code runs on the client
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // Update the client-side QuickSwapManager
                QuickSwapManager clientManager = QuickSwapManager.getInstance();
                // Clearing first means that slots the list does not cover end up empty instead of
                // keeping old values.
                clientManager.clearAllQuickSwapSlots(msg.playerId);
                
                // Set all quick swap slots from the server
                for (int i = 0; i < msg.familiars.size() && i < 3; i++) {
                    clientManager.setQuickSwapFamiliar(msg.playerId, i, msg.familiars.get(i));
                }
                
                // Update the UI if it's open
                Screen currentScreen = Minecraft.m_91087_().f_91080_;
                if (currentScreen instanceof FamiliarsMenu menu) {
                    // Rebuild quick swap buttons to reflect the new data
                    menu.familiarScrollPanel.createButtons();
                    menu.updateLayout();
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
