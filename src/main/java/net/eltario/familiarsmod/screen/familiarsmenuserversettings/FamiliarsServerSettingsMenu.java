/*
 * Admin screen for a list of familiars: a scrollable icon grid of them, which can be filtered by
 * enabled/disabled status and by pack and switched on or off one at a time or in bulk, plus
 * editors for the selected familiar's unlock quest and its ability-slot abilities and quests. Data
 * flows from FamiliarsServerMenuInitializationSetup.populateFamiliarList into allFamiliarsList,
 * through applyFilters (filter, then sortByRarity) into filteredFamiliarsList, and from there into
 * a FamiliarScrollPanel, whose buttons set selectedFamiliarId and trigger updateLayout. Dropdown,
 * search and scrollbar-drag state live in FamiliarsServerMenuRenderMethods, which both the render
 * pass and the mouse and key handlers read. Edits go into client-side managers, some through
 * reflection, and are also sent to the server as packets. Static fields keep the grid scroll
 * offset, status filter and pack filter between screen instances, and admin mode is on from
 * construction until m_7861_.
 */
package net.eltario.familiarsmod.screen.familiarsmenuserversettings;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.ability.AbilitySlotIndex;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarAdminMode;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.save.SavePlayerDataPacket;
import net.eltario.familiarsmod.network.server.save.SaveServerCustomizationsPacket;
import net.eltario.familiarsmod.network.server.sync.AbilitySlotXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarDisableSyncPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarDataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.SyncFamiliarAbilitySettingsPacket;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsServerMenuConfig;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuBackgroundLayer;
import org.lwjgl.glfw.GLFW;

public class FamiliarsServerSettingsMenu extends Screen {

    public static final ResourceLocation FAMILIAR_WINDOW_BACKGROUND_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/familiar_window_background.png");
    private static final ResourceLocation BACKGROUND_TEXTURE = new ResourceLocation("minecraft", "textures/block/obsidian.png");
    private static final ResourceLocation FAMILIAR_SELECT_WINDOW_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/scrollable_window_ui.png");
    private static final ResourceLocation FAMILIAR_WINDOW_FOREGROUND_TEXTURE = new ResourceLocation("familiarsmod", "textures/gui/familiar_window_foreground.png");

    /**
     * Static so that it survives rebuilds and reopenings of this screen. The grid panel writes it
     * on wheel scroll and thumb drag, and every newly built panel reads it back through
     * setScrollOffset, which clamps it to the new list's range.
     */
    private static int lastScrollOffset = 0;
    /**
     * Static copies of the two filters. cycleStatusFilter and cyclePackFilter write them, and
     * m_7856_ copies them into the instance fields before calling applyFilters, so a reopened
     * screen shows the same filtered view.
     */
    private static String lastStatusSortState = "A";
    private static String lastSelectedPack = "ALL";

    /**
     * Status filter code. cycleStatusFilter steps it "A" → "D" → "E" → "A", and applyFilters keeps
     * disabled familiars for "D", enabled ones for "E" and all of them otherwise. The cycle
     * matches on these literals but assigns FamiliarsServerMenuConfig constants, so those
     * constants must hold the same three strings for the cycle to keep advancing.
     */
    private String statusSortState = "A";
    /**
     * Pack filter. It is either the value compared against ALL_PACKS_VALUE, which keeps every
     * pack, or a pack name taken from FamiliarData.getPackName.
     */
    private String selectedPack = "ALL";

    private final Screen parentScreen;
    private final Player player;
    private int windowCenterX;
    private int windowCenterY;

    /**
     * Familiar whose details, XP buttons and dropdowns are shown. m_7856_ only fills it while it
     * is null, so re-running m_7856_ keeps the current choice. Grid buttons overwrite it, and when
     * it is null the detail rendering is skipped.
     */
    private ResourceLocation selectedFamiliarId = null;
    /**
     * Entity instance reused for rendering while the same familiar stays selected.
     * prepareEntityForRendering discards it and builds a new one when the selection changes.
     */
    private BaseFamiliarEntity cachedFamiliar = null;

    private final FamiliarsServerMenuRenderMethods renderMethods;
    private final FamiliarsServerMenuXpManager xpManager;

    /**
     * Full list behind the stats box and the pack cycle. m_7856_ reloads it on every call.
     */
    private List<ResourceLocation> allFamiliarsList = new ArrayList<>();
    /**
     * applyFilters replaces this with a new list on every call, while a panel keeps the list
     * reference it was built with. After filtering, the panel therefore has to be rebuilt
     * (updateScrollPanel or updateLayout) before the grid shows the new result.
     */
    private List<ResourceLocation> filteredFamiliarsList = new ArrayList<>();
    private FamiliarScrollPanel familiarScrollPanel;
    private Button backButton;
    private Button enableAllButton;
    private Button disableAllButton;
    private Button statusFilterButton;
    private Button packFilterButton;

