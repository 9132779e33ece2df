/*
 * Applies an ActiveFamiliarSyncPacket on the client. When the Minecraft instance's player field is
 * set, it records the packet's familiar id through FamiliarEventHandler.setActiveFamiliar and, if
 * the open screen is a FamiliarsMenu, refreshes that menu's unequip button.
 */
package net.eltario.familiarsmod.familiars.handler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.network.server.sync.ActiveFamiliarSyncPacket;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

@Mod.EventBusSubscriber(modid = "familiarsmod", value = Dist.CLIENT)
public class ClientFamiliarSyncHandler {
    public static void onActiveFamiliarSync(ActiveFamiliarSyncPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // A null familiarId in the packet makes setActiveFamiliar remove the player's entry
            // from equippedFamiliarMap, so such a packet clears the equipped familiar locally.
            FamiliarEventHandler.setActiveFamiliar(mc.f_91074_, packet.familiarId);

            // Update unequip button state in FamiliarsMenu
            if (mc.f_91080_ instanceof FamiliarsMenu menu) {
                menu.updateUnequipButtonState();
            }
        }
    }
}
