/*
 * Adds an 8-by-8 textured button to the player inventory screen, and pressing it opens a new
 * FamiliarsMenu. onScreenInit builds a new button each time an InventoryScreen initialises and
 * registers it with that screen. onRenderScreen runs after each draw of such a screen: it moves
 * the button to the screen's current origin plus the fixed offsets, then calls m_6305_ on it. The
 * static familiarButton is the only state the two handlers share, so only the most recently
 * created button is tracked.
 */
package net.eltario.familiarsmod.screen.familiarsmenu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "familiarsmod", value = Dist.CLIENT)
public class FamiliarsMenuButton {
    /**
     * Stays null until the first inventory init. The draw handler checks for null so it does
     * nothing before then.
     */
    private static Button familiarButton;
    /**
     * Both creation and repositioning add these offsets to getGuiLeft and getGuiTop, so the two
     * places always agree on where the button goes.
     */
    private static final int BUTTON_OFFSET_X = 66;
    private static final int BUTTON_OFFSET_Y = 9;
    private static final ResourceLocation FAMILIAR_BUTTON_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/familiar_button.png");
    private static final ResourceLocation FAMILIAR_BUTTON_HOVER = new ResourceLocation("familiarsmod", "textures/gui/familiar_button_hover.png");

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.InitScreenEvent.Post event) {
        if (event.getScreen() instanceof InventoryScreen screen) {

            // Removes the previous button before the replacement is added, so a screen that is
            // initialised again does not end up with two buttons.
            if (familiarButton != null) {
                event.removeListener(familiarButton);
            }

            familiarButton = createFamiliarButton(screen);

            event.addListener(familiarButton);
        }
    }

    @SubscribeEvent
    public static void onRenderScreen(ScreenEvent.DrawScreenEvent.Post event) {
        if (event.getScreen() instanceof InventoryScreen screen && familiarButton != null) {
            // The position is recomputed on every draw rather than trusting the coordinates from
            // creation, so the button follows any later change to the screen origin.
            updateButtonPosition(screen, familiarButton, BUTTON_OFFSET_X, BUTTON_OFFSET_Y);
            familiarButton.m_6305_(event.getPoseStack(), event.getMouseX(), event.getMouseY(), event.getPartialTicks());
        }
    }

    private static Button createFamiliarButton(InventoryScreen screen) {
        int buttonX = screen.getGuiLeft() + BUTTON_OFFSET_X;
        int buttonY = screen.getGuiTop() + BUTTON_OFFSET_Y;

        return new Button(
                buttonX,
                buttonY,
                8,
                8,
                TextComponent.f_131282_,
                btn -> Minecraft.m_91087_().m_91152_(new FamiliarsMenu())
        ) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                RenderSystem.m_157427_(GameRenderer::m_172817_);

                if (m_198029_()) {
                    RenderSystem.m_157456_(0, FAMILIAR_BUTTON_HOVER);
                } else {
                    RenderSystem.m_157456_(0, FAMILIAR_BUTTON_TEXTURE);
                }

                m_93133_(poseStack, f_93620_, f_93621_, 0.0F, 0.0F, f_93618_, f_93619_, 8, 8);
            }
        };
    }

    /**
     * For example, getGuiLeft 120 and getGuiTop 80 write 186 into f_93620_ and 89 into f_93621_. A
     * null button is left alone.
     */
    private static void updateButtonPosition(InventoryScreen screen, Button button, int offsetX, int offsetY) {
        if (button != null) {
            int buttonX = screen.getGuiLeft() + offsetX;
            int buttonY = screen.getGuiTop() + offsetY;
            button.f_93620_ = buttonX;
            button.f_93621_ = buttonY;
        }
    }
}
