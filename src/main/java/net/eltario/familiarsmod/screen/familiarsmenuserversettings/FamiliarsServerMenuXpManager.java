/*
 * Builds and runs a client-side panel of small buttons that edit values for the selected familiar
 * and the current player: the XP requirement and the unlocked-by-default flag, both for the
 * familiar itself and for each of its three ability slots. XP buttons step a number up or down on
 * left and right clicks, and toggle buttons flip between U and L. Every change is written first
 * into the local FamiliarUnlockManager, AbilitySlotUnlockManager or FamiliarRegistryAPI data, then
 * sent to the server through ModNetworking. The eight button fields stay null until
 * createXpButtons runs with a non-null familiar, so addButtonsToScreen, checkButtonClicks and
 * renderButtons have nothing to act on before a familiar is selected. Familiar data is keyed by
 * the familiar id; slot requirements are keyed by a derived "<path>_slotN" id.
 */
package net.eltario.familiarsmod.screen.familiarsmenuserversettings;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.ability.UnlockAbilitySlotPacket;
import net.eltario.familiarsmod.network.server.sync.AbilitySlotXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarDataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.SyncAbilitySlotStatePacket;
import net.eltario.familiarsmod.network.server.sync.SyncFamiliarUnlockStatePacket;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsServerMenuConfig;

/**
 * State is only the player, the selected familiar id and eight buttons; each displayed value or
 * flag lives in a one-element array captured by its own button.
 */
public class FamiliarsServerMenuXpManager {

    /**
     * XP step buttons: familiarXpButton uses buttonType 0 and slotN uses buttonType N; all are
     * replaced by new instances on each createXpButtons call.
     */
    private Button familiarXpButton;
    private Button slot1XpButton;
    private Button slot2XpButton;
    private Button slot3XpButton;

    /**
     * Per-slot toggle buttons; setSlotUnlockByDefault may swap one for a fresh instance after a
     * click.
     */
    private Button slot1UnlockedButton;
    private Button slot2UnlockedButton;
    private Button slot3UnlockedButton;

    /**
     * Familiar toggle; setFamiliarUnlockByDefault rebuilds it only when it is already non-null.
     */
    private Button familiarUnlockedButton;
    
    /**
     * Its m_142081_() value is the UUID key for every manager lookup and every packet sent here.
     */
    private final Player player;
    /**
     * Null means no familiar is selected, and createXpButtons plus every edit method then return
     * without doing anything.
     */
    private ResourceLocation selectedFamiliarId;

    public FamiliarsServerMenuXpManager(Player player) {
        this.player = player;
    }

    /**
     * Slots sit 53 px apart (-67, -14, 39) relative to centerY, and any other index gives 0.
     * Worked example for slot 0: createXpButton adds 8, so its XP button lands at centerY-59, and
     * its toggle at centerY-67+25 = centerY-42.
     */
    private int getSlotYOffset(int slotIndex) {
        return switch (slotIndex) {
            case 0 -> -67;     
            case 1 -> -14;      
            case 2 -> 39;    
            default -> 0;
        };
    }

    /**
     * buttonType 0 is the familiar and 1 to 3 are slot indexes 0 to 2, shifted down by one; any
     * other value is ignored.
     */
    private void updateXpValueByType(int buttonType, int newValue) {
        switch (buttonType) {
            case 0:
                changeXpValueFamiliar(newValue);
                break;
            case 1:
                changeXpValueSlot(0, newValue);
                break;
            case 2:
                changeXpValueSlot(1, newValue);
                break;
            case 3:
                changeXpValueSlot(2, newValue);
                break;
        }
    }

    /**
     * Replaces the familiar's XP requirement while keeping its quest id. The local write comes
     * first, so a later createXpButtons reads the new number even before the server answers.
     */
    private void changeXpValueFamiliar(int newXp) {
        if (selectedFamiliarId == null) return;

        UUID playerId = player.m_142081_();

        // Get current requirement to preserve the quest ID
        FamiliarUnlockManager.UnlockRequirement currentReq =
        FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, selectedFamiliarId);

        // An empty string stands for no quest when no requirement exists or its quest id is null.
        String questId = "";
        if (currentReq != null && currentReq.requiredQuestId != null) {
            questId = currentReq.requiredQuestId;
        }

