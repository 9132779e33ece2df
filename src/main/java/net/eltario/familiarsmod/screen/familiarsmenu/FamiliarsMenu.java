/*
 * Client-side screen where a player browses familiars, previews the selected one, summons or
 * unequips it, spends XP to unlock familiars and their three ability slots, and adjusts HUD,
 * sound, render and grid options. m_7856_ builds the scroll panel and the fixed buttons, then
 * updateLayout runs m_169413_ and rebuilds every widget from the current selection; many actions
 * end by calling updateLayout again. State that must outlive one instance, such as the last
 * selection, sort, pack filter and scroll offset, lives in static fields, because clicking a
 * familiar square replaces the screen with a new FamiliarsMenu. Changes the server must know about
 * go out as packets through ModNetworking, often with an immediate local update so the UI shows
 * them at once.
 */
package net.eltario.familiarsmod.screen.familiarsmenu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.familiars.util.enums.OverlayPosition;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.ability.UnlockAbilitySlotPacket;
import net.eltario.familiarsmod.network.server.general.FamiliarSelectPacket;
import net.eltario.familiarsmod.network.server.general.FamiliarSkinChangePacket;
import net.eltario.familiarsmod.network.server.general.FamiliarUnequipPacket;
import net.eltario.familiarsmod.network.server.general.QuickSwapSetSlotPacket;
import net.eltario.familiarsmod.network.server.general.ServerFamiliarConfig;
import net.eltario.familiarsmod.network.server.general.SoundTogglePacket;
import net.eltario.familiarsmod.network.server.save.SavePlayerDataPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarUnlockSyncPacket;
import net.eltario.familiarsmod.screen.cooldownbaroverlay.CooldownBarRenderer;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuBackgroundLayer;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuInitializationSetup;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuRenderMethods;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuStaticLayer;
import net.eltario.familiarsmod.screen.familiarssettingsmenu.FamiliarsMenuSettingsMenu;
import net.eltario.familiarsmod.screen.progressoverlay.QuestProgressOverlay;
import net.eltario.familiarsmod.screen.quickswapoverlay.QuickSwapHudOverlay;

/**
 * Holds per-instance selection and button references next to static fields that carry choices into
 * the next instance; the inner widget classes read and write selectedFamiliar directly.
 */
public class FamiliarsMenu extends Screen {
    /**
     * Draws the model and the locked or unlocked panels; built once per instance and bound to the
     * player captured in the constructor.
     */
    private final FamiliarsMenuRenderMethods renderMethods;
    private static final ResourceLocation BACKGROUND_TEXTURE = new ResourceLocation("minecraft", "textures/block/obsidian.png");
    private static final ResourceLocation FAMILIARS_SELECT_WINDOW_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/scrollable_window_ui.png");
    public static final ResourceLocation UNLOCK_UI_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/unlock_ui.png");
    public static final ResourceLocation FAMILIAR_WINDOW_BACKGROUND_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/familiar_window_background.png");
    private static final ResourceLocation FAMILIAR_WINDOW_FOREGROUND_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/familiar_window_foreground.png");

    /**
     * Familiar shown in the centre; it is null when the filtered list is empty, and several
     * methods return early or draw a notice in that case.
     */
    private ResourceLocation selectedFamiliar;
    /**
     * Static copy of the selection, used to restore it in a new instance; updateLayout, the
     * familiar squares and updateFamiliarListForSelectedPack keep it in step.
     */
    private static ResourceLocation lastSelectedFamiliar = null;
    private FamiliarsMenuStaticLayer staticLayer;
    private List<ResourceLocation> familiarList;
    private final Player player;
    /**
     * Filter mode: "A" keeps every familiar, "O" only unlocked ones and "X" only locked ones, as
     * applied in updateFamiliarListForSelectedPack; cycleSortState steps A to O to X and back.
     */
    private String sortState = "A";
    /**
     * Either "ALL" or a pack name as returned by getPackName; compared by equality when filtering.
     */
    private String selectedPack = "ALL";
    /**
     * These static copies let sort and pack survive the screen being replaced after each familiar
     * click; m_7856_ copies them back into the instance fields.
     */
    private static String lastSortState = "A";
    private static String lastSelectedPack = "ALL";
    private static List<ResourceLocation> lastSortedFamiliarList = new ArrayList<>();
    public FamiliarScrollPanel familiarScrollPanel;
    /**
     * Written on every wheel or drag scroll and set to 0 when the sort or grid preset changes, so
     * a changed list starts at the top.
     */
    private static int lastScrollOffset = 0;
    /**
     * Static, so the chosen render style carries into later instances; the render methods receive
     * its inverse through updateFamiliarRenderMode.
     */
    public static boolean useGeckoLibRender = true;
    private static final boolean familiarSoundsEnabled = true;
    /**
     * Shared across instances; each HUD button press moves it to the next OverlayPosition
     * constant, wrapping after the last.
     */
    private static OverlayPosition currentOverlayPosition = OverlayPosition.DEFAULT;
    /**
     * One of "DEFAULT", "MEDIUM" or "SMALL"; mirrors the static grid sizes written into
     * FamiliarScrollPanel.
     */
    private static String currentGridPreset = "DEFAULT";
    private Button confirmButton;
    private Button familiarXpButton;
    private Button slot1XpButton;
    private Button slot2XpButton;
    private Button slot3XpButton;
    private Button skinButton;
    private Button hudPositionButton;
    private Button soundToggleButton;
    private Button unequipButton;
    private Button renderToggleButton;
    private Button settingsButton;
    private Button gridPresetsButton;

    /**
     * The player is read once here and kept for the instance's lifetime; the render helper is
     * bound to the same player.
     */
    public FamiliarsMenu() {
        super(new TextComponent(""));
        this.player = Minecraft.m_91087_().f_91074_;
        this.renderMethods = new FamiliarsMenuRenderMethods(player);
    }

    public FamiliarsMenuRenderMethods getRenderMethods() {
        return renderMethods;
    }

