package net.eltario.familiarsmod.network.server.sync;

import java.util.HashMap;
import java.util.Map;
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
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenuserversettings.FamiliarsServerSettingsMenu;

/**
 * One slot's ability assignment for one familiar. A null or empty ability means the slot is
 * cleared. No player id is carried, so the change goes to the shared table.
 */
public class SyncFamiliarAbilitySettingsPacket {
    private final ResourceLocation familiarId;
    private final String slot;
    private final String abilityId;

    public SyncFamiliarAbilitySettingsPacket(ResourceLocation familiarId, String slot, String abilityId) {
        this.familiarId = familiarId;
        this.slot = slot;
        this.abilityId = abilityId;
    }

    public static void encode(SyncFamiliarAbilitySettingsPacket packet, FriendlyByteBuf buf) {
        buf.m_130085_(packet.familiarId);
        buf.m_130070_(packet.slot);
        // Null is written as an empty string, and decode turns the empty string back into null, so
        // "no ability" survives the round trip.
        buf.m_130070_(packet.abilityId != null ? packet.abilityId : "");
    }

    public static SyncFamiliarAbilitySettingsPacket decode(FriendlyByteBuf buf) {
        ResourceLocation familiarId = buf.m_130281_();
        String slot = buf.m_130277_();
        String abilityId = buf.m_130277_();
        
        // Handle empty string as null for ability removal
        if (abilityId.isEmpty()) {
            abilityId = null;
        }
        
        return new SyncFamiliarAbilitySettingsPacket(
            familiarId,
            slot,
            abilityId
        );
    }

    public static void handle(SyncFamiliarAbilitySettingsPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_SERVER) {
                ServerPlayer player = ctx.get().getSender();
                // The only gate is the sender's level 2 permission. Unlike the unlock packets,
                // there is no player id to match.
                if (player != null && FamiliarCheatsCommand.hasPermission(player.m_20203_(), 2)) {
                    AbilityActionManager manager = AbilityActionManager.getInstance();
                    // The returned map is edited and then passed back through
                    // updateFamiliarAbilities, so the change is applied through the setter either
                    // way.
                    Map<ResourceLocation, Map<String, String>> allAbilities = manager.getAllFamiliarAbilities();
                    
                    // Update ability
                    Map<String, String> abilityMap = allAbilities.computeIfAbsent(message.familiarId, k -> new HashMap<>());
                    // Decode already maps empty to null. The empty check covers packets built in
                    // code with an empty string.
                    if (message.abilityId != null && !message.abilityId.isEmpty()) {
                        abilityMap.put(message.slot, message.abilityId);
                    } else {
                        abilityMap.remove(message.slot);
                    }
                    
                    // Apply changes
                    manager.updateFamiliarAbilities(allAbilities);
                    
                    // Broadcast to all clients
                    for (ServerPlayer serverPlayer : player.m_20194_().m_6846_().m_11314_()) {
                        // The broadcast reuses the possibly null abilityId, so a removal is sent
                        // on as an empty string.
                        ModNetworking.INSTANCE.sendTo(
                            new SyncFamiliarAbilitySettingsPacket(message.familiarId, message.slot, message.abilityId),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            } else {
                handleClient(message);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(SyncFamiliarAbilitySettingsPacket message) {
        try {
            AbilityActionManager manager = AbilityActionManager.getInstance();
            Map<ResourceLocation, Map<String, String>> allAbilities = manager.getAllFamiliarAbilities();
            
            // Update ability
            Map<String, String> abilityMap = allAbilities.computeIfAbsent(message.familiarId, k -> new HashMap<>());
            // Same edit as the server branch, so after the echo every client ends with the
            // server's table.
            if (message.abilityId != null && !message.abilityId.isEmpty()) {
                abilityMap.put(message.slot, message.abilityId);
            } else {
                abilityMap.remove(message.slot);
            }
            
            // Update client data
            manager.updateFamiliarAbilities(allAbilities);
            
            // Update UI
            Minecraft.m_91087_().execute(() -> {
                Screen screen = Minecraft.m_91087_().f_91080_;
                if (screen instanceof FamiliarsMenu menu) {
                    menu.updateLayout();
                } else if (screen instanceof FamiliarsServerSettingsMenu serverMenu) {
                    // Only the layout is refreshed here. XP buttons are not touched, unlike in the
                    // slot-state packet.
                    serverMenu.updateLayout();
                }
            });
        } catch (Exception e) {
            // Errors are logged and swallowed, so an exception never leaves the queued task.
            System.err.println("[CLIENT] Error updating ability settings: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
