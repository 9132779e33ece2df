/*
 * Client-side tick listener that turns presses of the four mod key mappings into packets sent to
 * the server. Static flags remember each key's state from the previous tick. A packet goes out
 * only when the state read from the mapping differs from that flag, so holding a key sends once
 * rather than every tick. The hotkey and quick-swap keys act only on the change to down, while the
 * ultimate key reports both down and up. Ability packets also need an active familiar id from
 * FamiliarEventHandler, but quick-swap packets do not.
 */
package net.eltario.familiarsmod.keymapping;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.ability.HotkeyAbilityPacket;
import net.eltario.familiarsmod.network.server.ability.UltimateAbilityPacket;
import net.eltario.familiarsmod.network.server.general.QuickSwapCyclePacket;

@Mod.EventBusSubscriber(modid = "familiarsmod", value = Dist.CLIENT)
public class ClientKeyInputHandler {
    
    /**
     * Last observed state per key, starting false. They stay unchanged on ticks with no player, so
     * a key held before a player existed counts as a fresh press on the first tick that has one.
     */
    private static boolean ultimateKeyWasPressed = false;
    private static boolean hotkeyWasPressed = false;
    private static boolean quickSwapNextWasPressed = false;
    private static boolean quickSwapPrevWasPressed = false;
    
    @SubscribeEvent
    public static void onClientTickEvent(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the keys are polled once per client tick instead of
        // once per phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        
        try {
            Minecraft mc = Minecraft.m_91087_();
            Player player = mc.f_91074_;
            
            if (player == null) {
                return;
            }
            
            // Handle hotkey ability (activation on key down)
            boolean isHotkeyDown = ModKeyMappings.HOTKEY_ABILITY_KEY.m_90857_();
            // Example: key down for three ticks and then released gives false to true (one packet
            // sent), true to true twice (nothing), then true to false (flag cleared, no packet).
            if (isHotkeyDown != hotkeyWasPressed) {
                if (isHotkeyDown) {
                    handleHotkeyAbility(player);
                }
                // The flag is updated after the handler call, so if the handler throws, the flag
                // keeps its old value and the next tick sees the same change and tries again.
                hotkeyWasPressed = isHotkeyDown;
            }
            
            // Handle ultimate ability, sending both key press and release
            boolean isUltimateKeyDown = ModKeyMappings.ULTIMATE_ABILITY_KEY.m_90857_();
            if (isUltimateKeyDown != ultimateKeyWasPressed) {
                // Sends the new state on both edges, so the server receives one packet with true
                // on press and one with false on release.
                handleUltimateAbility(player, isUltimateKeyDown);
                ultimateKeyWasPressed = isUltimateKeyDown;
            }
            
            // Handle quick swap next (instant activation on key down)
            boolean isQuickSwapNextDown = ModKeyMappings.QUICKSWAP_NEXT_KEY.m_90857_();
            if (isQuickSwapNextDown != quickSwapNextWasPressed) {
                if (isQuickSwapNextDown) {
                    handleQuickSwap(player, true);
                }
                quickSwapNextWasPressed = isQuickSwapNextDown;
            }
            
            // Handle quick swap prev (instant activation on key down)
            boolean isQuickSwapPrevDown = ModKeyMappings.QUICKSWAP_PREV_KEY.m_90857_();
            if (isQuickSwapPrevDown != quickSwapPrevWasPressed) {
                if (isQuickSwapPrevDown) {
                    handleQuickSwap(player, false);
                }
                quickSwapPrevWasPressed = isQuickSwapPrevDown;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void handleHotkeyAbility(Player player) {
        // Nothing is sent when no familiar is active or its id is null, and the flag is still
        // updated, so the press is not retried.
        if (FamiliarEventHandler.hasActiveFamiliar(player)) {
            ResourceLocation familiarId = FamiliarEventHandler.getActiveFamiliarId(player);
            if (familiarId != null) {
                // Send hotkey ability packet to the server
                ModNetworking.INSTANCE.sendToServer(
                    new HotkeyAbilityPacket(familiarId)
                    );
            }
        }
    }
    
    private static void handleUltimateAbility(Player player, boolean isKeyPressed) {
        if (FamiliarEventHandler.hasActiveFamiliar(player)) {
            ResourceLocation familiarId = FamiliarEventHandler.getActiveFamiliarId(player);
            if (familiarId != null) {
                // Create and send the special packet with key state
                ModNetworking.INSTANCE.sendToServer(new UltimateAbilityPacket(familiarId, isKeyPressed));
            }
        }
    }
    
    private static void handleQuickSwap(Player player, boolean next) {
        // When player.m_5833_() is true, the swap request is dropped on the client.
        if (player.m_5833_()) {
            return;
        }
        ModNetworking.INSTANCE.sendToServer(new QuickSwapCyclePacket(next));
    }
}