        // Save the updated XP with the preserved quest ID and default unlock state as false
        FamiliarUnlockManager.getInstance().registerUnlockRequirements(playerId, selectedFamiliarId, questId, newXp, false);

        // Send to server with default unlock state as false
        ModNetworking.INSTANCE.sendToServer(new FamiliarXpSyncPacket(playerId, selectedFamiliarId, newXp, questId, false));
    }

    /**
     * Same flow as changeXpValueFamiliar, but for one slot: slotIndex is 0-based while the key
     * suffix is 1-based, so "ns:abc" with slotIndex 1 gives "ns:abc_slot2". The packet carries the
     * familiar id and index, not the derived key.
     */
    private void changeXpValueSlot(int slotIndex, int newXp) {
        if (selectedFamiliarId == null) return;

        UUID playerId = player.m_142081_();
        ResourceLocation slotKey = new ResourceLocation(
        selectedFamiliarId.m_135827_(),
        selectedFamiliarId.m_135815_() + "_slot" + (slotIndex + 1)
        );

        // Get current requirement to preserve the quest ID
        AbilitySlotUnlockManager.UnlockRequirement currentReq =
        AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);

        // Same empty-string default for a missing requirement or quest id.
        String questId = "";
        if (currentReq != null && currentReq.questId != null) {
            questId = currentReq.questId;
        }

        // Save the updated XP with the preserved quest ID
        AbilitySlotUnlockManager.getInstance().registerAbilityUnlockRequirement(playerId, slotKey, questId, newXp);

        // Send to server
        ModNetworking.INSTANCE.sendToServer(new AbilitySlotXpSyncPacket(playerId, selectedFamiliarId, slotIndex, newXp, questId));
    }

    /**
     * Reads current values from the managers and builds fresh button objects into the fields. The
     * familiar XP button goes at (centerX+250, centerY-118) before createXpButton's +8 shift. New
     * instances are not registered with any screen here; addButtonsToScreen adds whatever the
     * fields hold when it is called.
     */
    public void createXpButtons(int centerX, int centerY) {
        if (selectedFamiliarId == null) {
            return;
        }

        UUID playerId = player.m_142081_();

        // Familiar XP button - read DIRECTLY from manager
        FamiliarUnlockManager.UnlockRequirement familiarReq =
        FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, selectedFamiliarId);

        // A familiar with no requirement shows 0.
        int familiarXp = familiarReq != null ? familiarReq.getRequiredXpLevel() : 0;
        familiarXpButton = createXpButton(centerX + 250, centerY - 118, familiarXp, 0);

        // Slot XP buttons - read DIRECTLY from manager
        for (int i = 0; i < 3; i++) {
            final int slotIndex = i;

            // Built exactly as in changeXpValueSlot and setSlotUnlockByDefault, so reads and
            // writes hit the same entry.
            ResourceLocation slotKey = new ResourceLocation(
            selectedFamiliarId.m_135827_(),
            selectedFamiliarId.m_135815_() + "_slot" + (slotIndex + 1)
            );

            AbilitySlotUnlockManager.UnlockRequirement slotReq =
            AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);

            // A slot with no requirement shows 0.
            int slotXp = slotReq != null ? slotReq.xpLevel : 0;

            // Passing slotIndex+1 as buttonType lines up with the mapping in updateXpValueByType
            // and updateUnlockStateByType.
            Button slotButton = createXpButton(centerX + 250, centerY + getSlotYOffset(slotIndex), slotXp, slotIndex + 1);

            switch (slotIndex) {
                case 0 -> slot1XpButton = slotButton;
                case 1 -> slot2XpButton = slotButton;
                case 2 -> slot3XpButton = slotButton;
            }
        }

        // Create the unlock toggle buttons
        createUnlockToggleButtons(centerX, centerY);
    }

    /**
     * Getting slot unlock state directly from AbilitySlotUnlockManager
     */
    private boolean isSlotUnlockedByDefault(UUID playerId, ResourceLocation familiarId, int slotIndex) {
        // Use the AbilitySlotUnlockManager directly
        return AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(playerId, familiarId, slotIndex);
    }

    /**
     * Creates a lock/unlock toggle button for abilities/familiars
     */
    private Button createUnlockToggleButton(int x, int y, boolean isUnlocked, int buttonType) {
        // A one-element array is used because the lambda and the anonymous class can only capture
        // effectively final locals, yet the flag must change per click. The flag lives only in
        // this button, so rebuilding it resets the display to the isUnlocked passed in.
        final boolean[] isUnlockedState = {isUnlocked};

        // A 17x17 button with empty text; buttonType uses the same 0 = familiar, 1 to 3 = slot
        // mapping as the XP buttons.
        return new Button(x, y, 17, 17, TextComponent.f_131282_, button -> {
            // Toggle the locked state when clicked
            isUnlockedState[0] = !isUnlockedState[0];
            updateUnlockStateByType(buttonType, isUnlockedState[0]);
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
        }) {
            // Draws one of two textures by state, a highlight when f_93622_ is set, a letter, and
            // a tooltip while f_93622_ is set.
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                // Use different button texture based on locked/unlocked state
                ResourceLocation texture = isUnlockedState[0] ? 
                new ResourceLocation("familiarsmod", "textures/gui/xp_button.png") : 
                new ResourceLocation("familiarsmod", "textures/gui/xp_button_off.png");

                // Set the shader and bind the texture
                RenderSystem.m_157427_(GameRenderer::m_172817_);
                RenderSystem.m_157456_(0, texture);

                // Draw the texture
                m_93133_(poseStack, f_93620_, f_93621_, 0.0F, 0.0F, f_93618_, f_93619_, f_93618_, f_93619_);

                // Draw hover overlay
                if (f_93622_) {
                    // The highlight colour fills the full button bounds, from (f_93620_, f_93621_)
                    // to x+width, y+height.
                    m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, FamiliarsServerMenuConfig.BUTTON_HIGHLIGHT_COLOR);
                }

                // Draw indicator text based on locked/unlocked state
                int textX = f_93620_ + f_93618_ / 2;
                // For a 17 px height, integer division gives (17-8)/2 = 4, so the letter starts 4
                // px below the top; textX is x+8.
                int textY = f_93621_ + (f_93619_ - 8) / 2;
                // Green "U" means unlocked by default and red "L" means locked.
                m_93208_(poseStack, Minecraft.m_91087_().f_91062_, isUnlockedState[0] ? "U" : "L", textX, textY, isUnlockedState[0] ? 0x00FF00 : 0xFF0000);

                // Add tooltip
                if (f_93622_) {
                    poseStack.m_85836_();
                    poseStack.m_85837_(0, 0, 200);
                    // Tooltip text mirrors the current flag, so it changes on the first frame
                    // after a click.
                    Minecraft.m_91087_().f_91080_.m_96602_(poseStack, 
                    new TextComponent(isUnlockedState[0] ? "Unlocked by Default" : "Locked by Default"), 
                    mouseX, mouseY);
                    poseStack.m_85849_();
                }
            }

            // Both button 0 and button 1 flip the flag, so left and right clicks behave the same
            // here. The method returns true only when f_93623_, f_93624_ and f_93622_ are all set.
            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                // Don't process clicks if inactive, invisible, or not hovered
                if (!f_93623_ || !f_93624_ || !f_93622_ || (button != 0 && button != 1)) {
                    return false;
                }

                // Handle the click directly
                isUnlockedState[0] = !isUnlockedState[0];
                updateUnlockStateByType(buttonType, isUnlockedState[0]);
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                return true;
            }
        };
    }

    /**
     * Creates unlock toggle buttons for familiar and ability slots
     */
    private void createUnlockToggleButtons(int centerX, int centerY) {
        // Initial flags come from FamiliarRegistryAPI data for the familiar and from
        // AbilitySlotUnlockManager for the slots. Each toggle sits 25 px below its XP button's
        // base y; for example the familiar toggle is at centerY-93 while its XP button, after the
        // +8 shift, is at centerY-110.
        if (selectedFamiliarId == null) {
            return;
        }

        UUID playerId = player.m_142081_();

        // Read familiar unlock state from the familiar data
        boolean isFamiliarUnlockedByDefault = isFamiliarUnlockedByDefault(playerId, selectedFamiliarId);

        // Create familiar unlock toggle button
        familiarUnlockedButton = createUnlockToggleButton(centerX + 250, centerY - 118 + 25, isFamiliarUnlockedByDefault, 0);

        // Create slot unlock toggle buttons - read state DIRECTLY from AbilitySlotUnlockManager
        for (int i = 0; i < 3; i++) {
            final int slotIndex = i;

            // Looks up by familiar id and slot index rather than by the "_slotN" key used for
            // requirements.
            boolean isSlotUnlockedByDefault = isSlotUnlockedByDefault(playerId, selectedFamiliarId, slotIndex);

            Button unlockButton = createUnlockToggleButton(centerX + 250, centerY + getSlotYOffset(slotIndex) + 25, 
            isSlotUnlockedByDefault, slotIndex + 1);

            // Stores into the field that matches the index; indexes outside 0 to 2 are never
            // produced by the loop.
            switch (slotIndex) {
                case 0 -> slot1UnlockedButton = unlockButton;
                case 1 -> slot2UnlockedButton = unlockButton;
                case 2 -> slot3UnlockedButton = unlockButton;
            }
        }
    }

    /**
     * Toggles are tried first, then XP buttons, and the first button whose m_5953_ returns true
     * wins. Its m_6375_ result is returned without checking the remaining buttons. Toggles receive
     * any mouse button value, while XP buttons are only tried for 0 or 1.
     */
    public boolean checkButtonClicks(double mouseX, double mouseY, int button) {
        // Prioritize unlock toggle button clicks
        if (familiarUnlockedButton != null && familiarUnlockedButton.m_5953_(mouseX, mouseY)) {
            return familiarUnlockedButton.m_6375_(mouseX, mouseY, button);
        }

        if (slot1UnlockedButton != null && slot1UnlockedButton.m_5953_(mouseX, mouseY)) {
            return slot1UnlockedButton.m_6375_(mouseX, mouseY, button);
        }

        if (slot2UnlockedButton != null && slot2UnlockedButton.m_5953_(mouseX, mouseY)) {
            return slot2UnlockedButton.m_6375_(mouseX, mouseY, button);
        }

        if (slot3UnlockedButton != null && slot3UnlockedButton.m_5953_(mouseX, mouseY)) {
            return slot3UnlockedButton.m_6375_(mouseX, mouseY, button);
        }

        // XP buttons: left click increases, right click decreases
        if (button == 0 || button == 1) {
            if (familiarXpButton != null && familiarXpButton.m_5953_(mouseX, mouseY)) {
                return familiarXpButton.m_6375_(mouseX, mouseY, button);
            }

            if (slot1XpButton != null && slot1XpButton.m_5953_(mouseX, mouseY)) {
                return slot1XpButton.m_6375_(mouseX, mouseY, button);
            }

            if (slot2XpButton != null && slot2XpButton.m_5953_(mouseX, mouseY)) {
                return slot2XpButton.m_6375_(mouseX, mouseY, button);
            }

            if (slot3XpButton != null && slot3XpButton.m_5953_(mouseX, mouseY)) {
                return slot3XpButton.m_6375_(mouseX, mouseY, button);
            }
        }

        // No button was hit, or a non-0/1 button missed every toggle.
        return false;
    }

    /**
     * Reflection finds addWidget(GuiEventListener) declared on Screen itself, since
     * getDeclaredMethod does not search superclasses. Any exception is printed: buttons added
     * before the failure stay added, and later ones are skipped.
     */
    public void addButtonsToScreen(Screen screen) {
        try {
            Method addMethod = Screen.class.getDeclaredMethod("addWidget", GuiEventListener.class);
            addMethod.setAccessible(true);

            // Null fields are skipped, so before any familiar is selected nothing is added.
            if (familiarXpButton != null) addMethod.invoke(screen, familiarXpButton);
            if (slot1XpButton != null) addMethod.invoke(screen, slot1XpButton);
            if (slot2XpButton != null) addMethod.invoke(screen, slot2XpButton);
            if (slot3XpButton != null) addMethod.invoke(screen, slot3XpButton);

            // Add unlock toggle buttons
            if (familiarUnlockedButton != null) addMethod.invoke(screen, familiarUnlockedButton);
            if (slot1UnlockedButton != null) addMethod.invoke(screen, slot1UnlockedButton);
            if (slot2UnlockedButton != null) addMethod.invoke(screen, slot2UnlockedButton);
            if (slot3UnlockedButton != null) addMethod.invoke(screen, slot3UnlockedButton);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * XP buttons are drawn before toggles, so a toggle paints over an XP button where the two
     * overlap; null buttons are skipped.
     */
    public void renderButtons(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        if (familiarXpButton != null) familiarXpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        if (slot1XpButton != null) slot1XpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        if (slot2XpButton != null) slot2XpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        if (slot3XpButton != null) slot3XpButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);

        // Render unlock toggle buttons
        if (familiarUnlockedButton != null) familiarUnlockedButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        if (slot1UnlockedButton != null) slot1UnlockedButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        if (slot2UnlockedButton != null) slot2UnlockedButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        if (slot3UnlockedButton != null) slot3UnlockedButton.m_6305_(poseStack, mouseX, mouseY, partialTicks);
    }

    /**
     * Same buttonType mapping as updateXpValueByType, but it carries a boolean and routes to the
     * unlock setters.
     */
    private void updateUnlockStateByType(int buttonType, boolean isUnlocked) {
        switch (buttonType) {
            case 0:
                setFamiliarUnlockByDefault(isUnlocked);
                break;
            case 1:
                setSlotUnlockByDefault(0, isUnlocked);
                break;
            case 2:
                setSlotUnlockByDefault(1, isUnlocked);
                break;
            case 3:
                setSlotUnlockByDefault(2, isUnlocked);
                break;
        }
    }

    /**
     * Checks if a familiar is unlocked by default directly from FamiliarRegistryAPI
     */
    private boolean isFamiliarUnlockedByDefault(UUID playerId, ResourceLocation familiarId) {
        // Use the FamiliarRegistryAPI directly
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);

        // Missing familiar data counts as locked, so the toggle starts as "L".
        if (familiarData == null) {
            return false;
        }

        return familiarData.isUnlocked();
    }

    /**
     * The y shift means, for example, that the familiar XP button built at centerY-118 is drawn at
     * centerY-110.
     */
    private Button createXpButton(int x, int y, int xpValue, int buttonType) {
        // Starts at the value read from the manager; each click changes this copy and pushes it
        // out through updateXpValueByType.
        final int[] displayXpValue = {xpValue};

        // Adjust y position to move buttons down
        y += 8;

        // The lambda is empty; all click handling is in the m_6375_ override below.
        return new Button(x, y, 17, 17, TextComponent.f_131282_, button -> {}) {
            @Override
            public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
                // Use the basic xp_button texture
                ResourceLocation texture = new ResourceLocation("familiarsmod", "textures/gui/xp_button.png");
                RenderSystem.m_157456_(0, texture);

                // Draw the texture
                m_93133_(poseStack, f_93620_, f_93621_, 0.0F, 0.0F, f_93618_, f_93619_, f_93618_, f_93619_);

                // Draw hover overlay
                if (f_93622_) {
                    m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, FamiliarsServerMenuConfig.BUTTON_HIGHLIGHT_COLOR);
                }

                // Center the text on the button
                int textX = f_93620_ + f_93618_ / 2 + 1;
                // For a 17x17 button, textY = y + 8 - 2 = y + 6 and textX = x + 9.
                int textY = f_93621_ + (f_93619_ / 2) - 2; // Slight adjustment for vertical centering

                // Draw the text at a reduced scale
                poseStack.m_85836_();
                poseStack.m_85837_(textX, textY, 0);
                poseStack.m_85841_(0.75F, 0.75F, 0.75F);
                // The number is drawn in green at 0.75 scale, with up to three digits since values
                // are clamped to 0 to 999.
                m_93208_(poseStack, Minecraft.m_91087_().f_91062_, String.valueOf(displayXpValue[0]), 0, 0, 0x00FF00);
                poseStack.m_85849_();
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                // Only acts while f_93622_ is set; otherwise it returns false, so
                // checkButtonClicks reports no click.
                if (f_93622_) {
                    // Check if shift is pressed
                    boolean isShiftDown = Screen.m_96638_();
                    // The step is 10 when Screen.m_96638_() is true, otherwise 1.
                    int increment = isShiftDown ? 10 : 1;

                    // Left click increases by increment
                    if (button == 0) { 
                        // Clamped at 999; for example 995 with step 10 becomes 999. Another left
                        // click at 999 still resends 999.
                        int newValue = Math.min(999, displayXpValue[0] + increment);
                        displayXpValue[0] = newValue;
                        updateXpValueByType(buttonType, newValue);
                        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                        return true;
                    }
                    // Right click decreases by increment
                    else if (button == 1) { 
                        // Clamped at 0; for example 3 with step 10 becomes 0 rather than -7.
                        int newValue = Math.max(0, displayXpValue[0] - increment);
                        displayXpValue[0] = newValue;
                        updateXpValueByType(buttonType, newValue);
                        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
                        return true;
                    }
                    // Other mouse buttons are consumed without changing the value.
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Reads the current requirement first, so the quest id and XP level survive the
     * re-registration that carries the new flag. The flag is then written to FamiliarData and the
     * manager before both packets are sent.
     */
    private void setFamiliarUnlockByDefault(boolean isUnlocked) {
        if (selectedFamiliarId == null) {
            return;
        }

        UUID playerId = player.m_142081_();

        // Get current requirement to preserve quest ID and XP level
        FamiliarUnlockManager.UnlockRequirement currentReq =
        FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, selectedFamiliarId);

        String questId = currentReq != null && currentReq.requiredQuestId != null ? currentReq.requiredQuestId : "";
        // No requirement gives quest "" and XP 0, and those defaults are what get registered and
        // sent.
        int xpLevel = currentReq != null ? currentReq.getRequiredXpLevel() : 0;

        // Update the unlocked state in the FamiliarData
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, selectedFamiliarId);
        // When no FamiliarData exists, only the manager and the server receive the new flag.
        if (familiarData != null) {
            // Update unlocked state directly in the FamiliarData object
            familiarData.setUnlocked(isUnlocked);
        }

        // Also update the unlock manager to ensure consistent state
        FamiliarUnlockManager.getInstance().registerUnlockRequirements(playerId, selectedFamiliarId, questId, xpLevel, isUnlocked);

        // Send updates to server AFTER updating local state
        // First update unlock state
        ModNetworking.INSTANCE.sendToServer(new SyncFamiliarUnlockStatePacket(playerId, selectedFamiliarId, isUnlocked));

        // Also update XP/quest requirements to ensure server has consistent state
        ModNetworking.INSTANCE.sendToServer(new FamiliarXpSyncPacket(playerId, selectedFamiliarId, xpLevel, questId, isUnlocked));

        // Update UI immediately
        if (familiarUnlockedButton != null) {
            // The replacement toggle starts at isUnlocked at the same position
            // createUnlockToggleButtons uses. It is not passed to any screen here.
            int centerX = Minecraft.m_91087_().m_91268_().m_85445_() / 2;
            int centerY = Minecraft.m_91087_().m_91268_().m_85446_() / 2;
            familiarUnlockedButton = createUnlockToggleButton(centerX + 250, centerY - 118 + 25, isUnlocked, 0);
        }

        // Request a resync after a short delay
        new Thread(() -> {
            // Runs on a new thread that waits 200 ms and then requests XP and familiar data. If it
            // is interrupted during the sleep, neither request is sent. Each click starts its own
            // thread.
            try {
                Thread.sleep(200); // Short delay for state to settle
                ModNetworking.INSTANCE.sendToServer(new RequestFamiliarXpSyncPacket());
                ModNetworking.INSTANCE.sendToServer(new RequestFamiliarDataSyncPacket());
            } catch (InterruptedException e) {
                // Ignore
            }
        }).start();
    }

    /**
     * Order: preserve the slot requirement, re-register it, set the slot flag locally, send the
     * state and XP packets, send UnlockAbilitySlotPacket only when unlocking, rebuild the toggle,
     * then request a delayed resync.
     */
    private void setSlotUnlockByDefault(int slotIndex, boolean isUnlocked) {
        if (selectedFamiliarId == null) {
            return;
        }

        UUID playerId = player.m_142081_();
        // Same "_slotN" key derivation, with slotIndex+1 as the suffix.
        ResourceLocation slotKey = new ResourceLocation(
        selectedFamiliarId.m_135827_(),
        selectedFamiliarId.m_135815_() + "_slot" + (slotIndex + 1)
        );

        // Get current requirement to preserve XP level and quest ID
        AbilitySlotUnlockManager.UnlockRequirement currentReq =
        AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);

        String questId = currentReq != null && currentReq.questId != null ? currentReq.questId : "";
        // Missing requirement defaults to quest "" and XP 0, as in the familiar case.
        int xpLevel = currentReq != null ? currentReq.xpLevel : 0;

        // First, re-register the requirement with the preserved values
        AbilitySlotUnlockManager.getInstance().registerAbilityUnlockRequirement(playerId, slotKey, questId, xpLevel);

        // Then set the slot's unlocked state
        AbilitySlotUnlockManager.getInstance().setAbilityUnlocked(playerId, selectedFamiliarId, slotIndex, isUnlocked);

        // Send updates to server AFTER updating local state
        ModNetworking.INSTANCE.sendToServer(new SyncAbilitySlotStatePacket(playerId, selectedFamiliarId, slotIndex, isUnlocked));

        // Also update XP/quest requirements
        ModNetworking.INSTANCE.sendToServer(new AbilitySlotXpSyncPacket(playerId, selectedFamiliarId, slotIndex, xpLevel, questId));

        // Locking sends only the two sync packets above; unlocking adds a third.
        if (isUnlocked) { 
            // Explicitly send unlock packet
            ModNetworking.INSTANCE.sendToServer(new UnlockAbilitySlotPacket(playerId, selectedFamiliarId, slotIndex));
        }

        // Update UI immediately
        Button slotButton = null;
        // Reads the current field only to learn whether a toggle for this slot exists yet.
        switch (slotIndex) {
            case 0 -> slotButton = slot1UnlockedButton;
            case 1 -> slotButton = slot2UnlockedButton;
            case 2 -> slotButton = slot3UnlockedButton;
        }

        if (slotButton != null) {
            // Create a new button with correct state
            int centerX = Minecraft.m_91087_().m_91268_().m_85445_() / 2;
            int centerY = Minecraft.m_91087_().m_91268_().m_85446_() / 2;
            // Same coordinates as in createUnlockToggleButtons, so the replacement occupies the
            // old button's place.
            Button newButton = createUnlockToggleButton(centerX + 250, centerY + getSlotYOffset(slotIndex) + 25, isUnlocked, slotIndex + 1);

            // Replace the old button
            switch (slotIndex) {
                case 0 -> slot1UnlockedButton = newButton;
                case 1 -> slot2UnlockedButton = newButton;
                case 2 -> slot3UnlockedButton = newButton;
            }
        }

        // Request a resync after a short delay
        new Thread(() -> {
            // Same 200 ms delayed resync as for the familiar toggle.
            try {
                Thread.sleep(200); // Short delay for state to settle
                ModNetworking.INSTANCE.sendToServer(new RequestFamiliarXpSyncPacket());
                ModNetworking.INSTANCE.sendToServer(new RequestFamiliarDataSyncPacket());
            } catch (InterruptedException e) {
                // Ignore
            }
        }).start();
    }

    /**
     * Selecting the same id again sends nothing and leaves the buttons and their values untouched.
     * Going from a familiar to null counts as a change, but createXpButtons returns early, so the
     * old buttons stay in their fields. Rebuilding also requires a non-null f_91080_ on
     * Minecraft.m_91087_().
     */
    public void setSelectedFamiliar(ResourceLocation familiarId) {
        boolean isFamiliarChanged = (this.selectedFamiliarId == null || !this.selectedFamiliarId.equals(familiarId));
        this.selectedFamiliarId = familiarId;

        // Refresh buttons when the familiar changes so they show correct values
        if (isFamiliarChanged && Minecraft.m_91087_().f_91080_ != null) {
            // Request fresh XP data from server; its reply rebuilds the buttons when it arrives
            ModNetworking.INSTANCE.sendToServer(new RequestFamiliarXpSyncPacket());

            // Create buttons with the data held now
            createXpButtons(Minecraft.m_91087_().m_91268_().m_85445_() / 2, 
            Minecraft.m_91087_().m_91268_().m_85446_() / 2);
        }
    }
}