    /**
     * Both helpers get the same player object, which is read once from
     * Minecraft.m_91087_().f_91074_ here. Admin mode is switched on at construction and switched
     * off again in m_7861_.
     */
    public FamiliarsServerSettingsMenu(Screen parentScreen) {
        super(new TextComponent("Server Settings"));
        this.parentScreen = parentScreen;
        this.player = Minecraft.m_91087_().f_91074_;
        this.renderMethods = new FamiliarsServerMenuRenderMethods(this.player);
        this.xpManager = new FamiliarsServerMenuXpManager(this.player);
        FamiliarAdminMode.setAdminMode(true);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The window centre is half of f_96543_ and f_96544_, moved by the configured offsets. For
        // example, with f_96543_ = 480 and WINDOW_OFFSET_X = 10 the centre x is 250. Panel,
        // filter, stats and back button positions all depend on these two values.
        this.windowCenterX = this.f_96543_ / 2 + FamiliarsServerMenuConfig.WINDOW_OFFSET_X;
        this.windowCenterY = this.f_96544_ / 2 + FamiliarsServerMenuConfig.WINDOW_OFFSET_Y;

        this.allFamiliarsList = FamiliarsServerMenuInitializationSetup.populateFamiliarList();

        // The initializer only runs when no familiar has been picked yet, so a re-layout does not
        // reset what the user chose.
        if (this.selectedFamiliarId == null) {
            this.selectedFamiliarId = FamiliarsServerMenuInitializationSetup.initializeSelectedFamiliar(
                    player.m_142081_(), allFamiliarsList);
        }
        // The XP manager needs the selected id before createXpButtons runs. The buttons are
        // anchored on the raw screen centre rather than windowCenterX/Y.
        this.xpManager.setSelectedFamiliar(this.selectedFamiliarId);
        this.xpManager.createXpButtons(this.f_96543_ / 2, this.f_96544_ / 2);

        // Copies the remembered filters in before filtering. Otherwise a rebuilt screen would show
        // the full list while the filter buttons showed the old state.
        this.statusSortState = lastStatusSortState;
        this.selectedPack = lastSelectedPack;
        applyFilters();

        // The left edge is windowCenterX − (BACK_BUTTON_WIDTH / 2 − BACK_BUTTON_OFFSET_X): the
        // button is centred on the window and shifted right by the offset. With width 60 and
        // offset 10 the left edge is windowCenterX − 20.
        this.backButton = new Button(this.windowCenterX - (FamiliarsServerMenuConfig.BACK_BUTTON_WIDTH / 2 - FamiliarsServerMenuConfig.BACK_BUTTON_OFFSET_X),
                this.windowCenterY + FamiliarsServerMenuConfig.BACK_BUTTON_OFFSET_Y,
                FamiliarsServerMenuConfig.BACK_BUTTON_WIDTH, FamiliarsServerMenuConfig.BACK_BUTTON_HEIGHT,
                new TextComponent(FamiliarsServerMenuConfig.BACK_BUTTON_TEXT),
                button -> this.returnToParentScreen()) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                // After the default drawing, the label is drawn again in BACK_BUTTON_TEXT_COLOR.
                // The y value top + (height − 8) / 2 centres an 8-pixel line, so a 20-pixel-high
                // button gets its text 6 pixels down.
                super.m_6303_(poseStack, mouseX, mouseY, partialTicks);
                if (this.m_6035_() != null) {
                    m_93215_(poseStack, Minecraft.m_91087_().f_91062_, this.m_6035_(),
                            this.f_93620_ + this.f_93618_ / 2, this.f_93621_ + ( this.f_93619_ - 8 ) / 2, FamiliarsServerMenuConfig.BACK_BUTTON_TEXT_COLOR);
                }
            }
        };

        // The filter and bulk-action helpers register their own buttons. The back button and panel
        // are registered below, and the XP manager adds its buttons last.
        createFilterButtons();
        createBulkActionButtons();
        this.familiarScrollPanel = new FamiliarScrollPanel(
                FamiliarsServerMenuConfig.SCROLL_PANEL_WIDTH,
                FamiliarsServerMenuConfig.SCROLL_PANEL_HEIGHT,
                this.windowCenterX - FamiliarsServerMenuConfig.SCROLL_PANEL_WIDTH / 2 + FamiliarsServerMenuConfig.SCROLL_PANEL_OFFSET_X,
                this.windowCenterY - FamiliarsServerMenuConfig.SCROLL_PANEL_HEIGHT / 2 + FamiliarsServerMenuConfig.SCROLL_PANEL_OFFSET_Y,
                this.filteredFamiliarsList);
        // The remembered offset goes through setScrollOffset, which clamps it, so a shorter
        // filtered list cannot leave the grid scrolled past its end.
        this.familiarScrollPanel.setScrollOffset(lastScrollOffset);
        this.m_142416_(backButton);
        this.m_142416_(familiarScrollPanel);
        this.xpManager.addButtonsToScreen(this);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        this.m_7333_(poseStack);
        renderBackgroundTexture(poseStack);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int windowWidth = 256;
        int windowHeight = 256;

        FamiliarsMenuBackgroundLayer.renderCenteredWindow(poseStack, centerX, centerY, windowWidth, windowHeight, FAMILIAR_WINDOW_BACKGROUND_TEXTURE);

        poseStack.m_85836_();
        poseStack.m_85837_(0, 0, 10);
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, FAMILIAR_SELECT_WINDOW_TEXTURE);
        RenderSystem.m_69478_();
        // A 256×256 texture whose top-left corner sits 128 pixels up and left of windowCenterX/Y,
        // so it is centred on the offset window centre, not on the plain screen centre used just
        // above.
        m_93133_(poseStack, windowCenterX - 128, windowCenterY - 128, 0.0F, 0.0F, 256, 256, 256, 256);
        RenderSystem.m_69461_();
        poseStack.m_85849_();

        m_93215_(poseStack, f_96547_, f_96539_, windowCenterX + 1, windowCenterY + FamiliarsServerMenuConfig.TITLE_OFFSET_Y, FamiliarsServerMenuConfig.TITLE_TEXT_COLOR);

        // The enabled and disabled counts come from the full list, not the filtered one. For
        // example, 10 familiars with 3 disabled give Enabled 7 and Disabled 3 whatever filter is
        // active.
        int totalFamiliars = allFamiliarsList.size();
        long disabledFamiliars = allFamiliarsList.stream()
                .filter(FamiliarRegistryAPI::isFamiliarDisabled)
                .count();
        int enabledFamiliars = totalFamiliars - (int) disabledFamiliars;

        int visibleFamiliars = filteredFamiliarsList.size();
        // The "Showing" figure is passed only while the status or pack filter is narrowing the
        // list. Otherwise −1 tells renderStatsBox to draw just two columns.
        boolean isFiltering = !FamiliarsServerMenuConfig.STATUS_ALL.equals(statusSortState) || !FamiliarsServerMenuConfig.ALL_PACKS_VALUE.equals(selectedPack);
        renderStatsBox(poseStack, enabledFamiliars, (int) disabledFamiliars, isFiltering ? visibleFamiliars : -1);

        int familiarUnlockWindowCenterX = this.f_96543_ / 2;
        int familiarWindowCenterY = this.f_96544_ / 2;
        // The unlock panel is centred 202 pixels to the right of the screen centre, next to the
        // main window.
        int unlockWindowCenterX = familiarUnlockWindowCenterX + 202;

        poseStack.m_85836_();
        poseStack.m_85837_(0, 0, 0);
        FamiliarsMenuBackgroundLayer.renderWindowBackground(poseStack, unlockWindowCenterX, familiarWindowCenterY, 256, 256, FamiliarsMenu.UNLOCK_UI_TEXTURE);
        poseStack.m_85849_();

        poseStack.m_85836_();
        poseStack.m_85837_(0, 0, 50);
        FamiliarsMenuBackgroundLayer.renderCenteredWindow(poseStack, centerX, centerY, windowWidth, windowHeight, FAMILIAR_WINDOW_FOREGROUND_TEXTURE);
        poseStack.m_85849_();

        if (selectedFamiliarId != null) {
            renderSelectedFamiliar(poseStack, mouseX, mouseY, partialTicks);

            // The familiar quest dropdown is drawn after the selected familiar's UI so that it
            // sits on top of the details it covers.
            if (renderMethods.isShowingFamiliarQuestDropdown()) {
                renderMethods.showFamiliarQuestDropdown(poseStack, this.f_96543_ / 2, this.f_96544_ / 2);
            }
        }

        super.m_6305_(poseStack, mouseX, mouseY, partialTicks);
    }

    /**
     * Rebuilds the widgets after a new familiar is picked in the grid. It calls m_169413_ first
     * and then creates and registers the panel, filter, bulk and back buttons again. It reuses the
     * current filteredFamiliarsList and does not re-run applyFilters.
     */
    public void updateLayout() {
        this.m_169413_();

        // If nothing is selected, the first visible familiar is used. With an empty filtered list
        // the selection stays null and no detail view is drawn.
        if (selectedFamiliarId == null && !filteredFamiliarsList.isEmpty()) {
            selectedFamiliarId = filteredFamiliarsList.get(0);
        }

        updateXpButtons();

        this.familiarScrollPanel = new FamiliarScrollPanel(
                FamiliarsServerMenuConfig.SCROLL_PANEL_WIDTH,
                FamiliarsServerMenuConfig.SCROLL_PANEL_HEIGHT,
                this.windowCenterX - FamiliarsServerMenuConfig.SCROLL_PANEL_WIDTH / 2 + FamiliarsServerMenuConfig.SCROLL_PANEL_OFFSET_X,
                this.windowCenterY - FamiliarsServerMenuConfig.SCROLL_PANEL_HEIGHT / 2 + FamiliarsServerMenuConfig.SCROLL_PANEL_OFFSET_Y,
                this.filteredFamiliarsList);
        // The remembered offset is reapplied so that picking a familiar does not jump the grid
        // back to the top.
        this.familiarScrollPanel.setScrollOffset(lastScrollOffset);

        this.createFilterButtons();

        this.createBulkActionButtons();

        this.backButton = new Button(this.windowCenterX - (FamiliarsServerMenuConfig.BACK_BUTTON_WIDTH / 2 - FamiliarsServerMenuConfig.BACK_BUTTON_OFFSET_X),
                this.windowCenterY + FamiliarsServerMenuConfig.BACK_BUTTON_OFFSET_Y,
                FamiliarsServerMenuConfig.BACK_BUTTON_WIDTH, FamiliarsServerMenuConfig.BACK_BUTTON_HEIGHT,
                new TextComponent(FamiliarsServerMenuConfig.BACK_BUTTON_TEXT),
                button -> this.returnToParentScreen()) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                super.m_6303_(poseStack, mouseX, mouseY, partialTicks);
                if (this.m_6035_() != null) {
                    m_93215_(poseStack, Minecraft.m_91087_().f_91062_, this.m_6035_(),
                            this.f_93620_ + this.f_93618_ / 2, this.f_93621_ + ( this.f_93619_ - 8 ) / 2, FamiliarsServerMenuConfig.BACK_BUTTON_TEXT_COLOR);
                }
            }
        };

        this.m_142416_(backButton);
        this.m_142416_(familiarScrollPanel);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && renderMethods != null) {
            if ((renderMethods.isShowingFamiliarQuestDropdown() || renderMethods.getCurrentDropdownCategory() != null) &&
                    handleScrollbarClick(mouseX, mouseY)) {
                return true;
            }
        }
        if (xpManager != null && xpManager.checkButtonClicks(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 1) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            // The XP column covers x from centre + 245 to centre + 272 (245 plus the 27-pixel
            // width) and y from centre − 128 to centre + 89. A right press there returns true
            // before any other right-click handling.
            int xpBoxCenterX = centerX + 250 - 5;
            int xpButtonWidth = 17;
            int xpBoxStartY = centerY - 118 - 10;
            int xpBoxWidth = xpButtonWidth + 10;
            int xpBoxEndY = centerY + 39 + 50;

            if (mouseX >= xpBoxCenterX && mouseX <= xpBoxCenterX + xpBoxWidth &&
                mouseY >= xpBoxStartY && mouseY <= xpBoxEndY) {
                return true; // Block right-click propagation if over XP button tile
            }
        }
        // With the familiar quest dropdown open, a press that hits neither an item nor the search
        // bar closes it when it lands outside. The press then continues down the chain, so the
        // same press can still reach the boxes below or super.
        if (button == 0 && renderMethods != null && renderMethods.isShowingFamiliarQuestDropdown()) {
            if (handleFamiliarQuestDropdownClick(mouseX, mouseY)) {
                return true;
            }
            if (handleSearchBarClick(mouseX, mouseY)) {
                return true;
            }
            closeFamiliarQuestDropdownIfClickedOutside(mouseX, mouseY);
        }
        // The same sequence for a slot's ability or quest dropdown, keyed by the category
        // currently held by renderMethods.
        if (button == 0 && renderMethods != null && renderMethods.getCurrentDropdownCategory() != null) {
            if (handleDropdownClick(mouseX, mouseY)) {
                return true;
            }
            if (handleSearchBarClick(mouseX, mouseY)) {
                return true;
            }
            closeDropdownIfClickedOutside(mouseX, mouseY);
        }
        if (button == 1) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            // The familiar quest box spans x centre + 138 to centre + 266 and y centre − 118 to
            // centre − 70. A right press there flips showingFamiliarQuest, which decides whether a
            // later left press in the same box opens the quest dropdown.
            int familiarDescBoxX = centerX + 138;
            int familiarDescBoxY = centerY - 118;
            int familiarDescBoxWidth = 129;
            int familiarDescBoxHeight = 49;
            if (mouseX >= familiarDescBoxX && mouseX < familiarDescBoxX + familiarDescBoxWidth &&
                    mouseY >= familiarDescBoxY && mouseY < familiarDescBoxY + familiarDescBoxHeight) {
                renderMethods.showingFamiliarQuest = !renderMethods.showingFamiliarQuest;
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                return true;
            }
            // Right press on an ability box. Each box sits at the same x as the quest box, with a
            // y offset from getAbilityBoxYPosition for its slot index. Only categories in the
            // cached ability map for the selected familiar are tested, and the first box that
            // contains the point receives handleRightClick.
            if (renderMethods != null) {
                Map<String, String> familiarAbilities = null;
                if (this.selectedFamiliarId != null) {
                    familiarAbilities = renderMethods.getCachedAbilitiesForFamiliar(this.selectedFamiliarId);
                }
                if (familiarAbilities != null) {
                    for (String category : familiarAbilities.keySet()) {
                        int slotIndex = AbilitySlotIndex.getSlotIndex(category);
                        int abilityBoxX = this.f_96543_ / 2 + 138;
                        int abilityBoxY = this.f_96544_ / 2 + renderMethods.getAbilityBoxYPosition(slotIndex);
                        int abilityBoxWidth = 129;
                        int abilityBoxHeight = 49;
                        if (mouseX >= abilityBoxX && mouseX < abilityBoxX + abilityBoxWidth &&
                                mouseY >= abilityBoxY && mouseY < abilityBoxY + abilityBoxHeight) {
                            renderMethods.handleRightClick(category);
                            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                            return true;
                        }
                    }
                }
            }
        }
        else if (button == 0) {
            // A left press on the top box opens the familiar quest dropdown only while
            // showingFamiliarQuest is set by an earlier right press.
            if (renderMethods != null && renderMethods.showingFamiliarQuest && this.selectedFamiliarId != null) {
                int centerX = this.f_96543_ / 2;
                int centerY = this.f_96544_ / 2;
                int familiarQuestBoxX = centerX + 138;
                int familiarQuestBoxY = centerY - 118;
                int familiarQuestBoxWidth = 129;
                int familiarQuestBoxHeight = 49;
                if (mouseX >= familiarQuestBoxX && mouseX < familiarQuestBoxX + familiarQuestBoxWidth &&
                        mouseY >= familiarQuestBoxY && mouseY < familiarQuestBoxY + familiarQuestBoxHeight) {
                    renderMethods.openFamiliarQuestDropdown();
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                    return true;
                }
            }
            if (renderMethods != null) {
                Map<String, String> familiarAbilities = null;
                if (this.selectedFamiliarId != null) {
                    familiarAbilities = renderMethods.getCachedAbilitiesForFamiliar(this.selectedFamiliarId);
                }
                if (familiarAbilities != null) {
                    for (String category : familiarAbilities.keySet()) {
                        int slotIndex = AbilitySlotIndex.getSlotIndex(category);
                        int abilityBoxX = this.f_96543_ / 2 + 138;
                        int abilityBoxY = this.f_96544_ / 2 + renderMethods.getAbilityBoxYPosition(slotIndex);
                        int abilityBoxWidth = 129;
                        int abilityBoxHeight = 49;
                        if (mouseX >= abilityBoxX && mouseX < abilityBoxX + abilityBoxWidth &&
                                mouseY >= abilityBoxY && mouseY < abilityBoxY + abilityBoxHeight) {
                            // Pressing the box of the category whose dropdown is already open
                            // closes it. Any other box opens its own dropdown, listing quests or
                            // abilities according to that category's flag in showQuestPerCategory,
                            // which defaults to false.
                            if (category.equals(renderMethods.getCurrentDropdownCategory())) {
                                renderMethods.closeDropdown();
                            } else {
                                boolean isQuestSlot = renderMethods.showQuestPerCategory.getOrDefault(category, false);
                                renderMethods.openDropdown(category, isQuestSlot);
                            }
                            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                            return true;
                        }
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (renderMethods != null) {
            if (renderMethods.isShowingFamiliarQuestDropdown()) {
                List<String> items = renderMethods.getFilteredQuests();
                int itemHeight = 20;
                int totalHeight = items.size() * itemHeight;
                int maxVisibleItems = 3;
                int visibleHeight = Math.min(maxVisibleItems * itemHeight, totalHeight);
                int maxScroll = Math.max(0, totalHeight - visibleHeight);
                int scrollOffset = renderMethods.getDropdownScrollOffset();
                int scrollAmount = 20;
                int newOffset = scrollOffset - (int)(delta * scrollAmount);
                newOffset = Math.max(0, Math.min(newOffset, maxScroll));
                renderMethods.setDropdownScrollOffset(newOffset);
                return true;
            }
            else if (renderMethods.getCurrentDropdownCategory() != null) {
                List<String> items;
                // A slot dropdown lists quests or abilities depending on isShowingQuestDropdown.
                // The scroll range is computed from the same filtered list the dropdown shows.
                if (renderMethods.isShowingQuestDropdown()) {
                    items = renderMethods.getFilteredQuests();
                } else {
                    items = renderMethods.getFilteredAbilities();
                }
                int itemHeight = 20;
                int totalHeight = items.size() * itemHeight;
                int maxVisibleItems = 3;
                int visibleHeight = Math.min(maxVisibleItems * itemHeight, totalHeight);
                int maxScroll = Math.max(0, totalHeight - visibleHeight);
                int scrollOffset = renderMethods.getDropdownScrollOffset();
                int scrollAmount = 20;
                int newOffset = scrollOffset - (int)(delta * scrollAmount);
                newOffset = Math.max(0, Math.min(newOffset, maxScroll));
                renderMethods.setDropdownScrollOffset(newOffset);
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (renderMethods != null && renderMethods.isDraggingScrollbar()) {
            List<String> items;
            if (renderMethods.isShowingFamiliarQuestDropdown()) {
                items = renderMethods.getFilteredQuests();
            } else if (renderMethods.isShowingQuestDropdown()) {
                items = renderMethods.getFilteredQuests();
            } else {
                items = renderMethods.getFilteredAbilities();
            }
            int itemHeight = 20;
            int totalHeight = items.size() * itemHeight;
            int maxVisibleItems = 3;
            int visibleHeight = Math.min(maxVisibleItems * itemHeight, totalHeight);
            int maxScroll = Math.max(0, totalHeight - visibleHeight);
            if (maxScroll > 0) {
                int centerX = this.f_96543_ / 2;
                int centerY = this.f_96544_ / 2;
                int dropdownHeight;
                int dropdownY;
                if (renderMethods.isShowingFamiliarQuestDropdown()) {
                    dropdownY = centerY - 118;
                    int searchBarHeight = 20;
                    dropdownHeight = visibleHeight;
                } else {
                    dropdownHeight = visibleHeight;
                }
                float dragPercent = (float)(mouseY - renderMethods.getDragStartY()) / dropdownHeight * 2;
                int dragOffset = renderMethods.getDragStartOffset() + (int)(dragPercent * maxScroll);
                dragOffset = Math.max(0, Math.min(dragOffset, maxScroll));
                renderMethods.setDropdownScrollOffset(dragOffset);
                return true;
            }
            // Returns true even when the list is too short to scroll, so a started drag never
            // falls through to other widgets.
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Ends only the dropdown drag held in renderMethods. The grid's own thumb drag is released
        // through super, which reaches the panel's m_6348_.
        if (renderMethods != null && renderMethods.isDraggingScrollbar()) {
            renderMethods.endScrollDrag();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Hit test for a dropdown scrollbar. The track starts 69 pixels below the box top (the
     * 49-pixel box plus the 20-pixel search bar). In x, the accepted zone runs from 5 pixels left
     * of the bar to 5 pixels right of its 10-pixel width. A press jumps the offset to the same
     * fraction of the scroll range and then starts a drag from that y.
     */
    private boolean handleScrollbarClick(double mouseX, double mouseY) {
        if (renderMethods == null) {
            return false;
        }
        if (renderMethods.isShowingFamiliarQuestDropdown()) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int dropdownX = centerX + 138;
            int dropdownY = centerY - 118;
            int dropdownWidth = 129;
            int searchBarHeight = 20;
            int scrollbarWidth = 10;
            int scrollbarX = dropdownX + dropdownWidth - scrollbarWidth - 2;
            // The familiar quest dropdown uses a 5-row track (100 pixels). Example: 8 quests give
            // 160 pixels of content and a scroll range of 60. A press 25 pixels into the track
            // gives 25 / 100 × 60 = 15.
            int maxVisibleItems = 5;
            int visibleHeight = maxVisibleItems * 20;
            List<String> items = renderMethods.getFilteredQuests();
            int itemHeight = 20;
            int totalHeight = items.size() * itemHeight;
            int actualVisibleHeight = Math.min(maxVisibleItems * itemHeight, totalHeight);
            int maxScroll = Math.max(0, totalHeight - actualVisibleHeight);
            if (mouseX >= scrollbarX - 5 && mouseX < scrollbarX + scrollbarWidth + 5 &&
                    mouseY >= dropdownY + 49 + searchBarHeight && mouseY <= dropdownY + 49 + searchBarHeight + visibleHeight) {
                if (maxScroll > 0) {
                    float percentage = (float)(mouseY - (dropdownY + 49 + searchBarHeight)) / visibleHeight;
                    int newScrollOffset = (int)(percentage * maxScroll);
                    renderMethods.setDropdownScrollOffset(newScrollOffset);
                }
                renderMethods.startScrollDrag((int)mouseY);
                return true;
            }
            return false;
        }
        if (renderMethods.getCurrentDropdownCategory() == null) {
            return false;
        }
        String category = renderMethods.getCurrentDropdownCategory();
        int slotIndex = AbilitySlotIndex.getSlotIndex(category);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int dropdownX = centerX + 138;
        int dropdownY = centerY + renderMethods.getAbilityBoxYPosition(slotIndex);
        int dropdownWidth = 129;
        int searchBarHeight = 20;
        int scrollbarWidth = 10;
        int scrollbarX = dropdownX + dropdownWidth - scrollbarWidth - 2;
        // Slot dropdowns use a 3-row, 60-pixel track, and the box position comes from the slot
        // index of the open category.
        int maxVisibleItems = 3;
        int visibleHeight = maxVisibleItems * 20;
        List<String> items;
        if (renderMethods.isShowingQuestDropdown()) {
            items = renderMethods.getFilteredQuests();
        } else {
            items = renderMethods.getFilteredAbilities();
        }
        int itemHeight = 20;
        int totalHeight = items.size() * itemHeight;
        int actualVisibleHeight = Math.min(maxVisibleItems * itemHeight, totalHeight);
        int maxScroll = Math.max(0, totalHeight - actualVisibleHeight);
        if (mouseX >= scrollbarX - 5 && mouseX < scrollbarX + scrollbarWidth + 5 &&
                mouseY >= dropdownY + 49 + searchBarHeight && mouseY <= dropdownY + 49 + searchBarHeight + visibleHeight) {
            if (maxScroll > 0) {
                float percentage = (float)(mouseY - (dropdownY + 49 + searchBarHeight)) / visibleHeight;
                int newScrollOffset = (int)(percentage * maxScroll);
                renderMethods.setDropdownScrollOffset(newScrollOffset);
            }
            renderMethods.startScrollDrag((int)mouseY);
            return true;
        }
        return false;
    }

    /**
     * Maps a left press to a dropdown row. Rows start below the search bar, row i has its top at
     * start + 20·i − scroll offset, and only x left of the scrollbar counts. Example: offset 20
     * and a press 25 pixels below the start land in row 2, whose top is start + 20.
     */
    private boolean handleDropdownClick(double mouseX, double mouseY) {
        if (renderMethods == null) {
            return false;
        }
        if (renderMethods.isShowingFamiliarQuestDropdown()) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int dropdownX = centerX + 138;
            int dropdownY = centerY - 118;
            int dropdownWidth = 129;
            int searchBarHeight = 20;
            int scrollbarWidth = 6;
            int dropdownStartY = dropdownY + 49 + searchBarHeight;
            int scrollbarX = dropdownX + dropdownWidth - scrollbarWidth - 2;
            if (mouseX >= dropdownX && mouseX < scrollbarX - 2 && mouseY >= dropdownStartY) {
                List<String> items = renderMethods.getFilteredQuests();
                int itemHeight = 20;
                for (int i = 0; i < items.size(); i++) {
                    int y = dropdownStartY + i * itemHeight - renderMethods.getDropdownScrollOffset();
                    if (mouseY >= y && mouseY < y + itemHeight) {
                        String selectedId = items.get(i);
                        // A failure while applying the choice is only printed. The dropdown still
                        // closes and the press counts as handled.
                        try {
                            if (selectedFamiliarId != null) {
                                handleFamiliarQuestSelection(selectedFamiliarId, selectedId);
                                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                            }
                        } catch (Exception e) {
                            System.err.println("Error setting familiar quest: " + e.getMessage());
                        }
                        renderMethods.closeFamiliarQuestDropdown();
                        return true;
                    }
                }
            }
            return false;
        }
        if (renderMethods.getCurrentDropdownCategory() == null) {
            return false;
        }
        String category = renderMethods.getCurrentDropdownCategory();
        int slotIndex = AbilitySlotIndex.getSlotIndex(category);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int dropdownX = centerX + 138;
        int dropdownY = centerY + renderMethods.getAbilityBoxYPosition(slotIndex);
        int dropdownWidth = 129;
        int searchBarHeight = 20;
        int scrollbarWidth = 6;
        int dropdownStartY = dropdownY + 49 + searchBarHeight;
        int scrollbarX = dropdownX + dropdownWidth - scrollbarWidth - 2;
        if (mouseX >= dropdownX && mouseX < scrollbarX - 2 && mouseY >= dropdownStartY) {
            List<String> items;
            if (renderMethods.isShowingQuestDropdown()) {
                items = renderMethods.getFilteredQuests();
            } else {
                items = renderMethods.getFilteredAbilities();
            }
            int itemHeight = 20;
            for (int i = 0; i < items.size(); i++) {
                int y = dropdownStartY + i * itemHeight - renderMethods.getDropdownScrollOffset();
                if (mouseY >= y && mouseY < y + itemHeight) {
                    String selectedId = items.get(i);
                    try {
                        if (selectedFamiliarId != null) {
                            // Whether the choice is stored as the slot's unlock quest or as the
                            // slot's ability depends on which list the dropdown is showing.
                            if (renderMethods.isShowingQuestDropdown()) {
                                handleQuestSelection(selectedFamiliarId, category, selectedId);
                            } else {
                                handleAbilitySelection(selectedFamiliarId, category, selectedId);
                            }
                            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                        }
                    } catch (Exception e) {
                        System.err.println("Error setting " + (renderMethods.isShowingQuestDropdown() ? "quest" : "ability") + ": " + e.getMessage());
                    }
                    renderMethods.closeDropdown();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Row hit test for the familiar quest dropdown, with the same geometry as the first branch of
     * handleDropdownClick. m_6375_ calls this one first while that dropdown is open.
     */
    private boolean handleFamiliarQuestDropdownClick(double mouseX, double mouseY) {
        if (renderMethods == null || !renderMethods.isShowingFamiliarQuestDropdown()) {
            return false;
        }
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int dropdownX = centerX + 138;
        int dropdownY = centerY - 118;
        int dropdownWidth = 129;
        int searchBarHeight = 20;
        int scrollbarWidth = 6;
        int dropdownStartY = dropdownY + 49 + searchBarHeight;
        int scrollbarX = dropdownX + dropdownWidth - scrollbarWidth - 2;
        if (mouseX >= dropdownX && mouseX < scrollbarX - 2 && mouseY >= dropdownStartY) {
            List<String> items = renderMethods.getFilteredQuests();
            int itemHeight = 20;
            for (int i = 0; i < items.size(); i++) {
                int y = dropdownStartY + i * itemHeight - renderMethods.getDropdownScrollOffset();
                if (mouseY >= y && mouseY < y + itemHeight) {
                    String selectedId = items.get(i);
                    try {
                        if (selectedFamiliarId != null) {
                            handleFamiliarQuestSelection(selectedFamiliarId, selectedId);
                            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    renderMethods.closeFamiliarQuestDropdown();
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void handleAbilitySelection(ResourceLocation familiarId, String category, String abilityId) {
        try {
            Field familiarAbilitiesField = AbilityActionManager.class.getDeclaredField("familiarAbilities");
            familiarAbilitiesField.setAccessible(true);
            Map<ResourceLocation, Map<String, String>> familiarAbilities =
                    (Map<ResourceLocation, Map<String, String>>) familiarAbilitiesField.get(AbilityActionManager.getInstance());
            Map<String, String> abilities = familiarAbilities.computeIfAbsent(familiarId, k -> new HashMap<>());
            String oldAbility = abilities.get(category);
            abilities.put(category, abilityId);
            ModNetworking.INSTANCE.sendToServer(new SyncFamiliarAbilitySettingsPacket(familiarId, category, abilityId));
            renderMethods.clearAbilityCache(familiarId);
            for (Map.Entry<ResourceLocation, Map<String, String>> entry : familiarAbilities.entrySet()) {
                for (Map.Entry ignored : entry.getValue().entrySet()) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void handleQuestSelection(ResourceLocation familiarId, String category, String questId) {
        try {
            int slotNumber = AbilitySlotIndex.getSlotIndex(category) + 1;
            UUID playerUUID = Minecraft.m_91087_().f_91074_.m_142081_();
            ResourceLocation fullSlotKey = new ResourceLocation(familiarId.m_135827_(),
                    familiarId.m_135815_() + "_slot" + slotNumber);
            Field requirementsField = AbilitySlotUnlockManager.class.getDeclaredField("playerAbilityUnlockRequirements");
            requirementsField.setAccessible(true);
            Map<UUID, Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement>> requirements =
                    (Map<UUID, Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement>>) requirementsField.get(AbilitySlotUnlockManager.getInstance());
            // Per-player requirement maps are created on demand as ConcurrentHashMap instances
            // keyed by the player's UUID.
            Map<ResourceLocation, AbilitySlotUnlockManager.UnlockRequirement> playerReqs =
                    requirements.computeIfAbsent(playerUUID, k -> new ConcurrentHashMap<>());
            int xpLevel = 0;
            AbilitySlotUnlockManager.UnlockRequirement currentReq = playerReqs.get(fullSlotKey);
            if (currentReq != null) {
                xpLevel = currentReq.xpLevel;
            }
            Constructor<AbilitySlotUnlockManager.UnlockRequirement> constructor =
                    AbilitySlotUnlockManager.UnlockRequirement.class.getDeclaredConstructor(String.class, int.class);
            constructor.setAccessible(true);
            // A new requirement object replaces the old one rather than being changed in place.
            // The packet carries slotNumber − 1, which is the zero-based index again.
            AbilitySlotUnlockManager.UnlockRequirement newReq = constructor.newInstance(questId, xpLevel);
            playerReqs.put(fullSlotKey, newReq);

            // Send the new slot requirement to the server
            ModNetworking.INSTANCE.sendToServer(
                new AbilitySlotXpSyncPacket(playerUUID, familiarId, slotNumber - 1, xpLevel, questId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the familiar's own unlock quest for this player and keeps any existing XP level. An
     * unknown, non-empty quest id gets a placeholder QuestMetadata entry so that later lookups by
     * that id find something. A null or empty quest id skips that step but is still stored and
     * sent. The method returns early when familiarId is null.
     */
    public void handleFamiliarQuestSelection(ResourceLocation familiarId, String questId) {
        if (familiarId == null) {
            return;
        }
        UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();
        FamiliarUnlockManager.UnlockRequirement currentReq =
                FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
        int xpLevel = currentReq != null ? currentReq.getRequiredXpLevel() : 0;
        FamiliarUnlockManager.getInstance().setFamiliarUnlockRequirement(playerId, familiarId, questId, xpLevel);
        if (questId != null && !questId.isEmpty()) {
            QuestMetadata existingMetadata = QuestActionManager.getInstance().getQuestMetadata(questId);
            if (existingMetadata == null) {
                QuestMetadata metadata = QuestMetadata.createSyncedInstance(questId, "customQuest", 0x55AAFF, 0, 1, "", false, false, false);
                QuestActionManager.getInstance().questMetadataMap.put(questId, metadata);
            }
        }
        // After the packet is sent, the dropdown is closed and the shared render cache is
        // invalidated, so the next frame redraws with the new requirement.
        ModNetworking.INSTANCE.sendToServer(new FamiliarXpSyncPacket(playerId, familiarId, xpLevel, questId, false));
        renderMethods.closeFamiliarQuestDropdown();
        FamiliarsServerMenuRenderMethods.invalidateRenderCache();
    }

    /**
     * The search bar is the 20-pixel strip directly below the 49-pixel box, at the box's full
     * 129-pixel width. Focusing it sends later key and character input to the search text, through
     * m_7933_ and m_5534_.
     */
    private boolean handleSearchBarClick(double mouseX, double mouseY) {
        if (renderMethods == null) {
            return false;
        }
        if (renderMethods.isShowingFamiliarQuestDropdown()) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int dropdownX = centerX + 138;
            int dropdownY = centerY - 118;
            int dropdownWidth = 129;
            int searchBarHeight = 20;
            if (mouseX >= dropdownX && mouseX < dropdownX + dropdownWidth &&
                    mouseY >= dropdownY + 49 && mouseY < dropdownY + 49 + searchBarHeight) {
                renderMethods.setSearchBarFocused(true);
                return true;
            }
            return false;
        }
        if (renderMethods.getCurrentDropdownCategory() == null) {
            return false;
        }
        String category = renderMethods.getCurrentDropdownCategory();
        int slotIndex = AbilitySlotIndex.getSlotIndex(category);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int dropdownX = centerX + 138;
        int dropdownY = centerY + renderMethods.getAbilityBoxYPosition(slotIndex);
        int dropdownWidth = 129;
        int searchBarHeight = 20;
        if (mouseX >= dropdownX && mouseX < dropdownX + dropdownWidth &&
                mouseY >= dropdownY + 49 && mouseY < dropdownY + 49 + searchBarHeight) {
            renderMethods.setSearchBarFocused(true);
            return true;
        }
        return false;
    }

    /**
     * Closes the slot dropdown when a press lands left or right of its 129-pixel width, above the
     * box top, or more than 49 + 220 pixels below the box top (20-pixel search bar plus 10 rows of
     * 20). For a box at y = 50, presses below 319 close it.
     */
    private void closeDropdownIfClickedOutside(double mouseX, double mouseY) {
        if (renderMethods == null || renderMethods.getCurrentDropdownCategory() == null) {
            return;
        }
        String category = renderMethods.getCurrentDropdownCategory();
        int slotIndex = AbilitySlotIndex.getSlotIndex(category);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int dropdownX = centerX + 138;
        int dropdownY = centerY + renderMethods.getAbilityBoxYPosition(slotIndex);
        int dropdownWidth = 129;
        int searchBarHeight = 20;
        int itemHeight = 20;
        int maxVisibleItems = 10;
        int totalHeight = searchBarHeight + maxVisibleItems * itemHeight;
        boolean isOutsideX = mouseX < dropdownX || mouseX >= dropdownX + dropdownWidth;
        boolean isOutsideY = mouseY < dropdownY ||
                (mouseY > dropdownY + 49 && mouseY > dropdownY + 49 + totalHeight);
        if (isOutsideX || isOutsideY) {
            renderMethods.closeDropdown();
        }
    }

    /**
     * Same rule for the familiar quest dropdown, but with 5 rows, so its bottom limit is box top +
     * 49 + 120, which is centre + 51.
     */
    private void closeFamiliarQuestDropdownIfClickedOutside(double mouseX, double mouseY) {
        if (renderMethods == null || !renderMethods.isShowingFamiliarQuestDropdown()) {
            return;
        }
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int dropdownX = centerX + 138;
        int dropdownY = centerY - 118;
        int dropdownWidth = 129;
        int searchBarHeight = 20;
        int itemHeight = 20;
        int maxVisibleItems = 5;
        int totalHeight = searchBarHeight + maxVisibleItems * itemHeight;
        boolean isOutsideX = mouseX < dropdownX || mouseX >= dropdownX + dropdownWidth;
        boolean isOutsideY = mouseY < dropdownY ||
                (mouseY > dropdownY + 49 && mouseY > dropdownY + 49 + totalHeight);
        if (isOutsideX || isOutsideY) {
            renderMethods.closeFamiliarQuestDropdown();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (renderMethods != null && renderMethods.isSearchBarFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                renderMethods.setSearchBarFocused(false);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                renderMethods.handleBackspace();
                return true;
            }
            return false;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (renderMethods != null && renderMethods.isSearchBarFocused()) {
            renderMethods.addCharToSearch(codePoint);
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Scrollable grid of familiar buttons. Buttons keep their unscrolled positions, and the panel
     * moves each one's y by scrollOffset only for the length of a draw or hit test, then puts it
     * back. Thumb dragging uses its own state, separate from the dropdown drag in renderMethods.
     * Buttons are built once from the list given to the constructor, so a changed list needs a new
     * panel.
     */
    public class FamiliarScrollPanel extends AbstractWidget {
        private static final ResourceLocation SCROLLBAR_TRACK = new ResourceLocation("familiarsmod", "textures/gui/scrollbar_track.png");
        private static final ResourceLocation SCROLLBAR_THUMB = new ResourceLocation("familiarsmod", "textures/gui/scrollbar_thumb.png");

        private final List<ResourceLocation> familiarList;
        private final List<ToggleableFamiliarButton> buttons = new ArrayList<>();
        private int scrollOffset = 0;

        private boolean isDraggingScrollbar = false;
        private int dragStartY;
        private int dragStartOffset;

        /**
         * Takes width and height before x and y, the reverse of the order it passes to the
         * superclass constructor.
         */
        public FamiliarScrollPanel(int width, int height, int x, int y, List<ResourceLocation> familiarList) {
            super(x, y, width, height, TextComponent.f_131282_);
            this.familiarList = familiarList;
            createButtons();
        }

        /**
         * Lays the buttons out row by row. Index i goes to row i / BUTTONS_PER_ROW and column i %
         * BUTTONS_PER_ROW, with a stride of BUTTON_SIZE + BUTTON_PADDING. Example: 5 per row, i =
         * 7 is row 1, column 2, so x is the panel left + 2 strides + BUTTON_GRID_OFFSET_X.
         */
        private void createButtons() {
            buttons.clear();
            int buttonSize = FamiliarsServerMenuConfig.BUTTON_SIZE;
            int padding = FamiliarsServerMenuConfig.BUTTON_PADDING;
            int buttonsPerRow = FamiliarsServerMenuConfig.BUTTONS_PER_ROW;
            ResourceLocation DEFAULT_ICON = new ResourceLocation("familiarsmod", "textures/familiars/icons/default_icon.png");

            for (int i = 0; i < familiarList.size(); i++) {
                int row = i / buttonsPerRow;
                int col = i % buttonsPerRow;
                int buttonX = this.f_93620_ + col * (buttonSize + padding) + FamiliarsServerMenuConfig.BUTTON_GRID_OFFSET_X;
                int buttonY = this.f_93621_ + row * (buttonSize + padding) + FamiliarsServerMenuConfig.BUTTON_GRID_OFFSET_Y;
                ResourceLocation familiarId = familiarList.get(i);
                boolean isDisabled = FamiliarRegistryAPI.isFamiliarDisabled(familiarId);

                ResourceLocation familiarTexture;
                // The icon is looked up as <namespace>:textures/familiars/icons/<path>_icon.png.
                // The default icon is used if that resource is not found by the m_7165_ check or
                // if building the location throws.
                try {
                    familiarTexture = new ResourceLocation(
                        familiarId.m_135827_(),
                        "textures/familiars/icons/" + familiarId.m_135815_() + "_icon.png");
                    if(!Minecraft.m_91087_().m_91098_().m_7165_(familiarTexture)) {
                        familiarTexture = DEFAULT_ICON;
                    }
                } catch (Exception e) {
                    familiarTexture = DEFAULT_ICON;
                }
                ToggleableFamiliarButton familiarButton = new ToggleableFamiliarButton(
                        buttonX, buttonY, buttonSize, buttonSize, familiarId, familiarTexture, isDisabled);
                buttons.add(familiarButton);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (button == 0) {
                int totalContentHeight = (int) Math.ceil((double) this.familiarList.size() / FamiliarsServerMenuConfig.BUTTONS_PER_ROW)
                        * (FamiliarsServerMenuConfig.BUTTON_SIZE + FamiliarsServerMenuConfig.BUTTON_PADDING);
                int maxScrollOffset = Math.max(0, totalContentHeight - this.f_93619_);
                if (maxScrollOffset > 0) {
                    int scrollbarHeight = Math.max((this.f_93619_ * this.f_93619_) / totalContentHeight, 10);
                    scrollbarHeight = (int)(scrollbarHeight * 0.9);
                    int scrollbarY = this.f_93621_ + (this.scrollOffset * (this.f_93619_ - scrollbarHeight)) / maxScrollOffset;
                    if (mouseX >= this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET && mouseX < this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET + FamiliarsServerMenuConfig.SCROLLBAR_WIDTH &&
                            mouseY >= scrollbarY && mouseY < scrollbarY + scrollbarHeight) {
                        isDraggingScrollbar = true;
                        dragStartY = (int) mouseY;
                        dragStartOffset = scrollOffset;
                        return true;
                    }
                }
            }
            // Presses inside the panel are offered to each button in turn at its scrolled y. The y
            // is restored right after each test, so the stored layout stays unscrolled. The first
            // button that accepts ends the loop.
            if (mouseX >= this.f_93620_ && mouseX < this.f_93620_ + this.f_93618_ && mouseY >= this.f_93621_ && mouseY < this.f_93621_ + this.f_93619_) {
                for (ToggleableFamiliarButton buttonWidget : this.buttons) {
                    int origY = buttonWidget.f_93621_;
                    buttonWidget.f_93621_ = origY - this.scrollOffset;
                    boolean clicked = buttonWidget.m_6375_(mouseX, mouseY, button);
                    buttonWidget.f_93621_ = origY;
                    if (clicked) return true;
                }
            }
            return false;
        }

        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (isDraggingScrollbar) {
                int totalContentHeight = (int) Math.ceil((double) familiarList.size() / FamiliarsServerMenuConfig.BUTTONS_PER_ROW)
                        * (FamiliarsServerMenuConfig.BUTTON_SIZE + FamiliarsServerMenuConfig.BUTTON_PADDING);
                int maxScrollOffset = Math.max(0, totalContentHeight - this.f_93619_);
                if (maxScrollOffset > 0) {
                    int scrollbarHeight = Math.max((this.f_93619_ * this.f_93619_) / totalContentHeight, 10);
                    scrollbarHeight = (int)(scrollbarHeight * 0.9);
                    float dragPercent = (float)(mouseY - dragStartY) / (this.f_93619_ - scrollbarHeight);
                    float scrollDelta = dragPercent * maxScrollOffset;
                    scrollOffset = (int)Math.max(0, Math.min(maxScrollOffset, dragStartOffset + scrollDelta));
                    FamiliarsServerSettingsMenu.lastScrollOffset = scrollOffset;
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

        @Override
        public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
            double scale = Minecraft.m_91087_().m_91268_().m_85449_();
            int scissorX = (int)(this.f_93620_ * scale);
            int scissorY = (int)((Minecraft.m_91087_().m_91268_().m_85446_() - (this.f_93621_ + this.f_93619_)) * scale);
            int scissorWidth = (int)(this.f_93618_ * scale);
            int scissorHeight = (int)(this.f_93619_ * scale);
            RenderSystem.m_69488_(scissorX, scissorY, scissorWidth, scissorHeight);

            // An empty list shows a red message instead of the scrollbar and buttons. The clip is
            // switched off first so the text is not cut.
            if (familiarList.isEmpty()) {
                RenderSystem.m_69471_();
                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, 20);
                m_93208_(poseStack, Minecraft.m_91087_().f_91062_, "No familiars found",
                        this.f_93620_ + this.f_93618_ / 2, this.f_93621_ + 30, 0xFF5555);

                poseStack.m_85849_();
            } else {
                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, 20);
                renderScrollbar(poseStack);
                poseStack.m_85849_();

                ToggleableFamiliarButton hoveredButton = null;
                // Only buttons that show at least partly inside the panel are drawn, each at its
                // scrolled y and then restored. The last hovered one is remembered so its tooltip
                // can be drawn after every button.
                for (ToggleableFamiliarButton button : buttons) {
                    int buttonY = button.f_93621_ - scrollOffset;
                    if (buttonY + button.m_93694_() > this.f_93621_ && buttonY < this.f_93621_ + this.f_93619_) {
                        int originalY = button.f_93621_;
                        button.f_93621_ = buttonY;
                        button.m_6305_(poseStack, mouseX, mouseY, partialTicks);
                        if (button.m_198029_()) {
                            hoveredButton = button;
                        }
                        button.f_93621_ = originalY;
                    }
                }
                // The tooltip is drawn with the clip switched off and at z 500, so it can extend
                // past the panel and sit above the buttons. The clip is then switched back on and
                // the button's y is returned to its unscrolled value.
                if (hoveredButton != null) {
                    RenderSystem.m_69471_();
                    int buttonY = hoveredButton.f_93621_ - scrollOffset;
                    hoveredButton.f_93621_ = buttonY;
                    poseStack.m_85836_();
                    poseStack.m_85837_(0.0D, 0.0D, 500.0D);
                    hoveredButton.m_7428_(poseStack, mouseX, mouseY);
                    poseStack.m_85849_();
                    hoveredButton.f_93621_ += scrollOffset;
                    RenderSystem.m_69488_(scissorX, scissorY, scissorWidth, scissorHeight);
                }
            }
            RenderSystem.m_69471_();
        }

        /**
         * Draws the track and thumb only when the content is taller than the panel. The thumb top
         * is clamped so that it stops 2 pixels above the panel bottom.
         */
        private void renderScrollbar(PoseStack poseStack) {
            int totalContentHeight = (int) Math.ceil((double) familiarList.size() / FamiliarsServerMenuConfig.BUTTONS_PER_ROW)
                    * (FamiliarsServerMenuConfig.BUTTON_SIZE + FamiliarsServerMenuConfig.BUTTON_PADDING);
            int maxScrollOffset = Math.max(0, totalContentHeight - this.f_93619_);

            if (maxScrollOffset > 0) {
                int scrollbarHeight = Math.max((this.f_93619_ * this.f_93619_) / totalContentHeight, 10);
                scrollbarHeight = (int)(scrollbarHeight * 0.9);
                int maxScrollbarY = this.f_93621_ + this.f_93619_ - scrollbarHeight - 2;
                int scrollbarY = this.f_93621_ + (this.scrollOffset * (this.f_93619_ - scrollbarHeight)) / maxScrollOffset;
                scrollbarY = Math.min(scrollbarY, maxScrollbarY);

                // No mouse position is passed in here, so the raw cursor position is scaled by the
                // ratio of the m_85445_/m_85446_ size to the m_85441_/m_85442_ size to get the
                // coordinates used for the hover highlight.
                double scaledMouseX = Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85441_();
                double scaledMouseY = Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85442_();
                boolean isHovering = scaledMouseX >= this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET && scaledMouseX <= this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET + FamiliarsServerMenuConfig.SCROLLBAR_WIDTH &&
                        scaledMouseY >= scrollbarY && scaledMouseY <= scrollbarY + scrollbarHeight;

                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, SCROLLBAR_TRACK);
                RenderSystem.m_69478_();
                m_93133_(poseStack, this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET, this.f_93621_, 0.0F, 0.0F, FamiliarsServerMenuConfig.SCROLLBAR_WIDTH, this.f_93619_, FamiliarsServerMenuConfig.SCROLLBAR_WIDTH, 1);

                RenderSystem.m_157456_(0, SCROLLBAR_THUMB);
                m_93133_(poseStack, this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET, scrollbarY, 0.0F, 0.0F, FamiliarsServerMenuConfig.SCROLLBAR_WIDTH, scrollbarHeight, FamiliarsServerMenuConfig.SCROLLBAR_WIDTH, 1);

                if (isHovering) {
                    m_93172_(poseStack, this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET, scrollbarY, this.f_93620_ + this.f_93618_ - FamiliarsServerMenuConfig.SCROLLBAR_RIGHT_OFFSET + FamiliarsServerMenuConfig.SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, 0x80FFFFFF);
                }
                RenderSystem.m_69461_();
            }
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            int totalContentHeight = (int) Math.ceil((double) this.familiarList.size() / FamiliarsServerMenuConfig.BUTTONS_PER_ROW)
                    * (FamiliarsServerMenuConfig.BUTTON_SIZE + FamiliarsServerMenuConfig.BUTTON_PADDING);
            int maxScrollOffset = Math.max(0, totalContentHeight - this.f_93619_);
            int scrollSpeed = 20;
            this.scrollOffset = Math.max(0, Math.min(this.scrollOffset - (int)(delta * scrollSpeed), maxScrollOffset));
            FamiliarsServerSettingsMenu.lastScrollOffset = this.scrollOffset;
            return true;
        }

        /**
         * Clamps the requested offset to the range of this panel's list. Example: a remembered 300
         * on a list whose range is 150 becomes 150, and a negative value becomes 0. It does not
         * write lastScrollOffset.
         */
        public void setScrollOffset(int offset) {
            int totalContentHeight = (int) Math.ceil((double) this.familiarList.size() / FamiliarsServerMenuConfig.BUTTONS_PER_ROW)
                    * (FamiliarsServerMenuConfig.BUTTON_SIZE + FamiliarsServerMenuConfig.BUTTON_PADDING);
            int maxScrollOffset = Math.max(0, totalContentHeight - this.f_93619_);
            this.scrollOffset = Math.max(0, Math.min(offset, maxScrollOffset));
        }

        @Override
        public void m_142291_(NarrationElementOutput pNarrationElementOutput) {
        }

        /**
         * One familiar icon in the grid. A left press selects the familiar and rebuilds the
         * layout. A right press flips its disabled state locally, on the server and in
         * FamiliarRegistryAPI. The state is read again from FamiliarRegistryAPI at construction
         * and on every draw, so bulk changes made elsewhere show up.
         */
        public class ToggleableFamiliarButton extends AbstractWidget {
            private static final ResourceLocation DISABLED_OVERLAY = new ResourceLocation("familiarsmod", "textures/gui/disabled_overlay.png");
            private static final ResourceLocation TOGGLE_INACTIVE = new ResourceLocation("familiarsmod", "textures/gui/quickswap_button.png");
            private static final ResourceLocation TOGGLE_ACTIVE = new ResourceLocation("familiarsmod", "textures/gui/quickswap_button_active.png");

            private final ResourceLocation familiarId;
            private final ResourceLocation texture;
            private boolean isDisabled;

            public ToggleableFamiliarButton(int x, int y, int width, int height,
                    ResourceLocation familiarId, ResourceLocation texture, boolean initialDisabledState) {
                super(x, y, width, height, TextComponent.f_131282_);
                this.familiarId = familiarId;
                this.texture = texture;
                this.isDisabled = FamiliarRegistryAPI.isFamiliarDisabled(familiarId);
            }

            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                // The rarity border texture is textures/familiars/borders/<rarity in lower
                // case>_border.png, so COMMON uses common_border.png. Without registry data the
                // rarity falls back to COMMON, and a missing border resource simply skips that
                // layer.
                FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
                FamiliarRarity rarity = FamiliarRarity.COMMON;
                if (familiarData != null) {
                    rarity = familiarData.getRarity();
                }
                RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0.0F, 0.0F, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);
                ResourceLocation borderOverlay = new ResourceLocation("familiarsmod",
                        "textures/familiars/borders/" + rarity.name().toLowerCase() + "_border.png");
                if(Minecraft.m_91087_().m_91098_().m_7165_(borderOverlay)) {
                    RenderSystem.m_157456_(0, borderOverlay);
                    m_93133_(poseStack, this.f_93620_, this.f_93621_, 0.0F, 0.0F, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);
                }
                // Takes the current value from FamiliarRegistryAPI so the toggle picture matches
                // changes made outside this button.
                boolean apiDisabledState = FamiliarRegistryAPI.isFamiliarDisabled(familiarId);
                if (isDisabled != apiDisabledState) {
                    isDisabled = apiDisabledState;
                }
                int toggleSize = FamiliarsServerMenuConfig.TOGGLE_SIZE;
                int toggleX = this.f_93620_ + this.f_93618_ + FamiliarsServerMenuConfig.TOGGLE_OFFSET_X;
                int toggleY = this.f_93621_ + FamiliarsServerMenuConfig.TOGGLE_OFFSET_Y;
                // The toggle uses the active texture while the familiar is disabled.
                ResourceLocation toggleTexture = isDisabled ? TOGGLE_ACTIVE : TOGGLE_INACTIVE;
                RenderSystem.m_157456_(0, toggleTexture);
                RenderSystem.m_69478_();
                m_93133_(poseStack, toggleX, toggleY, 0.0F, 0.0F, toggleSize, toggleSize, toggleSize, toggleSize);
                RenderSystem.m_69461_();
                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_,
                            this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_, FamiliarsServerMenuConfig.BUTTON_HIGHLIGHT_COLOR);
                }
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                if (this.m_198029_()) {
                    if (button == 0) {
                        // updateLayout replaces the whole panel, including this button, while this
                        // button's click is still running. The button returns true right after.
                        FamiliarsServerSettingsMenu.this.selectedFamiliarId = familiarId;
                        Minecraft.m_91087_().m_91106_().m_120367_(
                                SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                        FamiliarsServerSettingsMenu.this.updateLayout();
                        return true;
                    } else if (button == 1) {
                        // The local flag flips first, and the same new value is then sent to the
                        // server and stored in FamiliarRegistryAPI.
                        isDisabled = !isDisabled;
                        Minecraft.m_91087_().m_91106_().m_120367_(
                                SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                        ModNetworking.INSTANCE.sendToServer(
                                new FamiliarDisableSyncPacket(familiarId, isDisabled));
                        FamiliarRegistryAPI.setDisabledFamiliar(familiarId, isDisabled);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void m_142291_(NarrationElementOutput narrationElementOutput) {
            }

            /**
             * The tooltip uses the registry display name, or the id path when there is no data.
             * The status reuses the filter labels with "Show " removed, coloured with the red (§c)
             * or green (§a) formatting code.
             */
            public void m_7428_(PoseStack poseStack, int mouseX, int mouseY) {
                if (this.m_198029_()) {
                    FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
                    String name = familiarData != null ? familiarData.getDisplayName() : familiarId.m_135815_();
                    String status = isDisabled ?
                            "§c" + FamiliarsServerMenuConfig.DISABLED_FILTER_TEXT.replace("Show ", "") :
                            "§a" + FamiliarsServerMenuConfig.ENABLED_FILTER_TEXT.replace("Show ", "");
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent(name + " - " + status), mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Replaces the grid after a filter change or bulk action. The old panel is passed to
     * m_169411_, and the new one is built over the current filteredFamiliarsList and scrolled to
     * the top. lastScrollOffset is not changed here.
     */
    public void updateScrollPanel() {
        if (familiarScrollPanel != null) {
            this.m_169411_(familiarScrollPanel);
        }
        familiarScrollPanel = new FamiliarScrollPanel(
                FamiliarsServerMenuConfig.SCROLL_PANEL_WIDTH,
                FamiliarsServerMenuConfig.SCROLL_PANEL_HEIGHT,
                windowCenterX - FamiliarsServerMenuConfig.SCROLL_PANEL_WIDTH / 2 + FamiliarsServerMenuConfig.SCROLL_PANEL_OFFSET_X,
                windowCenterY - FamiliarsServerMenuConfig.SCROLL_PANEL_HEIGHT / 2 + FamiliarsServerMenuConfig.SCROLL_PANEL_OFFSET_Y,
                filteredFamiliarsList);
        familiarScrollPanel.setScrollOffset(0);
        this.m_142416_(familiarScrollPanel);
    }

    /**
     * An unexpected value matches no case, so the filter stays as it is.
     */
    private void cycleStatusFilter() {
        switch (statusSortState) {
            case "A":
                statusSortState = FamiliarsServerMenuConfig.STATUS_DISABLED;
                break;
            case "D":
                statusSortState = FamiliarsServerMenuConfig.STATUS_ENABLED;
                break;
            case "E":
                statusSortState = FamiliarsServerMenuConfig.STATUS_ALL;
                break;
        }
        lastStatusSortState = statusSortState;
    }

    /**
     * Both filter buttons cycle their value, re-filter and then rebuild the panel, in that order,
     * because the new panel reads filteredFamiliarsList when it is built. Their texture and
     * tooltip are chosen on each draw from the current state, and the m_7435_ override plays the
     * click sound through the given SoundManager.
     */
    private void createFilterButtons() {
        statusFilterButton = new Button(
                windowCenterX + FamiliarsServerMenuConfig.STATUS_FILTER_BUTTON_X,
                windowCenterY + FamiliarsServerMenuConfig.STATUS_FILTER_BUTTON_Y,
                FamiliarsServerMenuConfig.STATUS_FILTER_BUTTON_SIZE, 18,
                TextComponent.f_131282_,
                button -> {
                    cycleStatusFilter();
                    applyFilters();
                    updateScrollPanel();
                }
        ) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                ResourceLocation texture;
                switch (statusSortState) {
                    case "D":
                        texture = new ResourceLocation("familiarsmod", "textures/gui/sort_disabled.png");
                        break;
                    case "E":
                        texture = new ResourceLocation("familiarsmod", "textures/gui/sort_enabled.png");
                        break;
                    default:
                        texture = new ResourceLocation("familiarsmod", "textures/gui/sort_all.png");
                }
                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0.0F, 0.0F, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);
                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_, this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_, FamiliarsServerMenuConfig.BUTTON_HIGHLIGHT_COLOR);
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, FamiliarsServerMenuConfig.TOOLTIP_Z_LEVEL);
                    String tooltipText;
                    switch (statusSortState) {
                        case "D":
                            tooltipText = FamiliarsServerMenuConfig.DISABLED_FILTER_TEXT;
                            break;
                        case "E":
                            tooltipText = FamiliarsServerMenuConfig.ENABLED_FILTER_TEXT;
                            break;
                        default:
                            tooltipText = FamiliarsServerMenuConfig.ALL_FILTER_TEXT;
                    }
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack, new TextComponent(tooltipText), mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
            }
        };
        packFilterButton = new Button(
                windowCenterX + FamiliarsServerMenuConfig.PACK_FILTER_BUTTON_X,
                windowCenterY + FamiliarsServerMenuConfig.PACK_FILTER_BUTTON_Y,
                FamiliarsServerMenuConfig.PACK_FILTER_BUTTON_SIZE, 18,
                TextComponent.f_131282_,
                button -> {
                    cyclePackFilter();
                    applyFilters();
                    updateScrollPanel();
                }
        ) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                ResourceLocation texture;
                // A pack icon is textures/gui/<name in lower case with spaces as underscores>.png,
                // in the familiarsmod namespace unless the pack name contains a colon. For example
                // "My Pack" becomes familiarsmod:textures/gui/my_pack.png, and "othermod:Fancy
                // Pack" becomes othermod:textures/gui/fancy_pack.png. A missing resource falls
                // back to no_pack_icon.png.
                if (FamiliarsServerMenuConfig.ALL_PACKS_VALUE.equals(selectedPack)) {
                    texture = new ResourceLocation("familiarsmod", "textures/gui/all_packs.png");
                } else {
                    String namespace = "familiarsmod";
                    String iconName = selectedPack.toLowerCase().replace(" ", "_");
                    if (selectedPack.contains(":")) {
                        String[] parts = selectedPack.split(":");
                        namespace = parts[0];
                        iconName = parts[1].toLowerCase().replace(" ", "_");
                    }
                    texture = new ResourceLocation(namespace, "textures/gui/" + iconName + ".png");
                    if(!Minecraft.m_91087_().m_91098_().m_7165_(texture)) {
                        texture = new ResourceLocation("familiarsmod", "textures/gui/no_pack_icon.png");
                    }
                }
                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);
                m_93133_(poseStack, this.f_93620_, this.f_93621_, 0.0F, 0.0F, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);
                if (this.m_198029_()) {
                    m_93172_(poseStack, this.f_93620_, this.f_93621_, this.f_93620_ + this.f_93618_, this.f_93621_ + this.f_93619_, FamiliarsServerMenuConfig.BUTTON_HIGHLIGHT_COLOR);
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, FamiliarsServerMenuConfig.TOOLTIP_Z_LEVEL);
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack,
                            new TextComponent(FamiliarsServerMenuConfig.PACK_FILTER_PREFIX + selectedPack), mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            @Override
            public void m_7435_(SoundManager soundManager) {
                soundManager.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
            }
        };
        this.m_142416_(statusFilterButton);
        this.m_142416_(packFilterButton);
    }

    /**
     * Builds the distinct pack names in list order, using "Unknown" where a familiar has no data,
     * and puts the all-packs value first, then moves to the next entry, wrapping around. Example:
     * [ALL, A, B] with B selected goes back to ALL. If the current pack is no longer present,
     * indexOf returns −1, which also lands on index 0.
     */
    private void cyclePackFilter() {
        List<String> packs = allFamiliarsList.stream()
                .map(id -> {
                    FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(id);
                    return data != null ? data.getPackName() : "Unknown";
                })
                .distinct()
                .collect(Collectors.toCollection(ArrayList::new));
        if (!packs.contains(FamiliarsServerMenuConfig.ALL_PACKS_VALUE)) {
            packs.add(0, FamiliarsServerMenuConfig.ALL_PACKS_VALUE);
        }
        int currentIndex = packs.indexOf(selectedPack);
        selectedPack = packs.get((currentIndex + 1) % packs.size());
        lastSelectedPack = selectedPack;
    }

    /**
     * Keeps familiars that have registry data, belong to the selected pack (or any pack for the
     * all value), and match the status filter. The result is then sorted by sortByRarity.
     * Familiars without data are always left out, whatever filter is set.
     */
    public void applyFilters() {
        filteredFamiliarsList = allFamiliarsList.stream().filter(id -> {
            FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(id);
            if (familiarData == null) return false;
            String pack = familiarData.getPackName();
            boolean matchesPack = FamiliarsServerMenuConfig.ALL_PACKS_VALUE.equals(selectedPack) || selectedPack.equals(pack);
            if (!matchesPack) return false;
            boolean isDisabled = FamiliarRegistryAPI.isFamiliarDisabled(id);
            switch (statusSortState) {
                case "E":
                    return !isDisabled;
                case "D":
                    return isDisabled;
                default:
                    return true;
            }
        }).collect(Collectors.toList());
        filteredFamiliarsList = sortByRarity(filteredFamiliarsList);
    }

    /**
     * The enable button calls bulkEnableDisable(false) and the disable button calls it with true.
     * Each redraws its label in its own colour on top of the default drawing, using the same
     * centring as the back button.
     */
    private void createBulkActionButtons() {
        enableAllButton = new Button(
                windowCenterX + FamiliarsServerMenuConfig.ENABLE_ALL_BUTTON_X,
                windowCenterY + FamiliarsServerMenuConfig.ENABLE_ALL_BUTTON_Y,
                FamiliarsServerMenuConfig.ENABLE_ALL_BUTTON_WIDTH, FamiliarsServerMenuConfig.ENABLE_ALL_BUTTON_HEIGHT,
                new TextComponent(FamiliarsServerMenuConfig.ENABLE_ALL_TEXT),
                button -> bulkEnableDisable(false)
        ) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                super.m_6303_(poseStack, mouseX, mouseY, partialTicks);
                if (this.m_6035_() != null) {
                    m_93215_(poseStack,
                            Minecraft.m_91087_().f_91062_, this.m_6035_(),
                            this.f_93620_ + this.f_93618_ / 2, this.f_93621_ + (this.f_93619_ - 8) / 2,
                            FamiliarsServerMenuConfig.ENABLE_ALL_TEXT_COLOR);
                }
            }
        };
        disableAllButton = new Button(
                windowCenterX + FamiliarsServerMenuConfig.DISABLE_ALL_BUTTON_X,
                windowCenterY + FamiliarsServerMenuConfig.DISABLE_ALL_BUTTON_Y,
                FamiliarsServerMenuConfig.DISABLE_ALL_BUTTON_WIDTH, FamiliarsServerMenuConfig.DISABLE_ALL_BUTTON_HEIGHT,
                new TextComponent(FamiliarsServerMenuConfig.DISABLE_ALL_TEXT),
                button -> bulkEnableDisable(true)
        ) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                super.m_6303_(poseStack, mouseX, mouseY, partialTicks);
                if (this.m_6035_() != null) {
                    m_93215_(poseStack,
                            Minecraft.m_91087_().f_91062_, this.m_6035_(),
                            this.f_93620_ + this.f_93618_ / 2, this.f_93621_ + (this.f_93619_ - 8) / 2,
                            FamiliarsServerMenuConfig.DISABLE_ALL_TEXT_COLOR);
                }
            }
        };
        this.m_142416_(enableAllButton);
        this.m_142416_(disableAllButton);
    }

    /**
     * Affects only the currently visible, filtered familiars. Only those whose state differs are
     * changed, with one packet sent for each. Re-filtering afterwards can empty the view: with the
     * "E" filter, disabling all leaves no familiars shown.
     */
    private void bulkEnableDisable(boolean disable) {
        for (ResourceLocation familiarId : filteredFamiliarsList) {
            if (FamiliarRegistryAPI.isFamiliarDisabled(familiarId) != disable) {
                FamiliarRegistryAPI.setDisabledFamiliar(familiarId, disable);
                ModNetworking.INSTANCE.sendToServer(new FamiliarDisableSyncPacket(familiarId, disable));
            }
        }
        applyFilters();
        updateScrollPanel();
    }

    /**
     * Does nothing until a familiar is selected. Otherwise it points the XP manager at the
     * selection and rebuilds its buttons around the screen centre.
     */
    public void updateXpButtons() {
        if (xpManager != null && selectedFamiliarId != null) {
            xpManager.setSelectedFamiliar(selectedFamiliarId);
            xpManager.createXpButtons(this.f_96543_ / 2, this.f_96544_ / 2);
        }
    }

    /**
     * Draws the selected familiar in z layers: model, details at 50, XP buttons at 60, rarity
     * border at 100, and an open slot dropdown at 200. An exception anywhere in this block
     * replaces the remaining layers with a red error line at the centre. Nothing is drawn when the
     * familiar has no registry data.
     */
    private void renderSelectedFamiliar(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        int familiarCenterX = this.f_96543_ / 2;
        int familiarCenterY = this.f_96544_ / 2;
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(selectedFamiliarId);
        if (familiarData == null) {
            return;
        }
        try {
            prepareEntityForRendering(familiarData);
            renderMethods.renderFamiliarModel(poseStack, player, selectedFamiliarId, familiarCenterX, familiarCenterY, familiarData.scale, mouseX, mouseY);
            poseStack.m_85836_();
            poseStack.m_85837_(0, 0, 50);
            renderMethods.renderServerFamiliarUI(poseStack, familiarCenterX, familiarCenterY, selectedFamiliarId, this.f_96543_, this.f_96544_, f_96547_);
            poseStack.m_85849_();
            poseStack.m_85836_();
            poseStack.m_85837_(0, 0, 60);
            xpManager.renderButtons(poseStack, mouseX, mouseY, partialTicks);
            poseStack.m_85849_();
            poseStack.m_85836_();
            poseStack.m_85837_(0, 0, 100);
            FamiliarsServerMenuRenderMethods.renderRarityBorder(poseStack, familiarCenterX, familiarCenterY, 256, 256,
                    familiarData.getRarity() != null ? familiarData.getRarity() : FamiliarRarity.COMMON);
            poseStack.m_85849_();
            if (renderMethods.getCurrentDropdownCategory() != null) {
                String category = renderMethods.getCurrentDropdownCategory();
                int slotIndex = AbilitySlotIndex.getSlotIndex(category);
                int dropdownX = familiarCenterX + 138;
                int dropdownY = familiarCenterY + renderMethods.getAbilityBoxYPosition(slotIndex);
                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, 200);
                if (renderMethods.isShowingQuestDropdown()) {
                    renderMethods.showQuestDropdown(poseStack, dropdownX, dropdownY, selectedFamiliarId, category);
                } else {
                    renderMethods.showAbilityDropdown(poseStack, dropdownX, dropdownY, selectedFamiliarId, category);
                }
                poseStack.m_85849_();
            }
        } catch (Exception e) {
            m_93215_(poseStack, f_96547_, new TextComponent("Error rendering model").m_130940_(ChatFormatting.RED),
                    familiarCenterX, familiarCenterY, 0xFF0000);
        }
    }

    /**
     * The cached entity is reused when its type's registry name equals the selected id. Otherwise
     * the old one is discarded with RemovalReason.DISCARDED and a new one is created in the
     * player's f_19853_ level, owned by this player and marked unlocked. Creation errors are
     * printed and leave the cache empty.
     */
    private void prepareEntityForRendering(FamiliarRegistryAPI.FamiliarData familiarData) {
        if (selectedFamiliarId != null && familiarData.entityType != null) {
            if (cachedFamiliar != null && selectedFamiliarId.equals(cachedFamiliar.m_6095_().getRegistryName())) {
                cachedFamiliar.setUnlocked(true);
                return;
            }
            if (cachedFamiliar != null) {
                cachedFamiliar.m_142687_(Entity.RemovalReason.DISCARDED);
                cachedFamiliar = null;
            }
            try {
                EntityType<?> entityType = familiarData.entityType.get();
                BaseFamiliarEntity tempEntity = (BaseFamiliarEntity) entityType.m_20615_(player.f_19853_);
                if (tempEntity != null) {
                    tempEntity.setFamOwnerUUID(this.player.m_142081_());
                    tempEntity.setUnlocked(true);
                    cachedFamiliar = tempEntity;
                }
            } catch (Exception e) {
                System.err.println("Error creating entity for server menu rendering: " + e.getMessage());
            }
        }
    }

    /**
     * Tiles the 16-pixel texture over the whole screen at 30 % brightness. The colour is set back
     * to white afterwards so later draws are not darkened.
     */
    private void renderBackgroundTexture(PoseStack poseStack) {
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, BACKGROUND_TEXTURE);
        RenderSystem.m_157429_(0.3F, 0.3F, 0.3F, 1.0F);
        int tileSize = 16;
        for (int x = 0; x < this.f_96543_; x += tileSize) {
            for (int y = 0; y < this.f_96544_; y += tileSize) {
                m_93133_(poseStack, x, y, 0.0F, 0.0F, tileSize, tileSize, tileSize, tileSize);
            }
        }
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Every column is as wide as the text "Enabled: 9999", and the box is columns × width +
     * (columns + 1) × padding wide, centred on the window. Example: width 70, padding 5 and 3
     * columns give 230, starting at windowCenterX − 115. Column k starts at boxX + padding + k ×
     * (width + padding), and each number is drawn right after its label.
     */
    private void renderStatsBox(PoseStack poseStack, int enabledCount, int disabledCount, int filteredCount) {
        boolean showFiltered = filteredCount >= 0;
        int numStats = showFiltered ? 3 : 2;
        int statWidth = f_96547_.m_92895_("Enabled: 9999");
        int boxWidth = (statWidth * numStats) + (FamiliarsServerMenuConfig.STATS_BOX_PADDING * (numStats + 1));
        int boxX = windowCenterX - boxWidth / 2;
        int boxY = windowCenterY + FamiliarsServerMenuConfig.STATS_BOX_Y;
        m_93172_(poseStack, boxX, boxY, boxX + boxWidth, boxY + FamiliarsServerMenuConfig.STATS_BOX_HEIGHT, FamiliarsServerMenuConfig.STATS_BOX_BG_COLOR);
        drawBorder(poseStack, boxX, boxY, boxWidth, FamiliarsServerMenuConfig.STATS_BOX_HEIGHT, FamiliarsServerMenuConfig.STATS_BOX_BORDER_COLOR);
        int textY = boxY + FamiliarsServerMenuConfig.STATS_BOX_HEIGHT / 2 - f_96547_.f_92740_ / 2;
        int padding = FamiliarsServerMenuConfig.STATS_BOX_PADDING;
        int position = 0;
        String enabledText = "Enabled: ";
        int textX = boxX + padding + (position * (statWidth + padding));
        int enabledTextWidth = f_96547_.m_92895_(enabledText);
        f_96547_.m_92883_(poseStack, enabledText, textX, textY, FamiliarsServerMenuConfig.STATS_TEXT_COLOR);
        f_96547_.m_92883_(poseStack, String.valueOf(enabledCount), textX + enabledTextWidth, textY, FamiliarsServerMenuConfig.ENABLED_TEXT_COLOR);
        position++;
        String disabledText = "Disabled: ";
        textX = boxX + padding + (position * (statWidth + padding));
        int disabledTextWidth = f_96547_.m_92895_(disabledText);
        f_96547_.m_92883_(poseStack, disabledText, textX, textY, FamiliarsServerMenuConfig.STATS_TEXT_COLOR);
        f_96547_.m_92883_(poseStack, String.valueOf(disabledCount), textX + disabledTextWidth, textY, FamiliarsServerMenuConfig.DISABLED_TEXT_COLOR);
        position++;
        if (showFiltered) {
            String filteredText = "Showing: ";
            textX = boxX + padding + (position * (statWidth + padding));
            int filteredTextWidth = f_96547_.m_92895_(filteredText);
            f_96547_.m_92883_(poseStack, filteredText, textX, textY, FamiliarsServerMenuConfig.STATS_TEXT_COLOR);
            f_96547_.m_92883_(poseStack, String.valueOf(filteredCount), textX + filteredTextWidth, textY, FamiliarsServerMenuConfig.FILTERED_TEXT_COLOR);
        }
    }

    /**
     * Orders familiars by rarity ordinal ascending and then by the id string. Familiars without
     * registry data sort after all others.
     */
    private List<ResourceLocation> sortByRarity(List<ResourceLocation> familiars) {
        return familiars.stream()
                .sorted((a, b) -> {
                    FamiliarRegistryAPI.FamiliarData dataA = FamiliarRegistryAPI.getGlobalFamiliarData(a);
                    FamiliarRegistryAPI.FamiliarData dataB = FamiliarRegistryAPI.getGlobalFamiliarData(b);
                    if (dataA == null && dataB == null) return 0;
                    if (dataA == null) return 1;
                    if (dataB == null) return -1;
                    FamiliarRarity rarityA = dataA.getRarity();
                    FamiliarRarity rarityB = dataB.getRarity();
                    int rarityCompare = Integer.compare(rarityA.ordinal(), rarityB.ordinal());
                    if (rarityCompare != 0) return rarityCompare;
                    return a.toString().compareTo(b.toString());
                })
                .collect(Collectors.toList());
    }

    /**
     * Asks the server to save player data and to resend XP and familiar data, then hands the
     * screen switch to m_6937_ as a task instead of making it directly inside the button callback.
     */
    private void returnToParentScreen() {
        ModNetworking.INSTANCE.sendToServer(new SavePlayerDataPacket());
        ModNetworking.INSTANCE.sendToServer(new RequestFamiliarXpSyncPacket());
        ModNetworking.INSTANCE.sendToServer(new RequestFamiliarDataSyncPacket());
        Minecraft.m_91087_().m_6937_(() -> Minecraft.m_91087_().m_91152_(parentScreen));
    }

    /**
     * Draws a 1-pixel frame as four filled strips lying inside the given rectangle.
     */
    private void drawBorder(PoseStack poseStack, int x, int y, int width, int height, int color) {
        m_93172_(poseStack, x, y, x + width, y + 1, color);
        m_93172_(poseStack, x, y + height - 1, x + width, y + height, color);
        m_93172_(poseStack, x, y, x + 1, y + height, color);
        m_93172_(poseStack, x + width - 1, y, x + width, y + height, color);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        FamiliarsServerMenuInitializationSetup.clearCachedFamiliarList();
        FamiliarAdminMode.setAdminMode(false);
        if (renderMethods != null) {
            renderMethods.cleanup();
        }
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
        ModNetworking.INSTANCE.sendToServer(new SaveServerCustomizationsPacket());
        FamiliarsServerMenuInitializationSetup.clearCachedFamiliarList();
        if (renderMethods != null) {
            renderMethods.cleanup();
        }
    }
}