    /**
     * Builds the screen in a fixed order: the familiar list is repopulated, the selection is
     * restored or chosen, quests for it are refreshed, and the scroll panel is created before the
     * buttons so the saved offset is clamped against the new list. It ends with updateLayout,
     * which runs m_169413_ and re-adds widgets, so anything added here must also be re-added
     * there.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Called before populateFamiliarList; the same clear is repeated in resetStaticDefaults
        // and in m_7379_.
        FamiliarsMenuInitializationSetup.clearCachedFamiliarList();

        staticLayer = FamiliarsMenuStaticLayer.createDefault(Minecraft.m_91087_(), f_96543_, f_96544_);
        this.familiarList = FamiliarsMenuInitializationSetup.populateFamiliarList();
        lastSortedFamiliarList = new ArrayList<>(familiarList);

        // The remembered selection is reused only if it is still in the new list; otherwise
        // initializeSelectedFamiliar picks one from the player's UUID and the list, and the null
        // check below covers the case where none results.
        if (lastSelectedFamiliar != null && familiarList.contains(lastSelectedFamiliar)) {
            this.selectedFamiliar = lastSelectedFamiliar;
        } else {
            this.selectedFamiliar = FamiliarsMenuInitializationSetup.initializeSelectedFamiliar(player.m_142081_(), familiarList);
        }

        if (selectedFamiliar != null) {
            renderMethods.refreshAllQuestsForFamiliar(selectedFamiliar);
        }

        // Panel is 138 by 200, centred and then shifted 200 left and 6 down; updateScrollPanel
        // repeats these numbers, so both places must change together.
        int scrollPanelWidth = 138;
        int scrollPanelHeight = 200;
        int offsetX = -200;
        int offsetY = 6;
        this.familiarScrollPanel = new FamiliarScrollPanel(scrollPanelWidth, scrollPanelHeight, offsetX, offsetY, familiarList);
        // setScrollOffset clamps the saved offset to this list's range, so an offset saved with a
        // longer list cannot scroll past the end.
        this.familiarScrollPanel.setScrollOffset(lastScrollOffset);

        // Restored after the panel is built; the list itself comes from populateFamiliarList, not
        // from re-running the pack and sort filter.
        this.sortState = lastSortState;
        this.selectedPack = lastSelectedPack;

        // Summon button sits 23 left of centre and 93 below it; its enabled flag and coloured
        // label are set later by updateConfirmButtonState.
        int confirmButtonX = f_96543_ / 2 - 23;
        int confirmButtonY = f_96544_ / 2 + 93;
        confirmButton = new Button(confirmButtonX, confirmButtonY, 52, 20,
                new TextComponent("Summon"), button -> confirmSelection());

        int unequipButtonWidth = FamiliarsMenuConfig.UNEQUIPBUTTON_SIZE;
        int unequipButtonHeight = FamiliarsMenuConfig.UNEQUIPBUTTON_SIZE;
        int unequipButtonX = (f_96543_ - unequipButtonWidth) / 2 + FamiliarsMenuConfig.UNEQUIP_BUTTON_X_OFFSET;
        int unequipButtonY = (f_96544_ - unequipButtonHeight) / 2 + FamiliarsMenuConfig.UNEQUIP_BUTTON_Y_OFFSET;

        // Its look follows f_93623_: updateUnequipButtonState sets it from whether an active
        // familiar id exists and unequipFamiliar clears it, so the texture, the X colour and the
        // tooltip text switch together.
        unequipButton = new Button(unequipButtonX, unequipButtonY, unequipButtonWidth, unequipButtonHeight, TextComponent.f_131282_, button -> unequipFamiliar()) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                ResourceLocation texture = this.f_93623_ ?
                        new ResourceLocation("familiarsmod", "textures/gui/xp_button.png") :
                        new ResourceLocation("familiarsmod", "textures/gui/xp_button_off.png");

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_,
                        this.f_93618_, this.f_93619_);

                int textColor = this.f_93623_ ? 0xFF0000 : 0xAAAAAA;
                m_93208_(poseStack, Minecraft.m_91087_().f_91062_, "X",
                        this.f_93620_ + this.f_93618_/2,
                        this.f_93621_ + (this.f_93619_ - 8)/2,
                        textColor);

                // Hover draws a translucent white overlay, then the tooltip is pushed 200 forward
                // on z inside a push and pop so it layers over neighbouring widgets.
                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_,
                            this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_,
                            0x80FFFFFF);
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, 200);
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent("§f" + (this.f_93623_ ? "Unequip Familiar" : "No Familiar Equipped")),
                            mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                // Every custom button in this screen overrides m_7435_ the same way, playing
                // SoundEvents.f_12490_ at pitch 1.0.
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0f));
            }
        };

        int hudButtonX = (f_96543_ / 2 - 37) + FamiliarsMenuConfig.HUD_BUTTON_X_OFFSET;
        int hudButtonY = (f_96544_ / 2 - 10) + FamiliarsMenuConfig.HUD_BUTTON_Y_OFFSET;

        hudPositionButton = new Button(
                hudButtonX,
                hudButtonY,
                FamiliarsMenuConfig.HUD_BUTTON_WIDTH, FamiliarsMenuConfig.HUD_BUTTON_HEIGHT,
                new TextComponent(currentOverlayPosition.name()),
                button -> {
                    // Moves to the next OverlayPosition and wraps; the switch in createHudButton
                    // shows six constants, so ordinal 5 becomes (5 + 1) % 6 = 0.
                    currentOverlayPosition = OverlayPosition.values()[
                            (currentOverlayPosition.ordinal() + 1) % OverlayPosition.values().length
                            ];

                    button.m_93666_(new TextComponent(currentOverlayPosition.name()));
                    button.m_7435_(Minecraft.m_91087_().m_91106_());
                }
        ) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                // The whole button is drawn 300 forward on z; four one-pixel rectangles along the
                // edges form a border over the filled body, whose shade depends on hover.
                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, 300);

                m_93172_(poseStack, this.f_93620_, this.f_93621_,
                        this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_,
                        this.m_198029_() ? 0xFF404040 : 0xFF303030);
                m_93172_(poseStack, this.f_93620_, this.f_93621_,
                        this.f_93620_ + this.f_93618_, this.f_93621_ + 1,
                        0xFF000000);
                m_93172_(poseStack, this.f_93620_, this.f_93621_ + this.f_93619_ - 1,
                        this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_,
                        0xFF000000);
                m_93172_(poseStack, this.f_93620_, this.f_93621_,
                        this.f_93620_ + 1, this.f_93621_ + this.f_93619_,
                        0xFF000000);
                m_93172_(poseStack, this.f_93620_ + this.f_93618_ - 1, this.f_93621_,
                        this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_,
                        0xFF000000);

                m_93208_(poseStack, Minecraft.m_91087_().f_91062_,
                        this.m_6035_().getString(),
                        this.f_93620_ + this.f_93618_/2,
                        this.f_93621_ + (this.f_93619_ - 8)/2,
                        0xFFFFFF);

                poseStack.m_85849_();
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0f));
            }
        };

        int settingsButtonX = (f_96543_ - FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE) / 2 + FamiliarsMenuConfig.SETTINGS_BUTTON_X_OFFSET;
        int settingsButtonY = (f_96544_ - FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE) / 2 + FamiliarsMenuConfig.SETTINGS_BUTTON_Y_OFFSET;

        settingsButton = createSettingsButton(settingsButtonX, settingsButtonY);
        settingsButton = createSettingsButton(
                (f_96543_ - FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE) / 2 + FamiliarsMenuConfig.SETTINGS_BUTTON_X_OFFSET,  // X position
                (f_96544_ - FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE) / 2 + FamiliarsMenuConfig.SETTINGS_BUTTON_Y_OFFSET   // Y position
        );

        // Centred on the screen minus 8 in each axis, then moved by the config offsets;
        // updateLayout recomputes the same point.
        int renderButtonX = (f_96543_ / 2 - 8) + FamiliarsMenuConfig.RENDER_BUTTON_X_OFFSET;
        int renderButtonY = (f_96544_ / 2 - 8) + FamiliarsMenuConfig.RENDER_BUTTON_Y_OFFSET;

        renderToggleButton = createRenderToggleButton(renderButtonX, renderButtonY);

        m_142416_(settingsButton);
        m_142416_(renderToggleButton);
        m_142416_(confirmButton);
        m_142416_(unequipButton);
        m_142416_(familiarScrollPanel);
        m_142416_(hudPositionButton);

        updateUnequipButtonState();
        // Must stay last, because updateLayout relies on familiarList, selectedFamiliar,
        // confirmButton, unequipButton and familiarScrollPanel already being set.
        updateLayout();
    }

    /**
     * Draws in layers: tiled background, the centre window back plate, the XP buttons, then either
     * a no-familiars notice or the selected familiar's model with window frames over it, its
     * locked or unlocked panel, ability indicator and rarity border. super.m_6305_ runs after
     * these, and the static layer is drawn last.
     */
    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        int centerX, centerY;
        FamiliarsMenuBackgroundLayer.renderTiledBackground(poseStack, f_96543_, f_96544_,
                BACKGROUND_TEXTURE);

        int selectionWindowY = f_96544_ / 2 + FamiliarsMenuConfig.FAMILIAR_SELECT_WINDOW_OFFSET_Y;
        FamiliarsMenuBackgroundLayer.renderCenteredWindow(poseStack, f_96543_ / 2, selectionWindowY, 256, 256,
                FAMILIAR_WINDOW_BACKGROUND_TEXTURE);

        // XP buttons are drawn before the model and frames; the null checks cover the state after
        // updateFamiliarListForSelectedPack clears them for an empty list.
        if (familiarXpButton != null) {
            familiarXpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        }
        if (slot1XpButton != null) {
            slot1XpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        }
        if (slot2XpButton != null) {
            slot2XpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        }
        if (slot3XpButton != null) {
            slot3XpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        }

