package net.eltario.familiarsmod.screen.familiarsmenu.helpers;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Handles tiled background rendering for different screen sections
 */
public class FamiliarsMenuBackgroundLayer {
    
    /**
     * Renders panels for the entire screen
     * 
     * @param poseStack The PoseStack for rendering
     * @param screenWidth The width of the screen
     * @param screenHeight The height of the screen
     * @param tileTexture The texture resource location
     */
    public static void renderTiledBackground(PoseStack poseStack, int screenWidth, int screenHeight, ResourceLocation tileTexture) {
        // tileTexture reaches the draw calls only through these two setup calls, so they must stay
        // ahead of the loop.
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, tileTexture);
        
        // Texture dimensions
        int textureSize = 16;
        
        // Render entire screen with panels
        for (int x = 0; x < screenWidth; x += textureSize) {
            // Tiles step by 16 from 0, so a size not divisible by 16 overdraws the far edge. A
            // width of 100 puts the last column at 96, reaching 112. Zero or negative sizes draw
            // nothing.
            for (int y = 0; y < screenHeight; y += textureSize) {
                GuiComponent.m_93133_(poseStack, x, y, 0.0f, 0.0f, textureSize, textureSize, textureSize, textureSize);
            }
        }
    }
    
    /**
     * Renders a window background centered at the given coordinates
     * 
     * @param poseStack PoseStack for rendering
     * @param x Center X coordinate
     * @param y Center Y coordinate
     * @param width Width of the window
     * @param height Height of the window
     * @param windowTexture Texture resource location
     */
    public static void renderWindowBackground(PoseStack poseStack, int x, int y, int width, int height, ResourceLocation windowTexture) {
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, windowTexture);
        
        // Window panel dimensions (adjust as needed based on your texture)
        int panelSize = 256;
        
        // x and y are the centre. Integer halving puts an odd remainder on the right, so a width
        // of 405 starts at x - 202. The sheet size stays 256 whatever the texture.
        GuiComponent.m_93133_(poseStack, x - width/2, y - height/2, 0.0f, 0.0f, width, height, panelSize, panelSize);
    }
    
    /**
     * Renders a window background with custom dimensions (for rectangular windows)
     * 
     * @param poseStack The PoseStack for rendering
     * @param centerX The center X coordinate
     * @param centerY The center Y coordinate
     * @param width The width of the window
     * @param height The height of the window
     * @param backgroundTexture The texture resource location
     */
    public static void renderCenteredWindow(PoseStack poseStack, int centerX, int centerY, int width, int height, ResourceLocation backgroundTexture) {
        // Same placement as renderWindowBackground; keep the two in step.
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, backgroundTexture);
        
        // Window panel dimensions (adjust as needed based on your texture)
        int panelSize = 256;
        
        // Draw the window centered at the given coordinates
        GuiComponent.m_93133_(poseStack, 
            centerX - width/2, 
            centerY - height/2, 
            0.0f, 0.0f, 
            width, height, 
            panelSize, panelSize);
    }
}
