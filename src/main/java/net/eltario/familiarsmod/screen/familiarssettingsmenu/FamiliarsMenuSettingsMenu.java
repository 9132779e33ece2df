/*
 * Shows a settings screen with one button, centred on the screen, that opens the server settings
 * screen, and a back button that returns to the screen passed to the constructor. ESC also returns
 * to that screen. Layout is worked out from the current screen size each time m_7856_ runs. The
 * back button takes its offsets, size, text and colour from FamiliarsServerMenuConfig. Each frame
 * draws a tiled obsidian background, then a centred 256-square window and the title, then the
 * widgets.
 */
package net.eltario.familiarsmod.screen.familiarssettingsmenu;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsServerMenuConfig;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuBackgroundLayer;
import net.eltario.familiarsmod.screen.familiarsmenuserversettings.FamiliarsServerSettingsMenu;

/**
 * Settings screen opened by the Familiars menu's gear button: leads into the server settings screen
 * and returns to the menu it came from (Back button or ESC).
 */
public class FamiliarsMenuSettingsMenu extends Screen {

    /**
     * Tiled across the full screen width and height each frame, behind the window.
     */
    private static final ResourceLocation BACKGROUND_TEXTURE = new ResourceLocation("minecraft", "textures/block/obsidian.png");

    private static final int WINDOW_SIZE = 256;
    private static final int SERVER_SETTINGS_BUTTON_WIDTH = 120;
    private static final int SERVER_SETTINGS_BUTTON_HEIGHT = 20;
    private static final String SERVER_SETTINGS_BUTTON_TEXT = "Server Settings";

    /**
     * Set once, and used by both the back button and ESC.
     */
    private final Screen parentScreen;
    private Button serverSettingsButton;
    private Button backButton;

    public FamiliarsMenuSettingsMenu(Screen parentScreen) {
        super(new TextComponent("Settings"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // These are recomputed on every m_7856_ call, so the buttons follow the current screen
        // size. On a 960x540 GUI the centre is (480, 270), and the server settings button spans x
        // 420 to 540 and y 260 to 280.
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        this.serverSettingsButton = new Button(centerX - SERVER_SETTINGS_BUTTON_WIDTH / 2,
                centerY - SERVER_SETTINGS_BUTTON_HEIGHT / 2,
                SERVER_SETTINGS_BUTTON_WIDTH, SERVER_SETTINGS_BUTTON_HEIGHT,
                new TextComponent(SERVER_SETTINGS_BUTTON_TEXT),
                button -> this.openServerSettings());

        // Same place as the server settings screen's Back button, so both line up
        int windowCenterX = centerX + FamiliarsServerMenuConfig.WINDOW_OFFSET_X;
        int windowCenterY = centerY + FamiliarsServerMenuConfig.WINDOW_OFFSET_Y;
        // Subtracting width/2 - BACK_BUTTON_OFFSET_X puts the button's centre BACK_BUTTON_OFFSET_X
        // to the right of the window centre. width/2 is rounded down first.
        this.backButton = new Button(windowCenterX - (FamiliarsServerMenuConfig.BACK_BUTTON_WIDTH / 2 - FamiliarsServerMenuConfig.BACK_BUTTON_OFFSET_X),
                windowCenterY + FamiliarsServerMenuConfig.BACK_BUTTON_OFFSET_Y,
                FamiliarsServerMenuConfig.BACK_BUTTON_WIDTH, FamiliarsServerMenuConfig.BACK_BUTTON_HEIGHT,
                new TextComponent(FamiliarsServerMenuConfig.BACK_BUTTON_TEXT),
                button -> this.returnToParentScreen()) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                super.m_6303_(poseStack, mouseX, mouseY, partialTicks);
                // Draws the text from m_6035_ a second time over what super drew, in
                // BACK_BUTTON_TEXT_COLOR. The null check skips this when there is no text.
                if (this.m_6035_() != null) {
                    m_93215_(poseStack, Minecraft.m_91087_().f_91062_, this.m_6035_(),
                            this.f_93620_ + this.f_93618_ / 2, this.f_93621_ + ( this.f_93619_ - 8 ) / 2, FamiliarsServerMenuConfig.BACK_BUTTON_TEXT_COLOR);
                }
            }
        };

        // Each m_7856_ call builds new buttons and overwrites both fields before passing them to
        // m_142416_.
        this.m_142416_(serverSettingsButton);
        this.m_142416_(backButton);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        // The order matters: background, then window, then title, and super last so the buttons
        // end up on top.
        FamiliarsMenuBackgroundLayer.renderTiledBackground(poseStack, f_96543_, f_96544_, BACKGROUND_TEXTURE);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        FamiliarsMenuBackgroundLayer.renderCenteredWindow(poseStack, centerX, centerY, WINDOW_SIZE, WINDOW_SIZE,
                FamiliarsMenu.FAMILIAR_WINDOW_BACKGROUND_TEXTURE);

        m_93215_(poseStack, f_96547_, f_96539_, centerX, centerY + FamiliarsServerMenuConfig.TITLE_OFFSET_Y, FamiliarsServerMenuConfig.TITLE_TEXT_COLOR);

        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
    }

    private void openServerSettings() {
        // This screen is handed over as the parent, not parentScreen.
        Minecraft.m_91087_().m_91152_(new FamiliarsServerSettingsMenu(this));
    }

    private void returnToParentScreen() {
        Minecraft.m_91087_().m_91152_(parentScreen);
    }

    @Override
    public boolean m_7043_() {
        // Minecraft.m_91104_ reads this, so the game is not reported as paused while this screen
        // is open.
        return false;
    }

    /**
     * ESC closes this screen: go back to the menu it came from instead of to the game.
     */
    @Override
    public void m_7379_() {
        // Uses the same path as the back button, so both exits end on the same screen.
        returnToParentScreen();
    }
}
