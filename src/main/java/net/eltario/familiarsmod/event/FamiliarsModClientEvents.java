/*
 * Draws the quick-swap HUD overlay on the client after Forge finishes rendering the game overlay,
 * passing along the event's matrix stack and two values read from the event's window.
 */
package net.eltario.familiarsmod.event;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.screen.quickswapoverlay.QuickSwapHudOverlay;

@Mod.EventBusSubscriber(modid = "familiarsmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class FamiliarsModClientEvents {
    @SubscribeEvent
    public static void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // The Post event fires once for each overlay element type, so filtering to ALL draws the
        // overlay once per frame instead of once per element.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) return;
        QuickSwapHudOverlay.render(event.getMatrixStack(),
                event.getWindow().m_85445_(),
                event.getWindow().m_85446_());
    }
}