        centerX = f_96543_ / 2;
        centerY = f_96544_ / 2;
        // With an empty list only the window frames and a centred notice are drawn; no model or
        // registry lookup happens.
        if (familiarList.isEmpty()) {
            poseStack.m_85836_();
            // z 100 places the frames in front of what was drawn earlier in this frame; the notice
            // below goes further forward at 200.
            poseStack.m_85837_(0, 0, 100);

            int selectionWindowX = f_96543_ / 2 + FamiliarsMenuConfig.FAMILIAR_SELECT_WINDOW_OFFSET_X;
            FamiliarsMenuBackgroundLayer.renderWindowBackground(poseStack, selectionWindowX, selectionWindowY, 256, 256,
                    FAMILIARS_SELECT_WINDOW_TEXTURE);

            // Subtracting -202 adds 202 to the centre, placing the unlock window on the right.
            int unlockWindowX = f_96543_ / 2 - -202;
            FamiliarsMenuBackgroundLayer.renderWindowBackground(poseStack, unlockWindowX, selectionWindowY, 256, 256,
                    UNLOCK_UI_TEXTURE);

            FamiliarsMenuBackgroundLayer.renderCenteredWindow(poseStack, f_96543_ / 2, selectionWindowY, 256, 256,
                    FAMILIAR_WINDOW_FOREGROUND_TEXTURE);

            poseStack.m_85849_();

            poseStack.m_85836_();
            poseStack.m_85837_(0, 0, 200);
            m_93215_(poseStack, this.f_96547_, new TextComponent("No Familiars Found").m_130938_(style -> style.m_178520_(0xFF5555).m_131136_(true)), f_96543_ / 2, f_96544_ / 2, 0xFFFFFF);
            poseStack.m_85849_();
        } else if (selectedFamiliar != null) {
            // Data is looked up for the player's UUID; a null result skips every selection layer
            // for this frame.
            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(Minecraft.m_91087_().f_91074_.m_142081_(), selectedFamiliar);
            if (familiarData != null) {
                boolean isFamiliarLocked = !FamiliarUnlockManager.getInstance().isFamiliarUnlocked(
                        player.m_142081_(), selectedFamiliar);
                // The model is drawn before the frames so the foreground texture, drawn at z 100,
                // can overlap it.
                renderMethods.renderFamiliarModel(poseStack, player, selectedFamiliar, centerX, centerY, familiarData.scale, mouseX, mouseY);

                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, 100);

                int selectionWindowX = f_96543_ / 2 + FamiliarsMenuConfig.FAMILIAR_SELECT_WINDOW_OFFSET_X;
                FamiliarsMenuBackgroundLayer.renderWindowBackground(poseStack, selectionWindowX, selectionWindowY, 256, 256,
                        FAMILIARS_SELECT_WINDOW_TEXTURE);

                int unlockWindowX = f_96543_ / 2 - -202;
                FamiliarsMenuBackgroundLayer.renderWindowBackground(poseStack, unlockWindowX, selectionWindowY, 256, 256,
                        UNLOCK_UI_TEXTURE);

                FamiliarsMenuBackgroundLayer.renderCenteredWindow(poseStack, f_96543_ / 2, selectionWindowY, 256, 256,
                        FAMILIAR_WINDOW_FOREGROUND_TEXTURE);

                poseStack.m_85849_();
                // Lock state is read every frame, so the panel changes as soon as
                // FamiliarUnlockManager reports an unlock, without a rebuild.
                if (isFamiliarLocked) {
                    renderMethods.renderLockedFamiliarUI(poseStack, centerX, centerY, selectedFamiliar);
                } else {
                    renderMethods.renderUnlockedFamiliarUI(poseStack, centerX, centerY, selectedFamiliar, f_96543_, f_96544_, f_96547_);
                }
                FamiliarsMenuRenderMethods.renderAbilityTypeIndicator(poseStack, selectedFamiliar, centerX, centerY, mouseX, mouseY);
                // A missing rarity falls back to COMMON; the border is drawn 4 above the screen
                // centre.
                FamiliarRarity rarity = familiarData.getRarity() != null ? familiarData.getRarity() : FamiliarRarity.COMMON;
                FamiliarsMenuRenderMethods.renderRarityBorder(poseStack, centerX, centerY - 4, 256, 256, rarity);
            }
        }

        // Runs after the custom layers and before the static layer, which therefore covers
        // everything else.
        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);

        if (staticLayer != null) {
            staticLayer.render(poseStack, f_96543_ / 2, f_96544_ / 2);
        }
    }

    /**
     * Rebuilds the widget set: m_169413_ runs first, a selection is picked if none exists, then
     * each dependent button is recreated or refreshed and all widgets are passed to m_142416_
     * again. It is called after sort, pack, grid, skin and unlock changes, so a widget not
     * re-added here disappears on the next call.
     */
    public void updateLayout() {
        m_169413_();

        // Fallback order: keep the current selection, else the remembered one if it is still
        // listed, else the first entry; with an empty list selectedFamiliar stays null.
        if (selectedFamiliar == null && lastSelectedFamiliar != null && familiarList.contains(lastSelectedFamiliar)) {
            selectedFamiliar = lastSelectedFamiliar;
        } else if (selectedFamiliar == null && !familiarList.isEmpty()) {
            selectedFamiliar = familiarList.get(0);
        }
        // Keeps the static copy in step for the next instance.
        lastSelectedFamiliar = selectedFamiliar;

        // updateSortButton, updatePackButton, updateXpButtons and updateSkinButton each pass their
        // new widgets to m_142416_ themselves, so they must run after m_169413_.
        updateSortButton();
        updatePackButton();
        updateConfirmButtonState();
        updateXpButtons(player);
        updateSkinButton();

        int hudButtonX = (f_96543_ / 2 - 37) + FamiliarsMenuConfig.HUD_BUTTON_X_OFFSET;
        int hudButtonY = (f_96544_ / 2 - 10) + FamiliarsMenuConfig.HUD_BUTTON_Y_OFFSET;

        soundToggleButton = createSoundButton(f_96543_ / 2 - 8 + FamiliarsMenuConfig.SOUND_BUTTON_X_OFFSET, f_96544_ / 2 - 8 + FamiliarsMenuConfig.SOUND_BUTTON_Y_OFFSET);
        hudPositionButton = createHudButton(hudButtonX, hudButtonY);
        renderToggleButton = createRenderToggleButton(f_96543_ / 2 - 8 + FamiliarsMenuConfig.RENDER_BUTTON_X_OFFSET, f_96544_ / 2 - 8 + FamiliarsMenuConfig.RENDER_BUTTON_Y_OFFSET);
        settingsButton = createSettingsButton((f_96543_ - FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE) / 2 + FamiliarsMenuConfig.SETTINGS_BUTTON_X_OFFSET, (f_96544_ - FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE) / 2 + FamiliarsMenuConfig.SETTINGS_BUTTON_Y_OFFSET);

        // Works out to 96 left of centre and 95 below it, since -8 - 110 + 213 = 95.
        int gridPresetsX = f_96543_ / 2 - 8 - 88;
        int gridPresetsY = f_96544_ / 2 - 8 - 110 + 213;

        gridPresetsButton = createGridPresetsButton(gridPresetsX, gridPresetsY);

        // confirmButton, unequipButton and familiarScrollPanel are existing objects from m_7856_
        // or updateScrollPanel; the other buttons here were just rebuilt.
        m_142416_(gridPresetsButton);

        m_142416_(settingsButton);
        m_142416_(renderToggleButton);
        m_142416_(confirmButton);
        m_142416_(unequipButton);
        m_142416_(familiarScrollPanel);
        m_142416_(soundToggleButton);
        m_142416_(hudPositionButton);

        // Runs after re-adding so the unequip button reflects the current active familiar.
        updateUnequipButtonState();
    }

    public void updateUnequipButtonState() {
        boolean hasActiveFamiliar = FamiliarEventHandler.getActiveFamiliarId(player) != null;
        unequipButton.f_93623_ = hasActiveFamiliar;
    }

    /**
     * The button is disabled at once rather than after the server replies; the next
     * updateUnequipButtonState sets it again from FamiliarEventHandler.
     */
    private void unequipFamiliar() {
        ModNetworking.INSTANCE.sendToServer(new FamiliarUnequipPacket());
        unequipButton.f_93623_ = false;
    }

    /**
     * Sends a select packet only for an unlocked familiar; a locked one shows a message through
     * m_5661_ instead. XP buttons are rebuilt in both cases.
     */
    private void confirmSelection() {
        if (selectedFamiliar == null) {
            return;
        }
        if (FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), selectedFamiliar)) {
            ModNetworking.INSTANCE.sendToServer(new FamiliarSelectPacket(selectedFamiliar));
            this.updateUnequipButtonState();
        } else {
            player.m_5661_(
                    new TextComponent("You cannot select a locked familiar!").m_130938_(style ->
                            style.m_178520_(0xFF5555)), true
            );
        }
        refreshXpButtons();
    }

    /**
     * Summon is enabled only for an unlocked selection and its label is coloured by rarity;
     * without registry data a fixed fallback colour is used, and with no selection the label reads
     * Locked and the button is disabled.
     */
    public void updateConfirmButtonState() {
        if (selectedFamiliar != null) {
            boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), selectedFamiliar);
            this.confirmButton.f_93623_ = isUnlocked;

            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(player.m_142081_(), selectedFamiliar);
            if (familiarData != null) {
                FamiliarRarity rarity = familiarData.getRarity();
                this.confirmButton.m_93666_(new TextComponent("Summon")
                        .m_130938_(style -> style.m_178520_(rarity.getColor())));
            } else {
                this.confirmButton.m_93666_(new TextComponent("Summon")
                        .m_130938_(style -> style.m_178520_(0xAAAAAA)));
            }
        } else {
            this.confirmButton.f_93623_ = false;
            this.confirmButton.m_93666_(new TextComponent("Locked")
                    .m_130938_(style -> style.m_178520_(0xAAAAAA)));
        }
    }

    /**
     * Icon version of the HUD position control: each press advances currentOverlayPosition and
     * moves three overlays together. The quest overlay goes QUEST_PROGRESS_OVERLAY_OFFSET_Y below
     * the base and the cooldown bar 30 below, so a base of (10, 20) puts the cooldown bar at (10,
     * 50); DISABLED sends all three to 0, 0 instead of using its own coordinates.
     */
    private Button createHudButton(int x, int y) {
        return new Button(x, y, 16, 16, TextComponent.f_131282_, button -> {
            currentOverlayPosition = OverlayPosition.values()[
                    (currentOverlayPosition.ordinal() + 1) % OverlayPosition.values().length
                    ];

            int baseX = currentOverlayPosition.getX();
            int baseY = currentOverlayPosition.getY();

            if (currentOverlayPosition == OverlayPosition.DISABLED) {
                QuickSwapHudOverlay.setPosition(0, 0);
                // getCurrentSpacing is passed back unchanged so only the position moves.
                QuestProgressOverlay.setPosition(0, 0, QuestProgressOverlay.getCurrentSpacing());
                CooldownBarRenderer.setPosition(0, 0);
            } else {
                QuickSwapHudOverlay.setPosition(baseX, baseY);

                QuestProgressOverlay.setPosition(baseX, baseY + FamiliarsMenuConfig.QUEST_PROGRESS_OVERLAY_OFFSET_Y, QuestProgressOverlay.getCurrentSpacing());
                CooldownBarRenderer.setPosition(baseX, baseY + 30);
            }

            button.m_7435_(Minecraft.m_91087_().m_91106_());
        }) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                // The switch expression names every OverlayPosition constant without a default, so
                // a new constant needs a texture case here or this does not compile.
                ResourceLocation texture = switch (currentOverlayPosition) {
                    case TOP_LEFT -> new ResourceLocation("familiarsmod", "textures/gui/hud_top_left.png");
                    case DEFAULT -> new ResourceLocation("familiarsmod", "textures/gui/hud_default.png");
                    case TOP_RIGHT -> new ResourceLocation("familiarsmod", "textures/gui/hud_top_right.png");
                    case BOTTOM_RIGHT -> new ResourceLocation("familiarsmod", "textures/gui/hud_bottom_right.png");
                    case HOTBAR -> new ResourceLocation("familiarsmod", "textures/gui/hud_hotbar.png");
                    case DISABLED -> new ResourceLocation("familiarsmod", "textures/gui/hud_disabled.png");
                };

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_,
                        this.f_93618_, this.f_93619_);

                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_,
                            this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_,
                            0x80FFFFFF);
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, 200);
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent("§f" + currentOverlayPosition.getDescription()),
                            mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_12490_, 1.0f));
            }
        };
    }

    /**
     * Toggles the per-player sound flag: the inverted state is sent to the server and also written
     * into ServerFamiliarConfig locally, so the icon, which re-reads the flag every frame, changes
     * without waiting for a reply. Nothing happens without a player.
     */
    private Button createSoundButton(int x, int y) {
        return new Button(x, y, 16, 16, TextComponent.f_131282_, button -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                boolean currentState = ServerFamiliarConfig.areSoundsEnabled(player.m_142081_());
                boolean newState = !currentState;

                ModNetworking.INSTANCE.sendToServer(new SoundTogglePacket(newState));
                ServerFamiliarConfig.setSoundsEnabled(player.m_142081_(), newState);
            }
        }) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                Player player = Minecraft.m_91087_().f_91074_;
                // Without a player the icon shows the off state.
                boolean enabled = player != null && ServerFamiliarConfig.areSoundsEnabled(player.m_142081_());

                ResourceLocation texture = enabled ?
                        new ResourceLocation("familiarsmod", "textures/gui/sound_on.png") :
                        new ResourceLocation("familiarsmod", "textures/gui/sound_off.png");

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);

                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_,
                        this.f_93618_, this.f_93619_);

                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_,
                            this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_,
                            0x80FFFFFF);

                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, 200);
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent("Toggles familiar ambient sounds")
                                    .m_130938_(style -> style.m_178520_(0xFFFFFF)),
                            mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_12490_, 1.0f));
            }
        };
    }

    private Button createRenderToggleButton(int x, int y) {
        return new Button(x, y, FamiliarsMenuConfig.RENDER_BUTTON_WIDTH, FamiliarsMenuConfig.RENDER_BUTTON_HEIGHT, TextComponent.f_131282_, button -> {
            useGeckoLibRender = !useGeckoLibRender;
            renderMethods.updateFamiliarRenderMode(!useGeckoLibRender);
        }) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                ResourceLocation texture = new ResourceLocation("familiarsmod", "textures/gui/xp_button.png");

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, f_93620_, f_93621_, 0, 0, f_93618_, f_93619_, f_93618_, f_93619_);

                String letter = useGeckoLibRender ? "G" : "I";
                int textColor = useGeckoLibRender ? 0xFFAA00 : 0x55FF55;

                m_93208_(poseStack, Minecraft.m_91087_().f_91062_, letter,
                        f_93620_ + f_93618_ / 2,
                        f_93621_ + (f_93619_ - 8) / 2,
                        textColor);

                if (this.m_198029_()) {
                    m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_ , f_93621_ + f_93619_, 0x80FFFFFF);
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, 300);
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent(useGeckoLibRender ? "Switch to Inventory Style" : "Switch to GeckoLib Style")
                                    .m_130938_(style -> style.m_178520_(0xFFFFFF)),
                            mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_12490_, 1.0f));
            }
        };
    }

    /**
     * Cycles DEFAULT (3 per row, size 36) to MEDIUM (4, 26) to SMALL (5, 20) and back. Each keeps
     * a row pitch of 120 with the 4 padding, e.g. 4 × (26 + 4) = 120, so the last column always
     * ends 124 from the panel edge once the offset of 8 is added.
     */
    private Button createGridPresetsButton(int x, int y) {
        return new Button(x, y, 16, 16, TextComponent.f_131282_, button -> {
            // A currentGridPreset matching no case leaves the sizes unchanged but still resets
            // padding and offsets below.
            switch(currentGridPreset) {
                case "DEFAULT":
                    currentGridPreset = "MEDIUM";
                    FamiliarScrollPanel.FAMILIAR_SQUARES_PER_ROW = 4;
                    FamiliarScrollPanel.FAMILIAR_SQUARE_SIZE = 26;
                    break;
                case "MEDIUM":
                    currentGridPreset = "SMALL";
                    FamiliarScrollPanel.FAMILIAR_SQUARES_PER_ROW = 5;
                    FamiliarScrollPanel.FAMILIAR_SQUARE_SIZE = 20;
                    break;
                case "SMALL":
                    currentGridPreset = "DEFAULT";
                    FamiliarScrollPanel.FAMILIAR_SQUARES_PER_ROW = 3;
                    FamiliarScrollPanel.FAMILIAR_SQUARE_SIZE = 36;
                    break;
            }

            FamiliarScrollPanel.FAMILIAR_SQUARE_PADDING = 4;
            FamiliarScrollPanel.GRID_CENTER_OFFSET_X = 8;
            FamiliarScrollPanel.GRID_CENTER_OFFSET_Y = 0;

            // Scroll is reset before updateScrollPanel, which reads lastScrollOffset; the new
            // panel's createButtons picks up the static sizes just written.
            lastScrollOffset = 0;

            // updateScrollPanel must run before updateLayout, because updateLayout re-adds
            // whatever familiarScrollPanel currently holds.
            updateScrollPanel();
            updateLayout();

            button.m_7435_(Minecraft.m_91087_().m_91106_());
        }) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                ResourceLocation texture = new ResourceLocation("familiarsmod", "textures/gui/xp_button.png");

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, f_93620_, f_93621_, 0, 0, f_93618_, f_93619_, f_93618_, f_93619_);

                // DEFAULT and any unknown value share the default label and colour.
                String displayText = switch(currentGridPreset) {
                    case "MEDIUM" -> "4×";
                    case "SMALL" -> "5×";
                    default -> "3×";
                };

                int textColor = switch(currentGridPreset) {
                    case "MEDIUM" -> 0x55FFFF;
                    case "SMALL" -> 0xFF55FF;
                    default -> 0xFFAA00;
                };

                m_93208_(poseStack, Minecraft.m_91087_().f_91062_, displayText,
                        f_93620_ + f_93618_ / 2,
                        f_93621_ + (f_93619_ - 8) / 2,
                        textColor);

                if (this.m_198029_()) {
                    m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, 0x80FFFFFF);
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, 300);
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent("Grid Layout: " + FamiliarScrollPanel.FAMILIAR_SQUARES_PER_ROW + " per row"),
                            mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_12490_, 1.0f));
            }
        };
    }

    /**
     * Square icon button that opens FamiliarsMenuSettingsMenu, passing this instance to its
     * constructor.
     */
    private Button createSettingsButton(int x, int y) {
        return new Button(x, y, FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE, FamiliarsMenuConfig.SETTINGS_BUTTON_SIZE, TextComponent.f_131282_, button -> {
            openSettingsMenu();
        }) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                ResourceLocation texture = new ResourceLocation("familiarsmod", "textures/gui/settings_icon.png");

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, f_93620_, f_93621_, 0, 0, f_93618_, f_93619_, f_93618_, f_93619_);

                if (this.m_198029_()) {
                    m_93172_(poseStack, f_93620_, f_93621_,
                            f_93620_ + f_93618_, f_93621_ + f_93619_,
                            0x80FFFFFF);
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, 200);
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent("Settings"),
                            mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_12490_, 1.0f));
            }
        };
    }

    private void openSettingsMenu() {
        Minecraft.m_91087_().m_91152_(new FamiliarsMenuSettingsMenu(this));
    }

    /**
     * Builds one 17-pixel XP unlock button. A cost of 0 or less gives an inert button that shows
     * the off texture and ignores presses; otherwise it is active only when isLocked is true, and
     * presses run onPress only while f_93623_ is set. The cost text is coloured by whether the
     * player's f_36078_ reaches it: cost 5 against f_36078_ 3 uses the second colour.
     */
    private Button createXpButton(int x, int y, int xpCost, boolean isLocked, Runnable onPress) {
        int buttonSize = 17;
        int xpOffsetX = FamiliarsMenuConfig.XP_TEXT_OFFSET_X;
        int xpOffsetY = FamiliarsMenuConfig.XP_TEXT_OFFSET_Y;
        float xpTextScale = FamiliarsMenuConfig.XP_TEXT_SCALE;

        // Captured once, so the texture and cost text stay fixed until refreshXpButtons rebuilds
        // the button.
        boolean isActive = xpCost > 0 && isLocked;

        if (xpCost <= 0) {
            return new Button(x, y, buttonSize, buttonSize, TextComponent.f_131282_, btn -> {}) {
                @Override
                public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                    RenderSystem.m_157427_(GameRenderer::m_172817_);
                    RenderSystem.m_157456_(0, new ResourceLocation("familiarsmod", "textures/gui/xp_button_off.png"));
                    m_93133_(poseStack, f_93620_, f_93621_, 0, 0, f_93618_, f_93619_, f_93618_, f_93619_);
                }
            };
        }

        return new Button(x, y, buttonSize, buttonSize, TextComponent.f_131282_, btn -> {
            if (btn.f_93623_) {
                onPress.run();
            }
        }) {
            {
                // The instance initializer runs after the Button constructor, setting the flag the
                // press handler above checks.
                this.f_93623_ = isActive;
            }

            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                ResourceLocation texture = isActive ?
                        new ResourceLocation("familiarsmod", "textures/gui/xp_button.png") :
                        new ResourceLocation("familiarsmod", "textures/gui/xp_button_off.png");

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, f_93620_, f_93621_, 0, 0, f_93618_, f_93619_, f_93618_, f_93619_);

                if (f_93622_) {
                    m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, 0x80FFFFFF);
                }

                if (isActive && isLocked) {
                    int textX = f_93620_ + f_93618_/2 + xpOffsetX;
                    int textY = f_93621_ + f_93619_/2 + xpOffsetY;
                    int xpColor = Minecraft.m_91087_().f_91074_.f_36078_ >= xpCost ?
                            0xA0D86D : 0xFF0000;

                    poseStack.m_85836_();
                    // Translate first and then scale, so the text is scaled about textX, textY
                    // rather than about the origin.
                    poseStack.m_85837_(textX, textY, 0);
                    poseStack.m_85841_(xpTextScale, xpTextScale, xpTextScale);

                    m_93208_(poseStack, Minecraft.m_91087_().f_91062_, String.valueOf(xpCost), 0, 0, xpColor);

                    poseStack.m_85849_();
                }
            }
        };
    }

    /**
     * Removes the four current XP buttons before updateXpButtons creates and re-adds new ones, so
     * repeated refreshes do not leave old buttons registered.
     */
    public void refreshXpButtons() {
        m_169411_(familiarXpButton);
        m_169411_(slot1XpButton);
        m_169411_(slot2XpButton);
        m_169411_(slot3XpButton);

        updateXpButtons(player);
    }

    /**
     * Returns the familiar's unlock XP level, or 0 when nothing is selected, the selection is not
     * in the current list, or no requirement exists; 0 makes createXpButton build the inert
     * button.
     */
    private int determineXpCostForFamiliar(Player player) {
        UUID playerId = player.m_142081_();
        if (this.selectedFamiliar == null || !this.familiarList.contains(this.selectedFamiliar)) {
            return 0;
        }
        FamiliarUnlockManager.UnlockRequirement requirement =
                FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, this.selectedFamiliar);
        return requirement != null ? requirement.getRequiredXpLevel() : 0;
    }

    /**
     * Slot requirements use a derived key: the familiar's namespace, with _slot and the 1-based
     * slot number added to its path, so index 1 for example:cat gives example:cat_slot2.
     */
    private int determineXpCostForSlot(Player player, int slotIndex) {
        if (this.selectedFamiliar == null || !this.familiarList.contains(this.selectedFamiliar)) {
            return 0;
        }
        ResourceLocation slotKey = new ResourceLocation(
                this.selectedFamiliar.m_135827_(),
                this.selectedFamiliar.m_135815_() + "_slot" + (slotIndex + 1)
        );
        UUID playerId = player.m_142081_();
        AbilitySlotUnlockManager.UnlockRequirement requirement =
                AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);
        return requirement != null ? requirement.xpLevel : 0;
    }

    /**
     * Spends the XP locally through m_6749_, then informs the server with
     * FamiliarUnlockSyncPacket. A zero cost or too little XP returns without a message. The UI
     * rebuild is passed to m_6937_ as a Runnable rather than run inline.
     */
    private void unlockFamiliar(Player player) {
        if (this.selectedFamiliar == null || !this.familiarList.contains(this.selectedFamiliar)) {
            player.m_6352_(new TranslatableComponent("Invalid"), player.m_142081_());
            return;
        }

        int xpCost = determineXpCostForFamiliar(player);
        if (xpCost <= 0 || player.f_36078_ < xpCost) {
            return;
        }
        player.m_6749_(-xpCost);

        ModNetworking.INSTANCE.sendToServer(
                new FamiliarUnlockSyncPacket(player.m_142081_(), this.selectedFamiliar)
        );

        Minecraft.m_91087_().m_6937_(() -> {
            refreshXpButtons();
            updateConfirmButtonState();

            // createButtons is re-run so the unlocked familiar's square swaps the locked icon for
            // its own and gains a quick-swap button.
            familiarScrollPanel.createButtons();
            updateLayout();
        });
    }

    /**
     * Like unlockFamiliar, but a failed XP check shows NOT_ENOUGH_XP_MESSAGE_KEY and the rebuild
     * runs inline. After the packet is sent, progress for the slot's quest is cleared when the
     * requirement names one.
     */
    private void unlockSlot(Player player, int slotIndex) {
        if (this.selectedFamiliar == null || !this.familiarList.contains(this.selectedFamiliar)) {
            player.m_6352_(new TextComponent("Invalid"), player.m_142081_());
            return;
        }

        int xpCost = determineXpCostForSlot(player, slotIndex);
        if (xpCost <= 0 || player.f_36078_ < xpCost) {
            player.m_6352_(new TranslatableComponent(FamiliarsMenuConfig.NOT_ENOUGH_XP_MESSAGE_KEY), player.m_142081_());
            return;
        }
        player.m_6749_(-xpCost);
        refreshXpButtons();

        ModNetworking.INSTANCE.sendToServer(
                new UnlockAbilitySlotPacket(player.m_142081_(), this.selectedFamiliar, slotIndex)
        );

        // Auto clear quest progress
        UUID playerId = player.m_142081_();
        // Rebuilds the same _slotN key as determineXpCostForSlot; the two must stay in step or the
        // quest lookup misses.
        AbilitySlotUnlockManager.UnlockRequirement unlockRequirement =
                AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(
                        playerId,
                        new ResourceLocation(this.selectedFamiliar.m_135827_(),
                                this.selectedFamiliar.m_135815_() + "_slot" + (slotIndex + 1))
                );

        if (unlockRequirement != null && unlockRequirement.questId != null) {
            QuestProgressTracker.clearProgressForQuest(playerId, this.selectedFamiliar, unlockRequirement.questId);
        }

        this.familiarScrollPanel.createButtons();
        updateConfirmButtonState();
        updateLayout();
    }

    /**
     * Creates the familiar button and three slot buttons, stacked at XP_BUTTON_SHARED_X with their
     * own Y offsets. A slot counts as locked only while the familiar is unlocked and the slot is
     * not, so a locked familiar's slot buttons stay inactive. With no valid selection it returns
     * early and the old fields are left as they were.
     */
    private void updateXpButtons(Player player) {
        if (this.familiarList.isEmpty() || this.selectedFamiliar == null || !this.familiarList.contains(this.selectedFamiliar)) {
            return;
        }

        int centerX = f_96543_ / 2;
        int centerY = f_96544_ / 2;

        boolean isFamiliarUnlocked = FamiliarUnlockManager.getInstance()
                .isFamiliarUnlocked(player.m_142081_(), this.selectedFamiliar);

        // Each lambda captures the player and a fixed slot index, so a later press calls
        // unlockFamiliar or unlockSlot with those same arguments.
        this.familiarXpButton = createXpButton(
                centerX + FamiliarsMenuConfig.XP_BUTTON_SHARED_X,
                centerY + FamiliarsMenuConfig.XP_BUTTON_FAMILIAR_Y,
                determineXpCostForFamiliar(player),
                !isFamiliarUnlocked,
                () -> unlockFamiliar(player)
        );

        boolean isSlot1Unlocked = AbilitySlotUnlockManager.getInstance()
                .isAbilitySlotUnlocked(player.m_142081_(), this.selectedFamiliar, 0);

        this.slot1XpButton = createXpButton(
                centerX + FamiliarsMenuConfig.XP_BUTTON_SHARED_X,
                centerY + FamiliarsMenuConfig.XP_BUTTON_SLOT1_Y,
                determineXpCostForSlot(player, 0),
                isFamiliarUnlocked && !isSlot1Unlocked,
                () -> unlockSlot(player, 0)
        );

        boolean isSlot2Unlocked = AbilitySlotUnlockManager.getInstance()
                .isAbilitySlotUnlocked(player.m_142081_(), this.selectedFamiliar, 1);

        this.slot2XpButton = createXpButton(
                centerX + FamiliarsMenuConfig.XP_BUTTON_SHARED_X,
                centerY + FamiliarsMenuConfig.XP_BUTTON_SLOT2_Y,
                determineXpCostForSlot(player, 1),
                isFamiliarUnlocked && !isSlot2Unlocked,
                () -> unlockSlot(player, 1)
        );

        boolean isSlot3Unlocked = AbilitySlotUnlockManager.getInstance()
                .isAbilitySlotUnlocked(player.m_142081_(), this.selectedFamiliar, 2);

        this.slot3XpButton = createXpButton(
                centerX + FamiliarsMenuConfig.XP_BUTTON_SHARED_X,
                centerY + FamiliarsMenuConfig.XP_BUTTON_SLOT3_Y,
                determineXpCostForSlot(player, 2),
                isFamiliarUnlocked && !isSlot3Unlocked,
                () -> unlockSlot(player, 2)
        );

        m_142416_(this.familiarXpButton);
        m_142416_(this.slot1XpButton);
        m_142416_(this.slot2XpButton);
        m_142416_(this.slot3XpButton);
    }

    /**
     * Scrollable grid of familiar squares: createButtons lays out one TexturedFamiliarButton per
     * entry plus a quick-swap button on each unlocked one, storing unscrolled positions. Rendering
     * and clicks shift each button's f_93621_ up by scrollOffset for the call and then restore it,
     * and a scissor region clips drawing to the panel. Grid sizes are static fields shared by
     * every instance, rewritten by createGridPresetsButton.
     */
    public class FamiliarScrollPanel extends AbstractWidget {
        private final List<ResourceLocation> familiarList;
        private final List<TexturedFamiliarButton> buttons;
        /**
         * Pixels scrolled from the top; every method that sets it clamps it to the range 0 to
         * maxScroll.
         */
        private int scrollOffset = 0;
        private static final ResourceLocation SCROLLBAR_TRACK = new ResourceLocation("familiarsmod", "textures/gui/scrollbar_track.png");
        private static final ResourceLocation SCROLLBAR_THUMB = new ResourceLocation("familiarsmod", "textures/gui/scrollbar_thumb.png");
        /**
         * Drag state records the mouse Y and offset at press time, so each drag event is measured
         * from the start point rather than accumulated.
         */
        private boolean isDraggingScrollbar = false;
        private int dragStartY;
        private int dragStartOffset;
        public static int FAMILIAR_SQUARE_SIZE = 36;
        public static int FAMILIAR_SQUARE_PADDING = 4;
        public static int FAMILIAR_SQUARES_PER_ROW = 3;
        public static int GRID_CENTER_OFFSET_X = 8;
        public static int GRID_CENTER_OFFSET_Y = 0;

        /**
         * Positions itself from the m_91268_ dimensions rather than the screen's fields: with a
         * first dimension of 640, x is (640 - 138) / 2 - 200 = 51.
         */
        public FamiliarScrollPanel(int width, int height, int offsetX, int offsetY, List<ResourceLocation> familiarList) {
            super((Minecraft.m_91087_().m_91268_().m_85445_() - width) / 2 + offsetX,
                    (Minecraft.m_91087_().m_91268_().m_85446_() - height) / 2 + offsetY,
                    width, height, TextComponent.f_131282_);
            this.familiarList = familiarList;
            this.buttons = new ArrayList<>();
            createButtons();
        }

        public static int BUTTON_OFFSET_X = 0;

        /**
         * Lays out row-major: entry i goes to row i / perRow and column i % perRow, one cell plus
         * padding apart. With 3 per row, size 36 and padding 4, entry 4 lands in column 1, row 1,
         * that is 40 right and 40 down from the first cell before the grid offsets. The list is
         * cleared first so each call rebuilds rather than appends.
         */
        public void createButtons() {
            buttons.clear();
            int buttonSize = FAMILIAR_SQUARE_SIZE;
            int padding = FAMILIAR_SQUARE_PADDING;
            int buttonsPerRow = FAMILIAR_SQUARES_PER_ROW;
            ResourceLocation DEFAULT_ICON = new ResourceLocation("familiarsmod", "textures/familiars/icons/default_icon.png");

            for (int i = 0; i < familiarList.size(); i++) {
                int row = i / buttonsPerRow;
                int col = i % buttonsPerRow;

                int buttonX = f_93620_ + col * (buttonSize + padding) + GRID_CENTER_OFFSET_X;
                int buttonY = f_93621_ + row * (buttonSize + padding) + GRID_CENTER_OFFSET_Y;

                ResourceLocation familiarId = familiarList.get(i);
                boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), familiarId);

                ResourceLocation familiarTexture;
                // Unlocked squares use icons/<path>_icon.png in the familiar's namespace, falling
                // back to the default icon when the m_7165_ check fails; every locked square
                // shares the locked icon.
                if (isUnlocked) {
                    familiarTexture = new ResourceLocation(familiarId.m_135827_(), "textures/familiars/icons/" + familiarId.m_135815_() + "_icon.png");
                    if (!Minecraft.m_91087_().m_91098_().m_7165_(familiarTexture)) {
                        familiarTexture = DEFAULT_ICON;
                    }
                } else {
                    familiarTexture = new ResourceLocation("familiarsmod", "textures/familiars/icons/locked_icon.png");
                }

                // This onClick only sets selectedFamiliar again; TexturedFamiliarButton has
                // already set it before running onClick.
                TexturedFamiliarButton familiarButton = new TexturedFamiliarButton(buttonX, buttonY, buttonSize, buttonSize, familiarId, familiarTexture, () -> {
                    selectedFamiliar = familiarId;
                }) {
                    @Override
                    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                        super.m_6303_(poseStack, mouseX, mouseY, partialTicks);
                    }
                };
                buttons.add(familiarButton);

                // Each quick-swap button is added right after its square, and
                // calculateButtonOffsetX returns minus the square size, so x + size - size places
                // it exactly over that square: left clicks reach the square first, and right
                // clicks fall through to the quick-swap button.
                if (isUnlocked) {
                    QuickSwapButton quickSwapBtn = new QuickSwapButton(
                            buttonX + buttonSize,
                            buttonY,
                            familiarId,
                            (button) -> {
                                UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();
                                QuickSwapManager manager = QuickSwapManager.getInstance();

                                // Adding fills the first empty slot among 0, 1 and 2, and sends
                                // nothing if all three are taken; removing sends a null familiar
                                // for the occupied slot, skipped when the manager reports -1.
                                if (!manager.isFamiliarInQuickSwap(playerId, familiarId)) {
                                    for (int slot = 0; slot < 3; slot++) {
                                        if (manager.isQuickSwapSlotEmpty(playerId, slot)) {
                                            ModNetworking.INSTANCE.sendToServer(new QuickSwapSetSlotPacket(familiarId, slot));
                                            break;
                                        }
                                    }
                                } else {
                                    int slot = manager.getQuickSwapSlotForFamiliar(playerId, familiarId);
                                    if (slot != -1) {
                                        ModNetworking.INSTANCE.sendToServer(new QuickSwapSetSlotPacket(null, slot));
                                    }
                                }
                            }
                    );
                    buttons.add(quickSwapBtn);
                }
            }
        }

        /**
         * Overlay on an unlocked familiar's square that toggles its quick-swap membership on right
         * click; the inherited onClick is a no-op and the real action is kept in pressAction.
         */
        public class QuickSwapButton extends TexturedFamiliarButton {
            /**
             * Returns minus the square size for every row count, cancelling the + buttonSize
             * applied in createButtons.
             */
            private static int calculateButtonOffsetX() {
                int baseOffset = -FAMILIAR_SQUARE_SIZE;

                switch(FAMILIAR_SQUARES_PER_ROW) {
                    case 4:
                        return baseOffset;
                    case 5:
                        return baseOffset;
                    default:
                        return baseOffset;
                }
            }

            /**
             * The icon is 4 smaller than the square but at least 16: size 36 gives 32 and size 20
             * gives 16.
             */
            private static int calculateTextureWidth() {
                return Math.max(16, FAMILIAR_SQUARE_SIZE - 4);
            }

            private static int calculateTextureHeight() {
                return Math.max(16, FAMILIAR_SQUARE_SIZE - 4);
            }

            private static final ResourceLocation TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/quickswap_button.png");
            private static final ResourceLocation TEXTURE_ACTIVE = new ResourceLocation("familiarsmod", "textures/gui/quickswap_button_active.png");
            private final Button.OnPress pressAction;

            public QuickSwapButton(int x, int y, ResourceLocation familiarId, Button.OnPress onPress) {
                super(x + calculateButtonOffsetX(), y, FAMILIAR_SQUARE_SIZE, FAMILIAR_SQUARE_SIZE, familiarId, TEXTURE, () -> {});
                this.pressAction = onPress;
            }

            /**
             * Texture follows live quick-swap membership, and the icon is centred in the square: a
             * 32 icon in a 36 square starts 2 in from each edge. Shader colour is reset to opaque
             * white afterwards.
             */
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                boolean isInQuickSwap = QuickSwapManager.getInstance()
                        .isFamiliarInQuickSwap(Minecraft.m_91087_().f_91074_.m_142081_(), this.familiarId);

                ResourceLocation texture = isInQuickSwap ? TEXTURE_ACTIVE : TEXTURE;

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                RenderSystem.m_69478_();

                int textureWidth = calculateTextureWidth();
                int textureHeight = calculateTextureHeight();

                int textureX = f_93620_ + (f_93618_ - textureWidth) / 2;
                int textureY = f_93621_ + (f_93619_ - textureHeight) / 2;

                m_93133_(poseStack, textureX, textureY,
                        0, 0,
                        textureWidth,
                        textureHeight,
                        textureWidth, textureHeight);

                RenderSystem.m_69461_();
                RenderSystem.m_157429_(1.0f, 1.0f, 1.0f, 1.0f);
            }
            /**
             * Only a right click, button 1, inside the bounds is accepted; the bounds test uses
             * f_93621_, which the panel has already shifted for scroll. The press action gets null
             * as its button argument, which the handler from createButtons does not use.
             */
            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                if (mouseX >= this.f_93620_ && mouseX < this.f_93620_ + this.f_93618_ &&
                        mouseY >= this.f_93621_ && mouseY < this.f_93621_ + this.f_93619_) {
                    if (button == 1) {
                        this.pressAction.m_93750_(null);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void m_7428_(PoseStack poseStack, int mouseX, int mouseY) {
                if (this.m_198029_()) {
                    boolean isInQuickSwap = QuickSwapManager.getInstance()
                            .isFamiliarInQuickSwap(Minecraft.m_91087_().f_91074_.m_142081_(), this.familiarId);

                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent(isInQuickSwap ? "Remove from Quick Swap" : "Add to Quick Swap"),
                            mouseX, mouseY);
                }
            }
        }

        /**
         * Left clicks are first tested against the scrollbar thumb using the same geometry as
         * renderScrollbar, and a hit starts a drag. Otherwise a click inside the panel is offered
         * to each button in list order with f_93621_ scrolled, and the first button that accepts
         * ends the search.
         */
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (button == 0) {
                // Rows are rounded up: 20 familiars at 3 per row make 7 rows of 40, so content is
                // 280 high, and with a 200-high panel maxScroll is 80.
                int contentHeight = (int) Math.ceil(familiarList.size() / (double) FAMILIAR_SQUARES_PER_ROW) *
                        (FAMILIAR_SQUARE_SIZE + FAMILIAR_SQUARE_PADDING);
                int maxScroll = Math.max(0, contentHeight - (f_93619_));

                if (maxScroll > 0) {
                    // Thumb length is proportional to the visible share, at least 10, then cut to
                    // 90%: 200 × 200 / 280 = 142, and 142 × 0.9 truncates to 127.
                    int scrollbarHeight = Math.max((f_93619_ * f_93619_) / contentHeight, 10);
                    scrollbarHeight = (int)(scrollbarHeight * 0.9);

                    int maxScrollbarY = f_93621_ + f_93619_ - scrollbarHeight - 2;
                    // The thumb moves over the height minus its length: at offset 40 of 80 it sits
                    // 40 × 73 / 80 = 36 below the top, capped at 2 above the bottom edge.
                    int scrollbarY = f_93621_ + (scrollOffset * (f_93619_ - scrollbarHeight)) / maxScroll;
                    scrollbarY = Math.min(scrollbarY, maxScrollbarY);

                    // The thumb's hit area is the 4-pixel strip from 6 to 2 in from the panel's
                    // right edge.
                    if (mouseX >= f_93620_ + f_93618_ - 6 && mouseX < f_93620_ + f_93618_ - 2 &&
                            mouseY >= scrollbarY && mouseY < scrollbarY + scrollbarHeight) {
                        isDraggingScrollbar = true;
                        dragStartY = (int) mouseY;
                        dragStartOffset = scrollOffset;
                        return true;
                    }
                }
            }

            if (mouseX >= f_93620_ && mouseX < f_93620_ + f_93618_ &&
                    mouseY >= f_93621_ && mouseY < f_93621_ + f_93619_) {
                for (TexturedFamiliarButton buttonWidget : buttons) {
                    // The stored y is restored before returning, even when the click is accepted,
                    // because createButtons' unscrolled positions are reused on every render.
                    int originalY = buttonWidget.f_93621_;
                    buttonWidget.f_93621_ -= scrollOffset;

                    boolean clicked = buttonWidget.m_6375_(mouseX, mouseY, button);

                    buttonWidget.f_93621_ = originalY;

                    if (clicked) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Converts mouse travel since the press into content scroll: with a 73-pixel track and
         * maxScroll 80, dragging 36.5 moves the offset by 40. The result is clamped and also saved
         * to lastScrollOffset.
         */
        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (isDraggingScrollbar) {
                int contentHeight = (int) Math.ceil(familiarList.size() / (double) FAMILIAR_SQUARES_PER_ROW) *
                        (FAMILIAR_SQUARE_SIZE + FAMILIAR_SQUARE_PADDING);
                int maxScroll = Math.max(0, contentHeight - (f_93619_));

                if (maxScroll > 0) {
                    int scrollbarHeight = Math.max((f_93619_ * f_93619_) / contentHeight, 10);
                    scrollbarHeight = (int)(scrollbarHeight * 0.9);

                    float dragDistance = (float)(mouseY - dragStartY);
                    float scrollRange = f_93619_ - scrollbarHeight;
                    float scrollMove = (dragDistance / scrollRange) * maxScroll;

                    scrollOffset = (int)Math.max(0, Math.min(maxScroll, dragStartOffset + scrollMove));
                    lastScrollOffset = scrollOffset;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            if (isDraggingScrollbar) {
                isDraggingScrollbar = false;
                return true;
            }
            return false;
        }

        /**
         * Clips to the panel by multiplying its rectangle by the m_85449_ factor, with the
         * vertical value measured from the bottom: the m_85446_ dimension minus the panel's bottom
         * edge. Buttons whose scrolled span overlaps the panel are drawn at their scrolled y and
         * then restored.
         */
        @Override
        public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
            double scale = Minecraft.m_91087_().m_91268_().m_85449_();
            int scissorX = (int)(f_93620_ * scale);
            int scissorY = (int)((Minecraft.m_91087_().m_91268_().m_85446_() - (f_93621_ + f_93619_)) * scale);
            int scissorWidth = (int)(f_93618_ * scale);
            int scissorHeight = (int)(f_93619_ * scale);
            RenderSystem.m_69488_(scissorX, scissorY, scissorWidth, scissorHeight);

            if (familiarList.isEmpty()) {
                RenderSystem.m_69471_();
                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, 300);
                poseStack.m_85849_();
            } else {
                for (TexturedFamiliarButton button : buttons) {
                    int adjustedY = button.f_93621_ - scrollOffset;
                    // A button is skipped only when it lies wholly above or wholly below the
                    // panel.
                    if (adjustedY + button.m_93694_() > f_93621_ && adjustedY < f_93621_ + f_93619_) {
                        int originalY = button.f_93621_;
                        button.f_93621_ = adjustedY;
                        button.m_6305_(poseStack, mouseX, mouseY, partialTicks);
                        button.f_93621_ = originalY;
                    }
                }

                renderScrollbar(poseStack);
            }

            RenderSystem.m_69471_();
        }

        /**
         * Shares the content, thumb length and thumb position formulas with the click and drag
         * handlers, so a change to one must be made in all three. Draws nothing when the content
         * fits.
         */
        private void renderScrollbar(PoseStack poseStack) {
            int contentHeight = (int) Math.ceil(familiarList.size() / (double) FAMILIAR_SQUARES_PER_ROW) *
                    (FAMILIAR_SQUARE_SIZE + FAMILIAR_SQUARE_PADDING);
            int maxScroll = Math.max(0, contentHeight - (f_93619_));

            if (maxScroll > 0) {
                int scrollbarHeight = Math.max((f_93619_ * f_93619_) / contentHeight, 10);
                scrollbarHeight = (int)(scrollbarHeight * 0.9);

                int maxScrollbarY = f_93621_ + f_93619_ - scrollbarHeight - 2;
                int scrollbarY = f_93621_ + (scrollOffset * (f_93619_ - scrollbarHeight)) / maxScroll;
                scrollbarY = Math.min(scrollbarY, maxScrollbarY);

                // The mouse position is read from f_91067_ and rescaled by the ratio of the
                // m_91268_ dimensions, so the hover test compares it in the same units as the
                // widget fields.
                double mouseX = Minecraft.m_91087_().f_91067_.m_91589_() *
                        Minecraft.m_91087_().m_91268_().m_85445_() /
                        Minecraft.m_91087_().m_91268_().m_85441_();
                double mouseY = Minecraft.m_91087_().f_91067_.m_91594_() *
                        Minecraft.m_91087_().m_91268_().m_85446_() /
                        Minecraft.m_91087_().m_91268_().m_85442_();
                boolean isHoveringScrollbar = mouseX >= f_93620_ + f_93618_ - 6 &&
                        mouseX <= f_93620_ + f_93618_ - 2 &&
                        mouseY >= scrollbarY &&
                        mouseY <= scrollbarY + scrollbarHeight;

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, SCROLLBAR_TRACK);
                RenderSystem.m_69478_();
                m_93133_(poseStack, f_93620_ + f_93618_ - 6, f_93621_, 0, 0, 4, f_93619_, 4, 1);

                RenderSystem.m_157456_(0, SCROLLBAR_THUMB);
                m_93133_(poseStack, f_93620_ + f_93618_ - 6, scrollbarY, 0, 0, 4, scrollbarHeight, 4, 1);

                if (isHoveringScrollbar) {
                    m_93172_(poseStack, f_93620_ + f_93618_ - 6, scrollbarY,
                            f_93620_ + f_93618_ - 2, scrollbarY + scrollbarHeight,
                            0x80FFFFFF);
                }

                RenderSystem.m_69461_();
            }
        }

        /**
         * Each wheel unit moves 20 pixels, toward the top for positive deltas: from offset 30 a
         * delta of 1 gives 10, and another gives -10, clamped to 0. Always returns true.
         */
        @Override
        public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
            int contentHeight = (int) Math.ceil(familiarList.size() / (double) FAMILIAR_SQUARES_PER_ROW) *
                    (FAMILIAR_SQUARE_SIZE + FAMILIAR_SQUARE_PADDING);
            int maxScroll = Math.max(0, contentHeight - (f_93619_));
            scrollOffset = Math.max(0, Math.min(scrollOffset - (int) (scrollDelta * 20), maxScroll));
            lastScrollOffset = scrollOffset;
            return true;
        }

        /**
         * Clamps the requested offset to the current content; negative values become 0.
         */
        public void setScrollOffset(int offset) {
            int contentHeight = (int) Math.ceil(familiarList.size() / (double) FAMILIAR_SQUARES_PER_ROW) *
                    (FAMILIAR_SQUARE_SIZE + FAMILIAR_SQUARE_PADDING);
            int maxScroll = Math.max(0, contentHeight - (f_93619_));
            scrollOffset = Math.max(0, Math.min(offset, maxScroll));
        }

        @Override
        public void m_142291_(NarrationElementOutput pNarrationElementOutput) {

        }
    }

    /**
     * Button that draws a single texture stretched to its size, with no text or hover overlay.
     */
    public class TexturedButton extends Button {
        private final ResourceLocation texture;

        public TexturedButton(int x, int y, int width, int height, ResourceLocation texture, OnPress onPress) {
            super(x, y, width, height, TextComponent.f_131282_, onPress);
            this.texture = texture;
        }

        @Override
        public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
            RenderSystem.m_157427_(GameRenderer::m_172817_);
            RenderSystem.m_157456_(0, texture);
            m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);
        }
    }

    /**
     * Grid square for one familiar: draws its icon, a rarity border when a matching texture
     * exists, and a hover overlay. A left click selects the familiar and then replaces the screen
     * with a new FamiliarsMenu, which restores the selection from lastSelectedFamiliar.
     */
    public class TexturedFamiliarButton extends AbstractWidget {
        final ResourceLocation familiarId;
        private final ResourceLocation texture;
        private final Runnable onClick;

        public TexturedFamiliarButton(int x, int y, int width, int height, ResourceLocation familiarId, ResourceLocation texture, Runnable onClick) {
            super(x, y, width, height, TextComponent.f_131282_);
            this.familiarId = familiarId;
            this.texture = texture;
            this.onClick = onClick;
        }

        @Override
        public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
            // Uses the global registry data, not the per-player lookup used by the centre view; a
            // null result keeps COMMON.
            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
            FamiliarRarity rarity = FamiliarRarity.COMMON;
            if (familiarData != null) {
                rarity = familiarData.getRarity();
            }

            RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.m_157456_(0, this.texture);
            m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);

            // The border texture name comes from the lower-cased rarity name, so COMMON gives
            // borders/common_border.png; if the m_7165_ check fails, no border is drawn.
            ResourceLocation borderOverlay = new ResourceLocation("familiarsmod", "textures/familiars/borders/" + rarity.name().toLowerCase() + "_border.png");
            if (Minecraft.m_91087_().m_91098_().m_7165_(borderOverlay)) {
                RenderSystem.m_157456_(0, borderOverlay);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);
            }

            if (this.m_198029_()) {
                m_93172_(poseStack, this.f_93620_, this.f_93621_, this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_, 0x80FFFFFF);
            }
            RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
        }

        /**
         * Only a left click while hovered is accepted; onClick runs before the new screen replaces
         * this one.
         */
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (this.m_198029_()) {
                if (button == 0) {
                    selectedFamiliar = familiarId;
                    lastSelectedFamiliar = selectedFamiliar;
                    if (this.onClick != null) {
                        this.onClick.run();
                    }
                    Minecraft.m_91087_().m_91152_(new FamiliarsMenu());
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public void m_142291_(NarrationElementOutput narrationElementOutput) {

        }
    }

    /**
     * Replaces the panel with one built from the current familiarList and static grid sizes,
     * restoring lastScrollOffset clamped to the new content. The old panel is passed to m_169411_
     * first, so only one stays registered.
     */
    public void updateScrollPanel() {
        if (this.familiarScrollPanel != null) {
            this.m_169411_(this.familiarScrollPanel);
        }

        int scrollPanelWidth = 138;
        int scrollPanelHeight = 200;
        int offsetX = -200;
        int offsetY = 6;

        this.familiarScrollPanel = new FamiliarScrollPanel(scrollPanelWidth, scrollPanelHeight, offsetX, offsetY, familiarList);
        this.familiarScrollPanel.setScrollOffset(lastScrollOffset);
        this.m_142416_(this.familiarScrollPanel);
    }

    /**
     * Steps A, O, X, A, stores the result statically, resets scroll, refilters the list and
     * rebuilds the layout. A state matching no case stays as it is.
     */
    private void cycleSortState() {
        switch (sortState) {
            case "A" -> sortState = "O";
            case "O" -> sortState = "X";
            case "X" -> sortState = "A";
        }
        lastSortState = sortState;
        lastScrollOffset = 0;
        updateFamiliarListForSelectedPack();
        updateLayout();
    }

    /**
     * Adds a fresh sort button whose texture reflects sortState when it is created; it is kept in
     * no field, so the m_169413_ in updateLayout is what removes the previous one.
     */
    private void updateSortButton() {
        int windowCenterX = f_96543_ / 2 + FamiliarsMenuConfig.FAMILIAR_SELECT_WINDOW_OFFSET_X;
        int windowCenterY = f_96544_ / 2 + FamiliarsMenuConfig.FAMILIAR_SELECT_WINDOW_OFFSET_Y;

        ResourceLocation sortTexture = switch (sortState) {
            case "O" -> new ResourceLocation("familiarsmod", "textures/gui/sort_unlocked.png");
            case "X" -> new ResourceLocation("familiarsmod", "textures/gui/sort_locked.png");
            default -> new ResourceLocation("familiarsmod", "textures/gui/sort_all.png");
        };

        m_142416_(new Button(windowCenterX + FamiliarsMenuConfig.SORT_BUTTON_OFFSET_X, windowCenterY + FamiliarsMenuConfig.SORT_BUTTON_OFFSET_Y, FamiliarsMenuConfig.SORT_BUTTON_WIDTH, FamiliarsMenuConfig.SORT_BUTTON_HEIGHT, TextComponent.f_131282_, button -> {
            cycleSortState();
            updateSortButton();
        }) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                RenderSystem.m_157456_(0, sortTexture);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);

                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_, this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_, 0x80FFFFFF);
                }
            }
        });
    }

    /**
     * Gathers the distinct pack names across the player's familiars, using Unknown for entries
     * without data, puts ALL first if absent and steps to the next entry, wrapping. With [ALL,
     * Alpha, Beta] and Beta selected, index 3 % 3 = 0 gives ALL; a selectedPack not in the list
     * has index -1, so the first entry is chosen.
     */
    private void cyclePackFilter() {
        List<String> packs = FamiliarRegistryAPI.getAllFamiliarNames(player.m_142081_()).stream()
                .map(f -> {
                    FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(player.m_142081_(), f);
                    return familiarData != null ? familiarData.getPackName() : "Unknown";
                })
                .distinct()
                .collect(Collectors.toCollection(ArrayList::new));
        if (!packs.contains("ALL")) {
            packs.add(0, "ALL");
        }
        int currentIndex = packs.indexOf(selectedPack);
        selectedPack = packs.get((currentIndex + 1) % packs.size());
        lastSelectedPack = selectedPack;
        updateFamiliarListForSelectedPack();
        updateLayout();
    }

    /**
     * Derives the icon from the pack name, lower-cased with spaces as underscores, under
     * textures/gui/: My Pack gives familiarsmod:textures/gui/my_pack.png, and a name with a colon
     * uses its first part as namespace, so mod:Big Pack gives mod:textures/gui/big_pack.png. A
     * failed m_7165_ check selects the no_pack icon.
     */
    private void updatePackButton() {
        int windowCenterX = f_96543_ / 2 + FamiliarsMenuConfig.FAMILIAR_SELECT_WINDOW_OFFSET_X;
        int windowCenterY = f_96544_ / 2 + FamiliarsMenuConfig.FAMILIAR_SELECT_WINDOW_OFFSET_Y;

        ResourceLocation packTexture;
        if ("ALL".equals(selectedPack)) {
            packTexture = new ResourceLocation("familiarsmod", "textures/gui/all_packs.png");
        } else {
            String namespace = "familiarsmod";
            String path = selectedPack.toLowerCase().replace(" ", "_");
            if (selectedPack.contains(":")) {
                String[] split = selectedPack.split(":");
                namespace = split[0];
                path = split[1].toLowerCase().replace(" ", "_");
            }
            packTexture = new ResourceLocation(namespace, "textures/gui/" + path + ".png");
            if (!Minecraft.m_91087_().m_91098_().m_7165_(packTexture)) {
                packTexture = new ResourceLocation("familiarsmod", "textures/gui/no_pack_icon.png");
            }
        }

        // Copied into an effectively final local because the anonymous button below captures it.
        ResourceLocation finalPackTexture = packTexture;
        m_142416_(new Button(windowCenterX + FamiliarsMenuConfig.PACK_BUTTON_OFFSET_X, windowCenterY + FamiliarsMenuConfig.PACK_BUTTON_OFFSET_Y, FamiliarsMenuConfig.PACK_BUTTON_WIDTH, FamiliarsMenuConfig.PACK_BUTTON_HEIGHT, TextComponent.f_131282_, button -> {
            cyclePackFilter();
            updatePackButton();
        }) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                RenderSystem.m_157456_(0, finalPackTexture);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0, 0, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);

                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_, this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_, 0x80FFFFFF);
                }
            }
        });
    }

    /**
     * Re-derives familiarList from the full registry for the player: disabled familiars and those
     * without data are dropped, the pack and sort filters apply, and sortByRarity orders the
     * result. The previous selection is kept if it survives, else the first entry is chosen; an
     * empty result clears the selection and the four XP button fields.
     */
    public void updateFamiliarListForSelectedPack() {
        ResourceLocation currentSelection = this.selectedFamiliar;

        List<ResourceLocation> filteredList = FamiliarRegistryAPI.getAllFamiliarNames(player.m_142081_()).stream()
                .filter(familiarResourceLocation -> {
                    if (FamiliarRegistryAPI.isFamiliarDisabled(familiarResourceLocation)) {
                        return false;
                    }

                    FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(player.m_142081_(), familiarResourceLocation);
                    if (familiarData == null) return false;

                    String pack = familiarData.getPackName();
                    boolean matchesPack = "ALL".equals(selectedPack) || selectedPack.equals(pack);

                    boolean matchesSort;
                    switch (sortState) {
                        case "A":
                            matchesSort = true;
                            break;
                        case "O":
                            matchesSort = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), familiarResourceLocation);
                            break;
                        case "X":
                            matchesSort = !FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), familiarResourceLocation);
                            break;
                        default:
                            matchesSort = true;
                            break;
                    }

                    return matchesPack && matchesSort;
                })
                .toList();

        // The filtered list passed in comes from Stream.toList, which is unmodifiable.
        this.familiarList = FamiliarsMenuInitializationSetup.sortByRarity(filteredList, this.player.m_142081_());
        lastSortedFamiliarList = new ArrayList<>(this.familiarList);

        if (!this.familiarList.isEmpty()) {
            if (currentSelection != null && this.familiarList.contains(currentSelection)) {
                this.selectedFamiliar = currentSelection;
                lastSelectedFamiliar = currentSelection;
            } else {
                this.selectedFamiliar = this.familiarList.get(0);
                lastSelectedFamiliar = selectedFamiliar;
            }
        } else {
            this.selectedFamiliar = null;
            lastSelectedFamiliar = null;
            m_169411_(familiarXpButton);
            m_169411_(slot1XpButton);
            m_169411_(slot2XpButton);
            m_169411_(slot3XpButton);
            familiarXpButton = null;
            slot1XpButton = null;
            slot2XpButton = null;
            slot3XpButton = null;
        }

        // The panel is rebuilt so its squares match the new list; refreshXpButtons then recreates
        // the XP buttons, with updateXpButtons returning early when nothing is selected.
        updateScrollPanel();
        refreshXpButtons();
    }

    /**
     * Adds an invisible 194 by 192 click area centred 4 above the screen centre. Left click
     * advances the menu skin index and right click steps back, wrapping: with 3 skins,
     * right-clicking at 0 gives (0 - 1 + 3) % 3 = 2. The index is stored through setSkinIndex,
     * sent with FamiliarSkinChangePacket, and the layout is rebuilt; familiars without menu skins
     * ignore the click.
     */
    private void updateSkinButton() {
        int buttonWidth = 194;
        int buttonHeight = 192;

        int buttonX = (f_96543_ - buttonWidth) / 2;
        int buttonY = (f_96544_ - buttonHeight) / 2 - 4;

        skinButton = new Button(buttonX, buttonY, buttonWidth, buttonHeight,
                TextComponent.f_131282_, button -> {}) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                if (this.m_198029_()) {
                    if (selectedFamiliar == null) {
                        return false;
                    }
                    FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(selectedFamiliar);
                    if (familiarData == null || familiarData.getMenuSkins().isEmpty()) {
                        return false;
                    }

                    List<ResourceLocation> skins = familiarData.getMenuSkins();
                    UUID playerUUID = player.m_142081_();
                    int currentIndex = FamiliarRegistryAPI.getSkinIndex(playerUUID, selectedFamiliar);

                    // Other mouse buttons leave the index unchanged but still store and send it.
                    if (button == 0) {
                        currentIndex = (currentIndex + 1) % skins.size();
                    } else if (button == 1) {
                        currentIndex = (currentIndex - 1 + skins.size()) % skins.size();
                    }

                    FamiliarRegistryAPI.setSkinIndex(playerUUID, selectedFamiliar, currentIndex);
                    ModNetworking.INSTANCE.sendToServer(new FamiliarSkinChangePacket(selectedFamiliar, currentIndex));
                    updateLayout();

                    return true;
                }
                return false;
            }
        };

        m_142416_(skinButton);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Restores the selection, sort, pack, list and scroll statics to their starting values; grid
     * preset, overlay position and render mode statics keep their values.
     */
    public static void resetStaticDefaults() {
        lastSelectedFamiliar = null;
        lastSortState = "A";
        lastSelectedPack = "ALL";
        lastSortedFamiliarList.clear();
        lastScrollOffset = 0;
        FamiliarsMenuInitializationSetup.clearCachedFamiliarList();
    }

    /**
     * Asks the server to save player data when a player exists, then clears the cached familiar
     * list and calls renderMethods.cleanup.
     */
    @Override
    public void m_7379_() {
        super.m_7379_();
        if (Minecraft.m_91087_().f_91074_ != null) {
            ModNetworking.INSTANCE.sendToServer(new SavePlayerDataPacket());
        }

        if (renderMethods != null) {
            FamiliarsMenuInitializationSetup.clearCachedFamiliarList();
            renderMethods.cleanup();
        }
    }

    /**
     * Calls cleanup as well, without the save request or cache clear done in m_7379_.
     */
    @Override
    public void m_7861_() {
        super.m_7861_();
        if (renderMethods != null) {
            renderMethods.cleanup();
        }
    }

    /**
     * Returns the fixed static flag; the per-player toggle set by the sound button is read through
     * ServerFamiliarConfig instead.
     */
    public static boolean areFamiliarSoundsEnabled() {
        return familiarSoundsEnabled;
    }
}
