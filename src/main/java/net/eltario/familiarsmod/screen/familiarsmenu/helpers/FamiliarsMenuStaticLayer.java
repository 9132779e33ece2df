package net.eltario.familiarsmod.screen.familiarsmenu.helpers;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenuConfig;

/**
 * Static interface elements for the FamiliarsMenuScreen
 * Contains the title, level display, and XP bar components
 */
public class FamiliarsMenuStaticLayer {
    private final Minecraft minecraft;
    private final Font font;
    
    // UI element content and styling
    private Component titleText;
    private int titleColor;
    
    // Position and scale parameters
    private int anchorX;
    private int anchorY;
    private float scale;
    
    /**
     * Creates a new static layer
     * 
     * @param minecraft The Minecraft instance to work with
     */
    public FamiliarsMenuStaticLayer(Minecraft minecraft) {
        // titleText stays null and scale stays 0 until set. Only createDefault fills them, and
        // render then skips the title.
        this.minecraft = minecraft;
        this.font = minecraft.f_91062_;
    }
    
    /**
     * Creates a static layer with default styling and positioning based on screen center
     * 
     * @param minecraft The Minecraft instance
     * @param screenWidth The screen width
     * @param screenHeight The screen height
     * @return A configured static layer
     */
    public static FamiliarsMenuStaticLayer createDefault(Minecraft minecraft, int screenWidth, int screenHeight) {
        FamiliarsMenuStaticLayer layer = new FamiliarsMenuStaticLayer(minecraft);
        
        // Window reference coordinates
        final int selectionWindowX = screenWidth / 2 - 202; // 405 width / 2
        final int selectionWindowY = screenHeight / 2 - 4;  // Approx 8 height / 2
        
        // Title positioning
        layer.titleText = new TranslatableComponent("screen.familiarsmod.familiars.menu_title");
        layer.titleColor = 0xFFFFFF; // white title
        // For a 480×270 screen, selectionWindowX is 38 and selectionWindowY is 131, so the title
        // anchors at (0, 16).
        layer.anchorX = selectionWindowX - 38;
        layer.anchorY = selectionWindowY - 115;
        layer.scale = 1.0f;
        
        return layer;
    }
    
    /**
     * Renders all static UI elements to the screen
     */
    public void render(PoseStack poseStack, int centerX, int centerY) {
        // Each m_85836_ in this class is paired with an m_85849_ in the same method. Early returns
        // must stay before the first of them, as in renderTitle.
        poseStack.m_85836_();
        poseStack.m_85837_(0, 0, 500); // Higher Z value to ensure visibility over dynamic elements
        
        renderTitle(poseStack);
        renderXpBar(poseStack, centerX, centerY);
        
        poseStack.m_85849_();
    }
    
    /**
     * Renders the title text at the top of the screen
     */
    private void renderTitle(PoseStack poseStack) {
        if (titleText == null) return;
        
        poseStack.m_85836_();
        poseStack.m_85837_(anchorX, anchorY, 0);
        poseStack.m_85841_(scale, scale, scale);
        
        font.m_92763_(poseStack, titleText, 0, 0, titleColor);
        
        poseStack.m_85849_();
    }
    
    /**
     * Renders the player's XP level and progress bar
     */
    private void renderXpBar(PoseStack poseStack, int centerX, int centerY) {
        // Get XP data
        int currentLevel = minecraft.f_91074_.f_36078_;
        // Reads minecraft.f_91074_ without a null check, so this layer must only render while it
        // is set.
        float progress = minecraft.f_91074_.f_36080_;
        int barWidth = FamiliarsMenuConfig.XP_BAR_WIDTH;
        // Truncates: a width of 182 at progress 0.5 gives 91, and at progress 0 none of the filled
        // strip shows.
        int scaledBarWidth = (int)(barWidth * progress); // Scale by XP progress (0-1)
        
        // Calculate position based on center coordinates
        // Adjusted to account for scale factor in width
        int xpBarX = centerX + FamiliarsMenuConfig.XP_BAR_OFFSET_X - (int)(barWidth * FamiliarsMenuConfig.XP_BAR_SCALE) / 2;
        // xpBarX subtracts half the scaled width, so the bar centres on centerX + XP_BAR_OFFSET_X.
        // A width of 182 at scale 0.5 subtracts 45.
        int xpBarY = centerY + FamiliarsMenuConfig.XP_BAR_OFFSET_Y;
        
        // Apply scaling
        poseStack.m_85836_();
        poseStack.m_85837_(xpBarX, xpBarY, 0);
        poseStack.m_85841_(FamiliarsMenuConfig.XP_BAR_SCALE, FamiliarsMenuConfig.XP_BAR_SCALE, FamiliarsMenuConfig.XP_BAR_SCALE);
        
        // Render XP bar background
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        // The empty strip (v 64) is drawn before the filled one (v 69) at the same origin, so the
        // filled part lies over it.
        RenderSystem.m_157456_(0, new ResourceLocation("minecraft", "textures/gui/icons.png"));
        
        // Draw empty XP bar
        GuiComponent.m_93133_(poseStack, 0, 0, 0.0f, 64.0f, barWidth, 5, 256, 256);
        
        // Draw filled portion of XP bar based on actual progress
        GuiComponent.m_93133_(poseStack, 0, 0, 0.0f, 69.0f, scaledBarWidth, 5, 256, 256);
        
        // Draw level text centered below the bar
        String levelText = String.valueOf(currentLevel);
        // Coordinates here are in the bar's scaled space, so the level text moves and shrinks with
        // XP_BAR_SCALE. A y of 8 clears the 5-pixel bar.
        GuiComponent.m_93208_(poseStack, font, levelText, (barWidth / 2) - 9, 8, FamiliarsMenuConfig.XP_BAR_NUMBER_COLOR);
        
        poseStack.m_85849_();
    }
    
    /**
     * Updates the scale of the static elements
     * 
     * @param scale The new scale factor
     */
    public void setScale(float scale) {
        // Affects only the title; the XP bar uses XP_BAR_SCALE.
        this.scale = scale;
    }
}
