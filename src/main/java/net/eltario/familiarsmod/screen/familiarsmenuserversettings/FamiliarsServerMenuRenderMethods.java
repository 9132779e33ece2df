/*
 * Draws the client-side server-settings view of the familiars screen. It shows a preview model of
 * the selected familiar, its rarity-coloured name, a top box holding either the description or the
 * unlock quest, one box per ability category, and search-filtered dropdowns that list abilities or
 * quests. One instance holds the UI state that the render methods read and the input methods
 * change: per-category ability/quest toggles, the open dropdown, search text, scroll offset and
 * drag start. Input handlers such as openDropdown, mouseScrolled, addCharToSearch and
 * handleRightClick must therefore act on the same instance that the next frame renders with.
 * renderServerFamiliarUI is the per-frame entry point, and each ability box draws its dropdown
 * when its category is the open one. The preview entity and each familiar's ability map are cached
 * until clearCache, clearAbilityCache or cleanup drop them.
 */
package net.eltario.familiarsmod.screen.familiarsmenuserversettings;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.eltario.familiarsmod.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.ability.AbilityMetadata;
import net.eltario.familiarsmod.familiars.ability.AbilitySlotIndex;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestMetadataHandler;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.familiars.util.interfaces.ISkinnableFamiliar;
import net.eltario.familiarsmod.familiars.util.interfaces.ITunaOwnableFamiliar;
import net.eltario.familiarsmod.familiars.util.interfaces.IUnlockableFamiliar;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenuConfig;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsServerMenuConfig;
import net.eltario.familiarsmod.screen.familiarsmenu.helpers.FamiliarsMenuDrawTextMethods;

import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.IAnimatableModel;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * The class has no static fields. Its two static methods, renderRarityBorder and
 * invalidateRenderCache, use none of the instance state and can be called without an instance.
 */
public class FamiliarsServerMenuRenderMethods {
    // Map to store whether each category is showing quest info instead of ability info
    public final Map<String, Boolean> showQuestPerCategory = new HashMap<>();
    /**
     * Maps each familiar id to its category → ability id map. getCachedAbilitiesForFamiliar fills
     * it lazily. An entry stays until clearAbilityCache removes that id, so changes made later in
     * the ability manager are not seen before then.
     */
    private final Map<ResourceLocation, Map<String, String>> abilityCache = new HashMap<>();
    /**
     * Set by the constructor and by setPlayer. renderFamiliarModel uses its own player argument
     * instead of this field.
     */
    private Player player;
    /**
     * Preview entity built for cachedFamiliarId. It is reused every frame while that id is shown
     * and discarded through clearCache once a different id is requested.
     */
    private BaseFamiliarEntity cachedFamiliar;
    private ResourceLocation cachedFamiliarId;

    // Client-specific UI state fields
    // These fields control the visual state of dropdowns and UI components
    private String currentDropdownCategory = null;
    /**
     * One search string shared by every dropdown. addCharToSearch only lets letters, digits,
     * underscore, hyphen and dot in. Every open and close method resets it to empty, and an empty
     * string means each list is shown unfiltered.
     */
    private String searchText = "";
    /**
     * Pixel amount subtracted from each dropdown row's y position. mouseScrolled clamps it to
     * between 0 and the list's maximum scroll, while setDropdownScrollOffset stores any value
     * exactly as given.
     */
    private int dropdownScrollOffset = 0;
    /**
     * dragStartY and dragStartOffset are recorded together by startScrollDrag and are only read
     * back through their getters. The caller works out how far a drag moves the list.
     */
    private int dragStartY = 0;
    private int dragStartOffset = 0;
    /**
     * When true, the search bar border turns blue and a blinking cursor is drawn after the text.
     * Each open and close method sets it back to false.
     */
    private boolean searchBarFocused = false;
    /**
     * Public switch read by renderServerFamiliarUI. True shows the unlock quest in the top box,
     * false shows the familiar description.
     */
    public boolean showingFamiliarQuest = false;
    /**
     * Checked first by mouseScrolled, so while it is true, scrolling works on the quest list even
     * when a category dropdown is also set.
     */
    private boolean showingFamiliarQuestDropdown = false;
    private boolean isDraggingScrollbar = false;
    /**
     * Chooses the list the open category dropdown shows: quests when true, abilities when false.
     * It only has an effect while currentDropdownCategory is not null.
     */
    private boolean showingQuestDropdown = false;

    public FamiliarsServerMenuRenderMethods(Player player) {
        this.player = player;
    }

    /**
     * Draws the dark strip under the familiar name. The colour is set to 50% black before the fill
     * and set back to all ones afterwards, so later drawing does not keep the half-opacity tint.
     */
    private void renderBoxBehindName(PoseStack poseStack, int x, int y, int width, int height) {
        RenderSystem.m_157427_(GameRenderer::m_172811_);
        RenderSystem.m_157429_(0.0f, 0.0f, 0.0f, 0.5f); // Black with 50% opacity
        GuiComponent.m_93172_(poseStack, x, y, x + width, y + height, 0xFF000000); // Draw black box
        RenderSystem.m_157429_(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Draws the preview of familiarId. It returns without drawing when the id, the client level,
     * the player, the registry data or its entity type is missing. The entity is created only when
     * the id differs from the cached one; otherwise the cached instance is reused, so setup such
     * as owner and skin runs once per selection.
     */
    public void renderFamiliarModel(PoseStack poseStack, Player player, ResourceLocation familiarId, int centerX, int centerY, float scale, float mouseX, float mouseY) {
        if (familiarId == null || Minecraft.m_91087_().f_91073_ == null || player == null) return;

        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(player.m_142081_(), familiarId);
        if (familiarData == null || familiarData.entityType == null || !familiarData.entityType.isPresent()) return;

        BaseFamiliarEntity familiar;
        // A new id runs clearCache first, so the previous preview entity is discarded before a new
        // one takes its place.
        if (!familiarId.equals(cachedFamiliarId)) {
            clearCache();
            LivingEntity menuFamiliarEntity = (LivingEntity) familiarData.entityType.get().m_20615_(Minecraft.m_91087_().f_91073_);
            // If creation yields null or a non-IAnimatable entity, nothing is cached and the next
            // frame tries again from scratch.
            if (menuFamiliarEntity == null || !(menuFamiliarEntity instanceof IAnimatable)) return;

            // Setup familiar with ownership and skin
            if (menuFamiliarEntity instanceof ITunaOwnableFamiliar) {
                // A failure while setting the owner is printed and ignored so the preview still
                // renders. This includes AbstractMethodError, which an implementing class lacking
                // the method would raise.
                try {
                    ITunaOwnableFamiliar ownableFamiliar = (ITunaOwnableFamiliar) menuFamiliarEntity;
                    ownableFamiliar.setFamOwnerUUID(player.m_142081_());
                } catch (AbstractMethodError | Exception e) {
                    e.printStackTrace();
                }
            }

            // The preview is always marked unlocked and given the player's stored skin index, so
            // it shows the chosen skin whatever the player's real unlock state is.
            if (menuFamiliarEntity instanceof IUnlockableFamiliar unlockableFamiliar) {
                unlockableFamiliar.setUnlocked(true);
            }

            if (menuFamiliarEntity instanceof ISkinnableFamiliar skinnableFamiliar) {
                int skinIndex = FamiliarRegistryAPI.getSkinIndex(player.m_142081_(), familiarId);
                skinnableFamiliar.setSkinIndex(skinIndex);
            }

            // The id and entity are cached only after every setup step has run, so a failed
            // creation above leaves the previous cache cleared and empty.
            familiar = (BaseFamiliarEntity) menuFamiliarEntity;
            cachedFamiliar = familiar;
            cachedFamiliarId = familiarId;
        } else {
            familiar = cachedFamiliar;
        }

        // FamiliarsMenu.useGeckoLibRender picks between a direct GeckoLib draw at a fixed
        // orientation and the inventory-style draw whose model follows the mouse.
        if (FamiliarsMenu.useGeckoLibRender) {
            // GeckoLib rendering
            familiar.setInInventoryMode(false);
            // The familiar's f_19797_ is copied from the player and m_8119_ is called on it each
            // frame. That counter plus the partial tick then becomes the animation time passed to
            // the AnimationEvent below.
            final float finalPartialTick = Minecraft.m_91087_().m_91296_();
            familiar.f_19797_ = player.f_19797_;
            familiar.m_8119_();

            EntityRenderer<?> entityRenderer = Minecraft.m_91087_().m_91290_().m_114382_(familiar);
            // In this branch, an entity whose renderer is not a GeoEntityRenderer is skipped for
            // the frame; it does not fall through to the inventory-style path.
            if (!(entityRenderer instanceof GeoEntityRenderer renderer)) return;

            poseStack.m_85836_();
            // Moves to the centre plus the registry yOffset at depth 10, then rotates 180 degrees
            // about a fixed axis before scaling. The pose saved just above is restored at the end
            // of the branch.
            poseStack.m_85837_(centerX + 0, centerY + familiarData.yOffset, 10.0);
            poseStack.m_85845_(Vector3f.f_122227_.m_122240_(180.0f));

            // Registry scale times FAMILIAR_MODEL_SCALE_MULTIPLIER, kept as a float here. The
            // inventory branch truncates the same product to an int.
            float finalScale = familiarData.scale * FamiliarsMenuConfig.FAMILIAR_MODEL_SCALE_MULTIPLIER;
            poseStack.m_85841_(finalScale, finalScale, finalScale);

            RenderSystem.m_69482_();
            RenderSystem.m_69461_();  // Disable blending
            RenderSystem.m_69481_();
            RenderSystem.m_69458_(true);  // Enable depth writing
            RenderSystem.m_69444_(true, true, true, true);  // Enable color writing
            // With GL_ALWAYS every fragment passes the depth test while the model is drawn.
            // GL_LEQUAL is set again after both passes.
            RenderSystem.m_69456_(GL11.GL_ALWAYS);
            MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
            // The animation time is the copied counter plus the partial tick. The event goes to
            // setCustomAnimations together with the entity's m_142049_ value before rendering.
            AnimationEvent<BaseFamiliarEntity> animationEvent = new AnimationEvent(familiar, familiar.f_19797_ + finalPartialTick, 1.0f, finalPartialTick, false, Collections.emptyList());

            ((IAnimatableModel<BaseFamiliarEntity>) renderer.getGeoModelProvider()).setCustomAnimations(familiar, familiar.m_142049_(), animationEvent);

            // The model is rendered twice, each pass after its own glCullFace value. m_109911_ is
            // called on the buffer source after each pass, before the next cull value is applied.
            GL11.glCullFace(1028);
            renderer.render(familiar, 0.0f, finalPartialTick, poseStack, bufferSource, 15728880);
            bufferSource.m_109911_();
            GL11.glCullFace(1029);
            renderer.render(familiar, 0.0f, finalPartialTick, poseStack, bufferSource, 15728880);
            bufferSource.m_109911_();
            GL11.glCullFace(1029);
            RenderSystem.m_69456_(GL11.GL_LEQUAL);
            RenderSystem.m_69478_();
            RenderSystem.m_69453_();
            poseStack.m_85849_();
        } else {
            // Inventory-style rendering
            familiar.setInInventoryMode(true);
            poseStack.m_85836_();
            // The product is truncated to an int before use, so 37.8 becomes 37. The inventory
            // helper below takes the size as an int.
            float finalScale = (int) (familiarData.scale * FamiliarsMenuConfig.FAMILIAR_MODEL_SCALE_MULTIPLIER);

            // Follow mouse
            InventoryScreen.m_98850_(centerX, centerY + familiarData.yOffset, (int) finalScale, centerX - mouseX, centerY - mouseY, familiar);
            poseStack.m_85849_();
        }
    }

    /**
     * Per-frame entry point. It draws the name first, then either the unlock quest or the
     * description according to showingFamiliarQuest, then one ability box for each category key in
     * the cached ability map.
     */
    public void renderServerFamiliarUI(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarResourceLocation, int screenWidth, int screenHeight, Font font) {
        renderFamiliarName(poseStack, centerX, centerY, familiarResourceLocation);
        if (showingFamiliarQuest) {
            renderFamiliarQuest(poseStack, centerX, centerY, familiarResourceLocation, font);
        } else {
            renderFamiliarDescription(poseStack, centerX, centerY, familiarResourceLocation);
        }
        Map<String, String> abilities = getCachedAbilitiesForFamiliar(familiarResourceLocation);
        // The loop follows the map's key order, but each box's position comes from its category's
        // slot index, so the order here does not move boxes.
        for (String category : abilities.keySet()) {
            renderFamiliarAbilities(poseStack, category, familiarResourceLocation, font);
        }
    }

    // Renders the quest required to unlock the familiar in the description box
    private void renderFamiliarQuest(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarId, Font font) {
        // Uses the local client player's UUID for the unlock lookup, so a client player must exist
        // when this runs.
        UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();

        FamiliarUnlockManager.UnlockRequirement req = FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
        // The background is drawn first so the hover overlay, the hint and the quest text all land
        // on top of it.
        renderFamiliarDescriptionBox(poseStack, centerX, centerY);

        // Get background dimensions and coordinates
        int[] boxSize = getSharedBoxSize();
        int boxWidth = boxSize[0];
        int boxHeight = boxSize[1];
        // The hover area starts at centerY - 116, while the background starts at centerY - 114.
        // The overlay adds 2 to y, so it covers the same 129x49 area as the background; the hover
        // test itself spans centerY - 116 up to centerY - 67.
        int boxX = centerX + 138;
        int boxY = centerY - 116;

        // Check if mouse is hovering over quest box
        double mouseX = Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85441_();
        double mouseY = Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85442_();
        boolean isHovered = mouseX >= boxX && mouseX < boxX + boxWidth && mouseY >= boxY && mouseY < boxY + boxHeight;

        // Draw text showing click functions when hovering
        if (isHovered) {
            // Draw the semi-transparent overlay box
            GuiComponent.m_93172_(poseStack, boxX, boxY + 2, boxX + boxWidth, boxY + boxHeight + 2, 0x30FFFFFF);

            poseStack.m_85836_();
            // Inside a saved pose, the hint is moved forward 200 in z so it draws above the boxes.
            // It sits 10 right of and 10 above the cursor.
            poseStack.m_85837_(0, 0, 200);

            String leftClickHint = "Left-click: Change Quest";

            font.m_92750_(poseStack, leftClickHint, (float)mouseX + 10, (float)mouseY - 10, 0xFFFFFF);
            poseStack.m_85849_();
        }

        // Draw the quest info if there's a quest
        if (req != null && req.requiredQuestId != null && !req.requiredQuestId.isEmpty()) {
            try {
                // Client-side metadata is tried first. The quest manager is asked only when the
                // client handler returns null.
                QuestMetadata metadata = ClientQuestMetadataHandler.getQuestMetadata(req.requiredQuestId);
                if (metadata == null) {
                    metadata = QuestActionManager.getInstance().getQuestMetadata(req.requiredQuestId);
                }

                if (metadata != null) {
                    // Get quest language keys using the quest's own code
                    String namespace = familiarId.m_135827_();
                    // Language keys are built from the familiar's namespace, not the quest's. The
                    // same quest shown for familiars from two namespaces therefore looks up two
                    // different keys.
                    String titleKey = QuestActionManager.getInstance().getQuestLangKey(namespace, req.requiredQuestId, "title");
                    String descKey = QuestActionManager.getInstance().getQuestLangKey(namespace, req.requiredQuestId, "description");

                    // The title takes its colour from the metadata. That colour is read back out
                    // of the title's style when drawing, so drawScaledTextToFitBox receives it as
                    // an int.
                    Component questTitle = new TranslatableComponent(titleKey)
                            .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(metadata.getColor())));

                    int currentInt = metadata.getCurrentInt();
                    int targetInt = metadata.getTargetInt();
                    String targetString = metadata.getTargetString();

                    Component questDescription;
                    Component cCurrent = new TextComponent(String.valueOf(currentInt)).m_130940_(ChatFormatting.GOLD);
                    Component cTargetInt = new TextComponent(String.valueOf(targetInt)).m_130940_(ChatFormatting.GOLD);
                    Component cTargetString = new TextComponent(targetString).m_130940_(ChatFormatting.GOLD);

                    // -1 marks a missing number and an empty string marks a missing target string.
                    // Only values that are present are passed as translation arguments, so each
                    // description entry must expect that count and order.
                    if (currentInt != -1 && targetInt != -1 && !targetString.isEmpty()) {
                        // When all three values are present, String_IntxInt puts the string first;
                        // otherwise the order is current, target, string. For example, current 3,
                        // target 10 and string "wolves" give ("wolves", 3, 10) or (3, 10,
                        // "wolves").
                        if (metadata.getProgressAnnotation() != null &&
                                metadata.getProgressAnnotation().String_IntxInt()) {
                            questDescription = new TranslatableComponent(descKey, cTargetString, cCurrent, cTargetInt);
                        } else if (metadata.getProgressAnnotation() != null &&
                                metadata.getProgressAnnotation().IntxInt_String()) {
                            questDescription = new TranslatableComponent(descKey, cCurrent, cTargetInt, cTargetString);
                        } else {
                            questDescription = new TranslatableComponent(descKey, cCurrent, cTargetInt, cTargetString);
                        }
                    } else if (currentInt != -1 && targetInt != -1) {
                        questDescription = new TranslatableComponent(descKey, cCurrent, cTargetInt);
                    } else if (currentInt != -1) {
                        questDescription = new TranslatableComponent(descKey, cCurrent);
                    } else if (targetInt != -1 && !targetString.isEmpty()) {
                        questDescription = new TranslatableComponent(descKey, cTargetInt, cTargetString);
                    } else if (targetInt != -1) {
                        questDescription = new TranslatableComponent(descKey, cTargetInt);
                    } else if (!targetString.isEmpty()) {
                        questDescription = new TranslatableComponent(descKey, cTargetString);
                    } else {
                        questDescription = new TranslatableComponent(descKey);
                    }

                    // The title is fitted into a 109x49 area 4px inside the box. The description
                    // wraps within 107x35, starting 14px down below the title line.
                    FamiliarsMenuDrawTextMethods.drawScaledTextToFitBox(poseStack, questTitle, boxX + 4, boxY + 4, 109, 49, 1.0f, questTitle.m_7383_().m_131135_().m_131265_());
                    FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, questDescription, boxX + 4, boxY + 14, 107, 35, 0xFFFFFF);
                } else {
                    // When no metadata is found, the raw quest id is shown at the box midpoint
                    // (boxX + 64, boxY + 24).
                    GuiComponent.m_93208_(poseStack, font, "Quest: " + req.requiredQuestId, boxX + (boxWidth/2), boxY + (boxHeight/2), 0xFFFFFF);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No quest text
            Component noQuestText = new TextComponent("No Quest Available")
                    .m_130944_(new ChatFormatting[]{ChatFormatting.ITALIC, ChatFormatting.RED});
            // boxX + 64, and boxY + 24 minus half of font.f_92714_, place the red text around the
            // middle of the 129x49 box.
            GuiComponent.m_93215_(poseStack, font, noQuestText, boxX + 64, boxY + 24 - font.f_92714_ / 2, 0xAAAAAA);
        }
    }

    /**
     * Draws the familiar name over a dark strip. The name key comes from global familiar data, but
     * the colour comes from the local player's per-familiar data.
     */
    private void renderFamiliarName(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarResourceLocation) {
        // Get global familiar data (server-controlled)
        String familiarNameKey = FamiliarRegistryAPI.getGlobalFamiliarDisplayName(familiarResourceLocation);
        // A null or empty key becomes the literal "Invalid Name", which then goes through
        // TranslatableComponent like any other key.
        if (familiarNameKey == null || familiarNameKey.isEmpty()) familiarNameKey = "Invalid Name";

        String familiarName = new TranslatableComponent(familiarNameKey).getString();
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(Minecraft.m_91087_().f_91074_.m_142081_(), familiarResourceLocation);

        // If there is no player-specific data, the name falls back to the COMMON rarity colour.
        FamiliarRarity rarity = familiarData != null ? familiarData.getRarity() : FamiliarRarity.COMMON;
        int textColor = rarity.getColor();
        int boxWidth = 116;
        int boxHeight = 12;
        int boxX = centerX - boxWidth / 2;
        // boxY = centerY - 107 - 6 = centerY - 113, so the 12px strip spans centerY - 113 to
        // centerY - 101 around the text anchor at centerY - 107. Horizontally it spans 58px on
        // each side of centerX.
        int boxY = centerY - 107 - boxHeight / 2;

        renderBoxBehindName(poseStack, boxX, boxY, boxWidth, boxHeight);
        FamiliarsMenuDrawTextMethods.drawStylizedText(poseStack, familiarName, centerX, centerY - 107, boxWidth, boxHeight, textColor, 0, 1.2f);
    }

    /**
     * Shared background for the description and the unlock quest: 129x49 from getSharedBoxSize,
     * placed 138 right of centre and 114 above it, with alpha 0xAA.
     */
    private void renderFamiliarDescriptionBox(PoseStack poseStack, int centerX, int centerY) {
        int[] boxSize = getSharedBoxSize();
        int boxWidth = boxSize[0];
        int boxHeight = boxSize[1];
        int boxX = centerX + 138;
        int boxY = centerY - 114;
        GuiComponent.m_93172_(poseStack, boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xAA000000);
    }

    /**
     * Draws one category's ability box and, if that category's dropdown is open, the dropdown too.
     * It works out the screen centre from the window itself rather than taking it as an argument,
     * so callers that pass a different centre to other methods will see boxes that do not line up.
     */
    public void renderFamiliarAbilities(PoseStack poseStack, String category, ResourceLocation familiarResourceLocation, Font font) {
        // The slot index chooses the vertical offset through getAbilityBoxYPosition. Any index
        // other than 0, 1 or 2 gives 0, which puts the box on the centre line.
        int index = AbilitySlotIndex.getSlotIndex(category);
        int centerX = Minecraft.m_91087_().m_91268_().m_85445_() / 2;
        int centerY = Minecraft.m_91087_().m_91268_().m_85446_() / 2;
        int abilityBoxX = centerX + 138;
        int abilityBoxY = centerY + getAbilityBoxYPosition(index);
        int boxWidth = 129;
        int boxHeight = 49;

        // Default to showing ability info for this category if not already set
        if (!showQuestPerCategory.containsKey(category)) {
            showQuestPerCategory.put(category, false);
        }

        GuiComponent.m_93172_(poseStack, abilityBoxX, abilityBoxY, abilityBoxX + boxWidth, abilityBoxY + boxHeight, 0xAA262626);

        // Check if mouse is hovering over this box
        double mouseX = Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85441_();
        double mouseY = Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85442_();

        // Same half-open hover test as the top box, but over this box's own 129x49 area with no y
        // shift.
        boolean isHovered = mouseX >= abilityBoxX && mouseX < abilityBoxX + boxWidth &&
                mouseY >= abilityBoxY && mouseY < abilityBoxY + boxHeight;

        // Draw different colored box if hovering
        if (isHovered) {
            // Draw the semi-transparent overlay box
            GuiComponent.m_93172_(poseStack, abilityBoxX, abilityBoxY, abilityBoxX + boxWidth, abilityBoxY + boxHeight, 0x30FFFFFF);

            poseStack.m_85836_();
            poseStack.m_85837_(0, 0, 200);

            // Hints follow the category's current toggle. The right-click text names the view it
            // would switch to, and the left-click text names what a click would change.
            boolean showingQuest = showQuestPerCategory.get(category);
            String rightClickHint = showingQuest ? "Right-click: Show Ability" : "Right-click: Show Quest";
            String leftClickHint = showingQuest ? "Left-click: Change Quest" : "Left-click: Change Ability";
            font.m_92750_(poseStack, rightClickHint, (float)mouseX + 10, (float)mouseY - 20, 0xFFFFFF);
            font.m_92750_(poseStack, leftClickHint, (float)mouseX + 10, (float)mouseY - 10, 0xFFFFFF);
            poseStack.m_85849_();
        }

        Map<String, String> abilities = getCachedAbilitiesForFamiliar(familiarResourceLocation);
        // abilityId is null when the category has no entry; renderAbilityInfo then shows "No
        // Ability".
        String abilityId = abilities.get(category);

        // Render dropdown if active for this category
        if (category.equals(currentDropdownCategory)) {
            // Only the category stored by openDropdown gets a dropdown. showingQuestDropdown picks
            // the quest list or the ability list, both hanging below this box at abilityBoxY + 49.
            if (showingQuestDropdown) {
                showQuestDropdown(poseStack, abilityBoxX, abilityBoxY, familiarResourceLocation, category);
            } else {
                showAbilityDropdown(poseStack, abilityBoxX, abilityBoxY, familiarResourceLocation, category);
            }
        }

        boolean showQuest = showQuestPerCategory.get(category);
        // False shows the assigned ability; true shows the quest that unlocks this category's
        // slot.
        if (!showQuest) {
            renderAbilityInfo(poseStack, abilityBoxX, abilityBoxY, familiarResourceLocation, abilityId, font);
        } else {
            renderQuestInfo(poseStack, abilityBoxX, abilityBoxY, familiarResourceLocation, category, font);
        }
    }

    /**
     * A null or empty abilityId draws grey italic "No Ability". A non-empty id with no metadata
     * draws only the box behind it.
     */
    private void renderAbilityInfo(PoseStack poseStack, int boxX, int boxY, ResourceLocation familiarResourceLocation, String abilityId, Font font) {
        if (abilityId != null && !abilityId.isEmpty()) {
            try {
                AbilityMetadata metadata = AbilityActionManager.getInstance().getAbilityMetadata(abilityId);
                if (metadata != null) {
                    // The AbilityFormat annotation supplies the title colour and optional
                    // description arguments. Without it the title stays 0xFFAA00 and the
                    // description gets no arguments.
                    AbilityFormat formatAnnotation = metadata.getFormatAnnotation();

                    // Get ability language keys using the ability's own code
                    String namespace = familiarResourceLocation.m_135827_();
                    // As with quests, the language keys are built from the familiar's namespace
                    // together with the ability id.
                    String titleKey = AbilityActionManager.getInstance().getAbilityLangKey(namespace, abilityId, "title");
                    String descriptionKey = AbilityActionManager.getInstance().getAbilityLangKey(namespace, abilityId, "description");

                    Component abilityTitle = new TranslatableComponent(titleKey);

                    int titleColor = 0xFFAA00;
                    if (formatAnnotation != null) {
                        titleColor = formatAnnotation.color();
                    }

                    Component abilityDescription;
                    if (formatAnnotation != null) {
                        String targetString = formatAnnotation.targetString();
                        int targetInt = formatAnnotation.targetInt();

                        Component formattedTargetString = new TextComponent(targetString).m_130940_(ChatFormatting.GOLD);
                        Component formattedTargetInt = new TextComponent(String.valueOf(targetInt)).m_130940_(ChatFormatting.GOLD);

                        // -1 and an empty string mean absent. With both present the int comes
                        // first, so targetInt 3 and targetString "zombies" give (3, "zombies").
                        if (!targetString.isEmpty() && targetInt != -1) {
                            abilityDescription = new TranslatableComponent(descriptionKey, formattedTargetInt, formattedTargetString);
                        } else if (targetInt != -1) {
                            abilityDescription = new TranslatableComponent(descriptionKey, formattedTargetInt);
                        } else if (!targetString.isEmpty()) {
                            abilityDescription = new TranslatableComponent(descriptionKey, formattedTargetString);
                        } else {
                            abilityDescription = new TranslatableComponent(descriptionKey);
                        }
                    } else {
                        abilityDescription = new TranslatableComponent(descriptionKey);
                    }

                    // Same text layout as the quest boxes: the title fits 109x49 at (4, 4) and the
                    // description wraps in 107x35 at (4, 14).
                    FamiliarsMenuDrawTextMethods.drawScaledTextToFitBox(poseStack, abilityTitle, boxX + 4, boxY + 4, 109, 49, 1.0f, titleColor);
                    FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, abilityDescription, boxX + 4, boxY + 14, 107, 35, 0xFFFFFF);
                }
            } catch (Exception e) {
                // An exception here is printed, and the box is left without text for this frame.
                e.printStackTrace();
            }
        } else {
            Component emptyAbilityText = new TextComponent("No Ability")
                    .m_130944_(new ChatFormatting[]{ChatFormatting.ITALIC, ChatFormatting.GRAY});
            GuiComponent.m_93215_(poseStack, font, emptyAbilityText, boxX + 64, boxY + 24 - font.f_92714_ / 2, 0xAAAAAA);
        }
    }

    /**
     * Shows the quest that unlocks this category's slot, not the quest that unlocks the familiar.
     */
    private void renderQuestInfo(PoseStack poseStack, int boxX, int boxY, ResourceLocation familiarResourceLocation,
                                 String category, Font font) {
        int slotIndex = AbilitySlotIndex.getSlotIndex(category);
        // The slot key keeps the familiar's namespace and adds "_slot" plus the one-based index,
        // so path "cat" with slot index 0 becomes "cat_slot1".
        ResourceLocation slotKey = new ResourceLocation(familiarResourceLocation.m_135827_(),
                familiarResourceLocation.m_135815_() + "_slot" + (slotIndex + 1));
        UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();

        AbilitySlotUnlockManager.UnlockRequirement requirement = AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);

        if (requirement != null && requirement.questId != null && !requirement.questId.isEmpty()) {
            try {
                QuestMetadata metadata;
                // On the client dist only ClientQuestMetadataHandler is asked, with no fallback to
                // the manager as in renderFamiliarQuest. A null result leaves just the box.
                if (FMLEnvironment.dist.isClient()) {
                    metadata = ClientQuestMetadataHandler.getQuestMetadata(requirement.questId);
                } else {
                    metadata = QuestActionManager.getInstance().getQuestMetadata(requirement.questId);
                }

                if (metadata != null) {
                    int currentInt = metadata.getCurrentInt();
                    int targetInt = metadata.getTargetInt();
                    String targetString = metadata.getTargetString();
                    int questColor = metadata.getColor();

                    // Get quest language keys using the quest's own code
                    String namespace = familiarResourceLocation.m_135827_();
                    String titleKey = QuestActionManager.getInstance().getQuestLangKey(namespace, requirement.questId, "title");
                    String descKey = QuestActionManager.getInstance().getQuestLangKey(namespace, requirement.questId, "description");

                    Component questTitle = new TranslatableComponent(titleKey).m_130948_(
                            Style.f_131099_.m_131148_(TextColor.m_131266_(questColor))
                    );

                    Component questDescription;
                    Component cCurrent = new TextComponent(String.valueOf(currentInt)).m_130940_(ChatFormatting.GOLD);
                    Component cTargetInt = new TextComponent(String.valueOf(targetInt)).m_130940_(ChatFormatting.GOLD);
                    Component cTargetString = new TextComponent(targetString).m_130940_(ChatFormatting.GOLD);

                    // Uses the same argument selection as renderFamiliarQuest. The two must change
                    // together, or the same quest's description would read differently in the top
                    // box and in the slot boxes.
                    if (currentInt != -1 && targetInt != -1 && !targetString.isEmpty()) {
                        if (metadata.getProgressAnnotation() != null &&
                                metadata.getProgressAnnotation().String_IntxInt()) {
                            questDescription = new TranslatableComponent(descKey, cTargetString, cCurrent, cTargetInt);
                        } else if (metadata.getProgressAnnotation() != null &&
                                metadata.getProgressAnnotation().IntxInt_String()) {
                            questDescription = new TranslatableComponent(descKey, cCurrent, cTargetInt, cTargetString);
                        } else {
                            questDescription = new TranslatableComponent(descKey, cCurrent, cTargetInt, cTargetString);
                        }
                    } else if (currentInt != -1 && targetInt != -1) {
                        questDescription = new TranslatableComponent(descKey, cCurrent, cTargetInt);
                    } else if (currentInt != -1) {
                        questDescription = new TranslatableComponent(descKey, cCurrent);
                    } else if (targetInt != -1 && !targetString.isEmpty()) {
                        questDescription = new TranslatableComponent(descKey, cTargetInt, cTargetString);
                    } else if (targetInt != -1) {
                        questDescription = new TranslatableComponent(descKey, cTargetInt);
                    } else if (!targetString.isEmpty()) {
                        questDescription = new TranslatableComponent(descKey, cTargetString);
                    } else {
                        questDescription = new TranslatableComponent(descKey);
                    }

                    // Quest title colour is read back from the style as an int, as in
                    // renderFamiliarQuest.
                    FamiliarsMenuDrawTextMethods.drawScaledTextToFitBox(poseStack, questTitle, boxX + 4, boxY + 4, 109, 49, 1.0f, questTitle.m_7383_().m_131135_().m_131265_());
                    FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, questDescription, boxX + 4, boxY + 14, 107, 35, 0xFFFFFF);
                }
            } catch (Exception e) {
                // Exceptions are printed, and the slot box keeps its background with no quest
                // text.
                e.printStackTrace();
            }
        } else {
            Component noQuestText = new TextComponent("No Quest Available")
                    .m_130944_(new ChatFormatting[]{ChatFormatting.ITALIC, ChatFormatting.RED});
            GuiComponent.m_93215_(poseStack, font, noQuestText, boxX + 64, boxY + 24 - font.f_92714_ / 2, 0xAAAAAA);
        }
    }

    /**
     * Draws the translated familiar description in the top box, with a hover hint for switching to
     * the quest view.
     */
    private void renderFamiliarDescription(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarId) {
        UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);

        // Nothing at all is drawn, not even the background box, when the data or its description
        // is missing.
        if (familiarData != null && familiarData.description != null) {
            String descriptionKey = familiarData.getDescription();
            // getString() flattens the translation to plain text, which is later wrapped in a new
            // TextComponent, so only the text reaches the wrapper.
            String description = new TranslatableComponent(descriptionKey).getString();

            renderFamiliarDescriptionBox(poseStack, centerX, centerY);

            // Get background dimensions and coordinates
            int[] boxSize = getSharedBoxSize();
            int boxWidth = boxSize[0];
            int boxHeight = boxSize[1];
            // Same hover rectangle as renderFamiliarQuest: from centerY - 116 with a +2 overlay
            // shift to match the background.
            int boxX = centerX + 138;
            int boxY = centerY - 116;

            // Check if mouse is hovering over description box
            double mouseX = Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85441_();
            double mouseY = Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85442_();
            boolean isHovered = mouseX >= boxX && mouseX < boxX + boxWidth && mouseY >= boxY && mouseY < boxY + boxHeight;

            // Draw text showing click functions when hovering
            if (isHovered) {
                // Draw the semi-transparent overlay box
                GuiComponent.m_93172_(poseStack, boxX, boxY + 2, boxX + boxWidth, boxY + boxHeight + 2, 0x30FFFFFF);

                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, 200);
                // Uses the client font because this method has no font parameter.
                Font font = Minecraft.m_91087_().f_91062_;
                font.m_92750_(poseStack, "Right-click: Show Quest", (float)mouseX + 10, (float)mouseY - 10, 0xFFFFFF);
                poseStack.m_85849_();
            }

            // Text is inset 5 and 7 from the hover origin, within a width of 129 - 20 = 109 and a
            // height of 49 - 7 = 42.
            FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, new TextComponent(description), boxX + 5, boxY + 7, boxWidth - 20, boxHeight - 7, 0xFFFFFF);
        }
    }

    /**
     * Draws a rarity-specific border texture centred on the given point.
     */
    public static void renderRarityBorder(PoseStack poseStack, int centerX, int centerY, int borderWidth, int borderHeight, FamiliarRarity rarity) {
        if (rarity == null) {
            // A null rarity is treated as COMMON.
            rarity = FamiliarRarity.COMMON;
        }

        // The path is built from the lower-cased rarity name, so COMMON gives
        // textures/familiars/borders/large_common_border.png.
        ResourceLocation borderTexture = new ResourceLocation("familiarsmod", "textures/familiars/borders/large_" + rarity.name().toLowerCase() + "_border.png");

        // If the check through m_91098_().m_7165_ fails for the large texture, the plain
        // common_border.png is used, so any rarity without its own file still draws a border.
        if (!Minecraft.m_91087_().m_91098_().m_7165_(borderTexture)) {
            borderTexture = new ResourceLocation("familiarsmod", "textures/familiars/borders/common_border.png");
        }

        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, borderTexture);

        // Top-left corner for a centred border: centre (200, 150) with size 100x80 gives x = 150
        // and y = 110.
        int x = centerX - (borderWidth / 2);
        int y = centerY - (borderHeight / 2);

        poseStack.m_85836_();

        // Blending is on only around this one draw and is turned off right after it.
        RenderSystem.m_69478_(); // Enable blending
        GuiComponent.m_93133_(poseStack, x, y, 0, 0, borderWidth, borderHeight, borderWidth, borderHeight);
        RenderSystem.m_69461_(); // Disable blending

        poseStack.m_85849_();
    }

    /**
     * Show a dropdown for selecting a quest to display in the familiar quest box
     * Follows the same pattern as showAbilityDropdown
     */
    public void showFamiliarQuestDropdown(PoseStack poseStack, int centerX, int centerY) {
        // The list always starts with "" as the "None" entry. That entry stays at index 0 through
        // sorting and filtering.
        List<String> availableQuests = new ArrayList<>();

        try {
            // Add empty option for none
            availableQuests.add("");

            // Try to get quest metadata from the manager
            Map<String, ?> questMetadataMap = QuestActionManager.getInstance().getAllQuestMetadata();
            if (questMetadataMap != null && !questMetadataMap.isEmpty()) {
                // Every quest id known to the manager is listed; a null or empty metadata map
                // leaves only "None".
                availableQuests.addAll(questMetadataMap.keySet());
            }
        } catch (Exception e) {
            // Fall back to adding an empty option
            availableQuests.add("");
        }

        // Sort lists alphabetically
        if (availableQuests.size() > 1) {
            // The empty entry is taken out, the rest is sorted with String.compareTo, and the
            // empty entry is put back at index 0. compareTo is case-sensitive, so uppercase ids
            // come before lowercase ones.
            String noneOption = availableQuests.remove(0); // Remove the empty option
            availableQuests.sort(String::compareTo); // Sort the rest
            availableQuests.add(0, noneOption); // Add empty option back at the beginning
        }

        // Apply search filter if needed
        if (!searchText.isEmpty()) {
            // Filtering is a case-insensitive substring match, and "None" is kept whatever is
            // typed. For example, "Fi" over ["", "fire", "ice"] leaves ["", "fire"].
            String searchLower = searchText.toLowerCase();
            String noneOption = availableQuests.remove(0); // Remove the empty option
            availableQuests = availableQuests.stream()
                    .filter(id -> id.toLowerCase().contains(searchLower))
                    .collect(Collectors.toList());
            availableQuests.add(0, noneOption); // Add empty option back at the beginning
        }

        // Anchored to the top box column at centerX + 138. The list starts at boxY + 49 = centerY
        // - 69, just below the quest box, and is moved forward 100 in z, less than the 200 used by
        // the category dropdowns.
        int boxX = centerX + 138;
        int boxY = centerY - 118;
        int searchBarHeight = 20;
        int itemHeight = 20;
        int maxVisibleItems = 3; // Match other dropdowns
        // At most 3 rows are shown. If only "None" is listed, visibleHeight is 20 and totalHeight
        // is 40, counting the 20px search bar.
        int visibleItems = Math.min(availableQuests.size(), maxVisibleItems);
        int dropdownWidth = 129; // Fixed width to match box
        int scrollbarWidth = 6;
        int contentHeight = availableQuests.size() * itemHeight;
        int visibleHeight = visibleItems * itemHeight;
        int totalHeight = visibleHeight + searchBarHeight;

        // Save PoseStack state
        poseStack.m_85836_();

        // Apply a transform to move this rendering to front layer
        poseStack.m_85837_(0, 0, 100);

        // Semi-transparent background for dropdown
        GuiComponent.m_93172_(poseStack, boxX, boxY + 49, boxX + dropdownWidth, boxY + 49 + totalHeight, 0xE0000000);
        drawBorder(poseStack, boxX, boxY + 49, dropdownWidth, totalHeight, 0xFFFFFFFF);

        // Search bar
        GuiComponent.m_93172_(poseStack, boxX + 1, boxY + 49 + 1, boxX + dropdownWidth - 1, boxY + 49 + searchBarHeight - 1, 0xFF333333);
        drawBorder(poseStack, boxX + 1, boxY + 49 + 1, dropdownWidth - 2, searchBarHeight - 2, searchBarFocused ? 0xFF5555FF : 0xFF666666);

        Font font = Minecraft.m_91087_().f_91062_;
        // An empty search shows the grey "Search..." placeholder; otherwise the typed text is
        // shown in white.
        String displayText = searchText.isEmpty() ? "Search..." : searchText;
        int textColor = searchText.isEmpty() ? 0x808080 : 0xFFFFFF;
        font.m_92883_(poseStack, displayText, boxX + 5, boxY + 49 + 6, textColor);

        if (searchBarFocused) {
            // millis / 500 alternates between even and odd every half second, so the cursor is
            // shown for 500 ms and then hidden for 500 ms.
            if ((System.currentTimeMillis() / 500) % 2 == 0) {
                // The cursor sits right after the typed text: its start at boxX + 5 plus the text
                // width.
                int cursorX = boxX + 5 + font.m_92895_(searchText);
                GuiComponent.m_93172_(poseStack, cursorX, boxY + 49 + 5, cursorX + 1, boxY + 49 + 15, 0xFFFFFFFF);
            }
        }

        // maxScroll is how far the list can move. For example, 5 entries give a content height of
        // 100 and a visible height of 60, so maxScroll is 40. No scrollbar is drawn when maxScroll
        // is 0.
        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        if (maxScroll > 0) {
            int scrollbarX = boxX + dropdownWidth - scrollbarWidth - 2;
            // Semi-transparent background for scrollbar
            GuiComponent.m_93172_(poseStack, scrollbarX, boxY + 49 + searchBarHeight, scrollbarX + scrollbarWidth, boxY + 49 + totalHeight, 0x20FFFFFF);
            GuiComponent.m_93172_(poseStack, scrollbarX - 2, boxY + 49 + searchBarHeight, scrollbarX - 1, boxY + 49 + totalHeight, 0x40FFFFFF);

            // The thumb is sized by the visible fraction, with a minimum of 20. With 60 visible
            // out of 100, 60 * 60 / 100 = 36.
            int thumbHeight = Math.max(visibleHeight * visibleHeight / contentHeight, 20);
            // The thumb moves across the remaining track in proportion to the offset. Offset 20 of
            // 40 with a 36px thumb gives (60 - 36) * 20 / 40 = 12px below the track top.
            int thumbY = maxScroll > 0
                    ? (boxY + 49 + searchBarHeight + (int)((float)(visibleHeight - thumbHeight) * dropdownScrollOffset / maxScroll))
                    : (boxY + 49 + searchBarHeight);
            // Semi-transparent thumb
            GuiComponent.m_93172_(poseStack, scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0x80FFFFFF);
        }

        // Scissor test for scrollable list
        double windowScale = Minecraft.m_91087_().m_91268_().m_85449_();
        // Scissor coordinates are in framebuffer pixels from the bottom-left, so the list bottom
        // is subtracted from the m_85446_ height and the result is multiplied by the window scale.
        // For example, height 270, list bottom 200 and scale 2 give scissorY 140. Only the rows
        // are clipped, not the search bar.
        int scissorX = (int)(boxX * windowScale);
        int scissorY = (int)((Minecraft.m_91087_().m_91268_().m_85446_() - (boxY + 49 + totalHeight)) * windowScale);
        int scissorWidth = (int)(dropdownWidth * windowScale);
        int scissorHeight = (int)(visibleHeight * windowScale);
        RenderSystem.m_69488_(scissorX, scissorY, scissorWidth, scissorHeight); // enableScissor

        // Get mouse coordinates for hover detection
        double mouseX = Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85441_();
        double mouseY = Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85442_();

        // Top of the row area, right under the search bar.
        int dropdownArea = boxY + 49 + searchBarHeight;

        for (int i = 0; i < availableQuests.size(); i++) {
            String questId = availableQuests.get(i);
            // Row i is placed at the list top + 20 * i - offset. For example, i = 4 with offset 40
            // lands 40px below the top, which is the third visible row.
            int itemY = dropdownArea + (i * itemHeight) - dropdownScrollOffset;

            // Rows lying wholly outside the list area are skipped. Rows that are partly visible
            // are still drawn, and the scissor cuts them off.
            if (itemY + itemHeight < dropdownArea || itemY > boxY + 49 + totalHeight) continue;

            String displayName = questId.isEmpty() ? "None" : questId;
            int itemColor = questId.isEmpty() ? 0xAAAAAA : 0xFFFFFF;

            // Labels wider than 129 - 15 = 114px are cut to 109px and get "..." appended.
            if (font.m_92895_(displayName) > dropdownWidth - 15) {
                displayName = font.m_92834_(displayName, dropdownWidth - 20) + "...";
            }

            // Check if this specific item is being hovered
            boolean isHovered = mouseX >= boxX && mouseX < boxX + dropdownWidth - scrollbarWidth - 2 &&
                    mouseY >= itemY && mouseY < itemY + itemHeight;

            // Set transparent highlight for hover
            if (isHovered) {
                // The hover highlight and hit area stop before the scrollbar column, so pointing
                // at the scrollbar highlights no row.
                GuiComponent.m_93172_(poseStack, boxX + 1, itemY, boxX + dropdownWidth - scrollbarWidth - 3, itemY + itemHeight, 0x80FFFFFF);
            }

            // Always render the text on top
            font.m_92883_(poseStack, displayName, boxX + 5, itemY + 6, itemColor);
        }

        // Scissoring is turned off right after the rows so that drawing later in the frame is not
        // clipped.
        RenderSystem.m_69471_(); // disableScissor

        GuiComponent.m_93172_(poseStack, boxX, boxY, boxX + dropdownWidth, boxY + 49 + totalHeight, 0x00000000);

        // Restores the pose saved at the start, which drops the z offset.
        poseStack.m_85849_();
    }

    /**
     * Ability dropdown hanging below an ability box, with boxX and boxY as that box's origin. Its
     * layout, scroll and filter rules are the same as the quest dropdowns, moved forward 200 in z.
     */
    public void showAbilityDropdown(PoseStack poseStack, int boxX, int boxY, ResourceLocation familiarId, String category) {
        List<String> availableAbilities = new ArrayList<>();

        try {
            // Add empty option for none
            availableAbilities.add("");

            // Use reflection to access the private field abilityMetadataMap
            Field metadataField = AbilityActionManager.class.getDeclaredField("abilityMetadataMap");
            // Reads the private abilityMetadataMap field of the ability manager through
            // reflection. If the field is absent or cannot be read, the catch below takes the
            // fallback path.
            metadataField.setAccessible(true);

            Map<String, ?> abilityMetadataMap = (Map<String, ?>) metadataField.get(AbilityActionManager.getInstance());
            availableAbilities.addAll(abilityMetadataMap.keySet());
        } catch (Exception e) {
            // Fall back to ability actions if metadata isn't available
            try {
                // Add empty option for none
                availableAbilities.add("");

                // The fallback lists the ability ids assigned to this familiar (the map's values)
                // instead of every known ability.
                Map<String, String> abilities = getCachedAbilitiesForFamiliar(familiarId);
                if (abilities != null) {
                    availableAbilities.addAll(abilities.values());
                }
            } catch (Exception ex) {
                // Fall back to adding an empty option
                availableAbilities.add("");
            }
        }

        // Sort lists alphabetically
        if (availableAbilities.size() > 1) {
            // "None" is kept first while the remaining ids are sorted in case-sensitive order.
            String noneOption = availableAbilities.remove(0); // Remove the empty option
            availableAbilities.sort(String::compareTo); // Sort the rest
            availableAbilities.add(0, noneOption); // Add empty option back at the beginning
        }

        // Apply search filter if needed
        if (!searchText.isEmpty()) {
            // Filtering uses the shared searchText, so switching between dropdowns keeps no
            // separate search.
            String searchLower = searchText.toLowerCase();
            String noneOption = availableAbilities.remove(0); // Remove the empty option
            availableAbilities = availableAbilities.stream()
                    .filter(id -> id.toLowerCase().contains(searchLower))
                    .collect(Collectors.toList());
            availableAbilities.add(0, noneOption); // Add empty option back at the beginning
        }

        int searchBarHeight = 20;
        int itemHeight = 20;
        int maxVisibleItems = 3;
        int visibleItems = Math.min(availableAbilities.size(), maxVisibleItems);
        int dropdownWidth = 129;
        int scrollbarWidth = 6;
        int contentHeight = availableAbilities.size() * itemHeight;
        int visibleHeight = visibleItems * itemHeight;
        int totalHeight = visibleHeight + searchBarHeight;

        // Save PoseStack state
        poseStack.m_85836_();

        // Apply a transform to move this rendering to front layer
        poseStack.m_85837_(0, 0, 200);

        // Semi-transparent background for dropdown
        GuiComponent.m_93172_(poseStack, boxX, boxY + 49, boxX + dropdownWidth, boxY + 49 + totalHeight, 0xE0000000);
        drawBorder(poseStack, boxX, boxY + 49, dropdownWidth, totalHeight, 0xFFFFFFFF);

        // Search bar with matching colors
        GuiComponent.m_93172_(poseStack, boxX + 1, boxY + 49 + 1, boxX + dropdownWidth - 1, boxY + 49 + searchBarHeight - 1, 0xFF333333);
        drawBorder(poseStack, boxX + 1, boxY + 49 + 1, dropdownWidth - 2, searchBarHeight - 2, searchBarFocused ? 0xFF5555FF : 0xFF666666);

        Font font = Minecraft.m_91087_().f_91062_;
        String displayText = searchText.isEmpty() ? "Search..." : searchText;
        int textColor = searchText.isEmpty() ? 0x808080 : 0xFFFFFF;
        font.m_92883_(poseStack, displayText, boxX + 5, boxY + 49 + 6, textColor);

        if (searchBarFocused) {
            if ((System.currentTimeMillis() / 500) % 2 == 0) {
                int cursorX = boxX + 5 + font.m_92895_(searchText);
                GuiComponent.m_93172_(poseStack, cursorX, boxY + 49 + 5, cursorX + 1, boxY + 49 + 15, 0xFFFFFFFF);
            }
        }

        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        if (maxScroll > 0) {
            int scrollbarX = boxX + dropdownWidth - scrollbarWidth - 2;
            // Semi-transparent scrollbar
            GuiComponent.m_93172_(poseStack, scrollbarX, boxY + 49 + searchBarHeight, scrollbarX + scrollbarWidth, boxY + 49 + totalHeight, 0x20FFFFFF);
            GuiComponent.m_93172_(poseStack, scrollbarX - 2, boxY + 49 + searchBarHeight, scrollbarX - 1, boxY + 49 + totalHeight, 0x40FFFFFF);

            int thumbHeight = Math.max(visibleHeight * visibleHeight / contentHeight, 20);
            int thumbY = maxScroll > 0
                    ? (boxY + 49 + searchBarHeight + (int)((float)(visibleHeight - thumbHeight) * dropdownScrollOffset / maxScroll))
                    : (boxY + 49 + searchBarHeight);
            // Semi-transparent thumb
            GuiComponent.m_93172_(poseStack, scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0x80FFFFFF);
        }

        // Scissor test for scrollable list
        double windowScale = Minecraft.m_91087_().m_91268_().m_85449_();
        int scissorX = (int)(boxX * windowScale);
        int scissorY = (int)((Minecraft.m_91087_().m_91268_().m_85446_() - (boxY + 49 + totalHeight)) * windowScale);
        int scissorWidth = (int)(dropdownWidth * windowScale);
        int scissorHeight = (int)(visibleHeight * windowScale);
        // Scissor values are worked out exactly as in showFamiliarQuestDropdown, using this box's
        // coordinates.
        RenderSystem.m_69488_(scissorX, scissorY, scissorWidth, scissorHeight);

        // Get mouse coordinates for hover detection
        double mouseX = Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85441_();
        double mouseY = Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85442_();

        for (int i = 0; i < availableAbilities.size(); i++) {
            String abilityId = availableAbilities.get(i);
            // Row position is the list top plus 20 per index, minus the shared scroll offset.
            int itemY = boxY + 49 + searchBarHeight + (i * itemHeight) - dropdownScrollOffset;
            if (itemY + itemHeight < boxY + 49 + searchBarHeight || itemY > boxY + 49 + totalHeight) continue;

            String displayName = abilityId.isEmpty() ? "None" : abilityId;
            int itemColor = abilityId.isEmpty() ? 0xAAAAAA : 0xFFFFFF;

            if (font.m_92895_(displayName) > dropdownWidth - 15) {
                displayName = font.m_92834_(displayName, dropdownWidth - 20) + "...";
            }

            // Check if this specific item is being hovered
            boolean isHovered = mouseX >= boxX && mouseX < boxX + dropdownWidth - scrollbarWidth - 2 &&
                    mouseY >= itemY && mouseY < itemY + itemHeight;

            // Set transparent highlight for hover
            if (isHovered) {
                GuiComponent.m_93172_(poseStack, boxX + 1, itemY, boxX + dropdownWidth - scrollbarWidth - 3, itemY + itemHeight, 0x80FFFFFF);
            }

            // Always render the text on top
            font.m_92883_(poseStack, displayName, boxX + 5, itemY + 6, itemColor);
        }

        RenderSystem.m_69471_();

        GuiComponent.m_93172_(poseStack, boxX, boxY, boxX + dropdownWidth, boxY + 49 + totalHeight, 0x00000000);

        poseStack.m_85849_();
    }

    /**
     * Quest dropdown for an ability slot, hanging below that slot's box. It is built from every
     * quest the manager knows, with the same sorting, filtering, layout and scroll rules as
     * showFamiliarQuestDropdown, but moved forward 200 in z.
     */
    public void showQuestDropdown(PoseStack poseStack, int boxX, int boxY, ResourceLocation familiarId, String category) {
        List<String> availableQuests = new ArrayList<>();

        try {
            // Add empty option for none
            availableQuests.add("");

            Map<String, ?> questMetadataMap = QuestActionManager.getInstance().getAllQuestMetadata();
            if (questMetadataMap != null && !questMetadataMap.isEmpty()) {
                availableQuests.addAll(questMetadataMap.keySet());
            }
        } catch (Exception e) {
            // Fall back to adding an empty option
            availableQuests.add("");
        }

        // Sort lists alphabetically
        if (availableQuests.size() > 1) {
            String noneOption = availableQuests.remove(0); // Remove the empty option
            availableQuests.sort(String::compareTo); // Sort the rest
            availableQuests.add(0, noneOption); // Add empty option back at the beginning
        }

        if (!searchText.isEmpty()) {
            String searchLower = searchText.toLowerCase();
            // As in the other lists, "None" is taken out before filtering so a search never hides
            // it.
            String noneOption = availableQuests.remove(0); // Remove the empty option
            availableQuests = availableQuests.stream()
                    .filter(id -> id.toLowerCase().contains(searchLower))
                    .collect(Collectors.toList());
            availableQuests.add(0, noneOption); // Add empty option back at the beginning
        }

        int searchBarHeight = 20;
        int itemHeight = 20;
        int maxVisibleItems = 3;
        int visibleItems = Math.min(availableQuests.size(), maxVisibleItems);
        int dropdownWidth = 129;
        int scrollbarWidth = 6;
        int contentHeight = availableQuests.size() * itemHeight;
        int visibleHeight = visibleItems * itemHeight;
        int totalHeight = visibleHeight + searchBarHeight;

        // Save PoseStack state
        poseStack.m_85836_();

        // Apply a transform to move this rendering to front layer
        poseStack.m_85837_(0, 0, 200);

        // Match the semi-transparent styling
        GuiComponent.m_93172_(poseStack, boxX, boxY + 49, boxX + dropdownWidth, boxY + 49 + totalHeight, 0xE0000000);
        drawBorder(poseStack, boxX, boxY + 49, dropdownWidth, totalHeight, 0xFFFFFFFF);

        // Search bar with matching colors
        GuiComponent.m_93172_(poseStack, boxX + 1, boxY + 49 + 1, boxX + dropdownWidth - 1, boxY + 49 + searchBarHeight - 1, 0xFF333333);
        drawBorder(poseStack, boxX + 1, boxY + 49 + 1, dropdownWidth - 2, searchBarHeight - 2, searchBarFocused ? 0xFF5555FF : 0xFF666666);

        Font font = Minecraft.m_91087_().f_91062_;
        String displayText = searchText.isEmpty() ? "Search..." : searchText;
        int textColor = searchText.isEmpty() ? 0x808080 : 0xFFFFFF;
        font.m_92883_(poseStack, displayText, boxX + 5, boxY + 49 + 6, textColor);

        if (searchBarFocused) {
            if ((System.currentTimeMillis() / 500) % 2 == 0) {
                int cursorX = boxX + 5 + font.m_92895_(searchText);
                GuiComponent.m_93172_(poseStack, cursorX, boxY + 49 + 5, cursorX + 1, boxY + 49 + 15, 0xFFFFFFFF);
            }
        }

        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        if (maxScroll > 0) {
            int scrollbarX = boxX + dropdownWidth - scrollbarWidth - 2;
            // Semi-transparent scrollbar
            GuiComponent.m_93172_(poseStack, scrollbarX, boxY + 49 + searchBarHeight, scrollbarX + scrollbarWidth, boxY + 49 + totalHeight, 0x20FFFFFF);
            GuiComponent.m_93172_(poseStack, scrollbarX - 2, boxY + 49 + searchBarHeight, scrollbarX - 1, boxY + 49 + totalHeight, 0x40FFFFFF);

            int thumbHeight = Math.max(visibleHeight * visibleHeight / contentHeight, 20);
            int thumbY = maxScroll > 0
                    ? (boxY + 49 + searchBarHeight + (int)((float)(visibleHeight - thumbHeight) * dropdownScrollOffset / maxScroll))
                    : (boxY + 49 + searchBarHeight);
            // Semi-transparent thumb
            GuiComponent.m_93172_(poseStack, scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0x80FFFFFF);
        }

        // Scissor test for scrollable list
        double windowScale = Minecraft.m_91087_().m_91268_().m_85449_();
        int scissorX = (int)(boxX * windowScale);
        int scissorY = (int)((Minecraft.m_91087_().m_91268_().m_85446_() - (boxY + 49 + totalHeight)) * windowScale);
        int scissorWidth = (int)(dropdownWidth * windowScale);
        int scissorHeight = (int)(visibleHeight * windowScale);
        RenderSystem.m_69488_(scissorX, scissorY, scissorWidth, scissorHeight);

        // Get mouse coordinates for hover detection
        double mouseX = Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85441_();
        double mouseY = Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85442_();

        for (int i = 0; i < availableQuests.size(); i++) {
            String questId = availableQuests.get(i);
            // Rows below the third visible one fall outside the scissor area and are skipped or
            // clipped.
            int itemY = boxY + 49 + searchBarHeight + (i * itemHeight) - dropdownScrollOffset;
            if (itemY + itemHeight < boxY + 49 + searchBarHeight || itemY > boxY + 49 + totalHeight) continue;

            String displayName = questId.isEmpty() ? "None" : questId;
            int itemColor = questId.isEmpty() ? 0xAAAAAA : 0xFFFFFF;

            if (font.m_92895_(displayName) > dropdownWidth - 15) {
                displayName = font.m_92834_(displayName, dropdownWidth - 20) + "...";
            }

            // Check if this specific item is being hovered
            boolean isHovered = mouseX >= boxX && mouseX < boxX + dropdownWidth - scrollbarWidth - 2 &&
                    mouseY >= itemY && mouseY < itemY + itemHeight;

            // Set transparent highlight for hover
            if (isHovered) {
                GuiComponent.m_93172_(poseStack, boxX + 1, itemY, boxX + dropdownWidth - scrollbarWidth - 3, itemY + itemHeight, 0x80FFFFFF);
            }

            // Always render the text on top
            font.m_92883_(poseStack, displayName, boxX + 5, itemY + 6, itemColor);
        }

        RenderSystem.m_69471_();

        GuiComponent.m_93172_(poseStack, boxX, boxY, boxX + dropdownWidth, boxY + 49 + totalHeight, 0x00000000);

        poseStack.m_85849_();
    }

    /**
     * Closes both dropdowns first, so at most one is open. It then records the category and list
     * type and resets scroll, search and focus, so each opening starts at the top with no filter.
     */
    public void openDropdown(String category, boolean showQuests) {
        closeDropdown();
        closeFamiliarQuestDropdown();

        currentDropdownCategory = category;
        showingQuestDropdown = showQuests;
        dropdownScrollOffset = 0;
        searchText = "";
        searchBarFocused = false;
    }

    /**
     * Clears only the category dropdown, its search and its focus. The scroll offset and
     * showingQuestDropdown are left as they are until the next open.
     */
    public void closeDropdown() {
        currentDropdownCategory = null;
        searchBarFocused = false;
        searchText = "";
    }

    /**
     * Clears only the familiar quest dropdown. The scroll offset is left unchanged.
     */
    public void closeFamiliarQuestDropdown() {
        showingFamiliarQuestDropdown = false;
        searchBarFocused = false;
        searchText = "";
    }

    /**
     * Closes the category dropdown but does not call closeFamiliarQuestDropdown, then opens the
     * familiar quest list from the top with an empty search.
     */
    public void openFamiliarQuestDropdown() {
        closeDropdown();
        showingFamiliarQuestDropdown = true;
        dropdownScrollOffset = 0;
        searchText = "";
        searchBarFocused = false;
    }

    /**
     * Returns false when no dropdown is open, so the caller can handle the scroll itself. The
     * familiar quest dropdown is checked first, ahead of any category dropdown.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        List<String> items;

        // Check which dropdown is active
        if (isShowingFamiliarQuestDropdown()) {
            // The list is rebuilt from the same managers and search text so its length matches
            // what the dropdown draws.
            items = getFilteredQuests();
        } else if (currentDropdownCategory != null) {
            if (showingQuestDropdown) {
                items = getFilteredQuests();
            } else {
                items = getFilteredAbilities();
            }
        } else {
            return false;
        }

        // Match the item height and visible item count in the render methods
        int itemHeight = 20;
        int contentHeight = items.size() * itemHeight;
        int visibleItems = 3;
        // visibleHeight is limited by the content height, so lists of 3 or fewer entries have
        // maxScroll 0 and cannot scroll.
        int visibleHeight = Math.min(visibleItems * itemHeight, contentHeight);
        int maxScroll = Math.max(0, contentHeight - visibleHeight);

        float scrollSpeed = 20.0f;
        // Each wheel step moves 20px, one row, against the sign of delta, and the result is
        // clamped. For example, offset 40 with delta 1 gives 20, and offset 0 with delta 1 stays
        // 0.
        dropdownScrollOffset = (int) Math.max(0, Math.min(dropdownScrollOffset - (delta * scrollSpeed), maxScroll));
        return true;
    }

    /**
     * Records the drag start position and the offset at that moment; the caller reads them back to
     * compute the new offset while dragging.
     */
    public void startScrollDrag(int mouseY) {
        isDraggingScrollbar = true;
        dragStartY = mouseY;
        dragStartOffset = dropdownScrollOffset;
    }

    /**
     * Switches a category between its ability view and its quest view. A category not yet in the
     * map starts on the quest view, since renderFamiliarAbilities would otherwise have seeded
     * false.
     */
    public void handleRightClick(String category) {
        // Toggle between ability and quest for this category
        if (showQuestPerCategory.containsKey(category)) {
            showQuestPerCategory.put(category, !showQuestPerCategory.get(category));
        } else {
            showQuestPerCategory.put(category, true); // Default to showing quest on right click
        }
    }

    /**
     * Removes the last search character and scrolls back to the top. An empty search is left
     * alone, so there is no substring call on an empty string.
     */
    public void handleBackspace() {
        if (!searchText.isEmpty()) {
            searchText = searchText.substring(0, searchText.length() - 1);
            dropdownScrollOffset = 0; // Reset scroll position when search changes
        }
    }

    /**
     * Other characters, including spaces, are ignored. Any accepted character resets the scroll,
     * because a shorter filtered list may not reach the old offset.
     */
    public void addCharToSearch(char c) {
        if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
            searchText += c;
            dropdownScrollOffset = 0; // Reset scroll position when search changes
        }
    }

    public boolean isShowingFamiliarQuestDropdown() {
        return showingFamiliarQuestDropdown;
    }

    public boolean isShowingQuestDropdown() {
        return showingQuestDropdown;
    }

    public boolean isDraggingScrollbar() {
        return isDraggingScrollbar;
    }

    public boolean isSearchBarFocused() {
        return searchBarFocused;
    }

    /**
     * Outlines the area with four 1px rectangles: top, bottom, left and right, all inside width x
     * height.
     */
    private void drawBorder(PoseStack poseStack, int x, int y, int width, int height, int color) {
        GuiComponent.m_93172_(poseStack, x, y, x + width, y + 1, color);
        GuiComponent.m_93172_(poseStack, x, y + height - 1, x + width, y + height, color);
        GuiComponent.m_93172_(poseStack, x, y, x + 1, y + height, color);
        GuiComponent.m_93172_(poseStack, x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Static hook: when Minecraft's f_91080_ holds a FamiliarsServerSettingsMenu, calls
     * updateLayout on it; otherwise it does nothing.
     */
    public static void invalidateRenderCache() {
        if (Minecraft.m_91087_().f_91080_ instanceof FamiliarsServerSettingsMenu screen) {
            screen.updateLayout();
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Returns a new {129, 49} array on each call: the width and height shared by the top box and
     * the ability boxes.
     */
    private int[] getSharedBoxSize() {
        return new int[]{129, 49};
    }

    /**
     * Vertical offset from the screen centre for ability slots 0 to 2, taken from
     * FamiliarsServerMenuConfig. Any other index gives 0.
     */
    public int getAbilityBoxYPosition(int index) {
        return switch (index) {
            case 0 -> FamiliarsServerMenuConfig.ABILITY_SLOT1_Y;
            case 1 -> FamiliarsServerMenuConfig.ABILITY_SLOT2_Y;
            case 2 -> FamiliarsServerMenuConfig.ABILITY_SLOT3_Y;
            default -> 0;
        };
    }

    /**
     * The first call for an id asks the ability manager and stores the returned map. Later calls
     * return the stored map until clearAbilityCache removes the id.
     */
    public Map<String, String> getCachedAbilitiesForFamiliar(ResourceLocation familiarId) {
        if (abilityCache.containsKey(familiarId)) {
            return abilityCache.get(familiarId);
        }
        Map<String, String> abilities = AbilityActionManager.getInstance().getAbilitiesForFamiliar(familiarId);
        abilityCache.put(familiarId, abilities);
        return abilities;
    }

    public String getCurrentDropdownCategory() {
        return currentDropdownCategory;
    }

    public int getDropdownScrollOffset() {
        return dropdownScrollOffset;
    }

    public void setDropdownScrollOffset(int offset) {
        this.dropdownScrollOffset = offset;
    }

    /**
     * Builds the ability list that mouseScrolled measures. Any reflection failure is swallowed,
     * leaving only the empty entry. Filtering runs before sorting here, but the result has the
     * same order as the dropdown's sort-then-filter.
     */
    public List<String> getFilteredAbilities() {
        List<String> abilities = new ArrayList<>();
        // Add empty option for none
        abilities.add("");

        try {
            // Use reflection to access the private field abilityMetadataMap
            Field metadataField = AbilityActionManager.class.getDeclaredField("abilityMetadataMap");
            metadataField.setAccessible(true);

            Map<String, ?> abilityMetadataMap = (Map<String, ?>) metadataField.get(AbilityActionManager.getInstance());
            abilities.addAll(abilityMetadataMap.keySet());
        }
        catch (Exception e) {}

        if (!searchText.isEmpty()) {
            String searchLower = searchText.toLowerCase();
            // Save the empty option to add back after filtering
            String noneOption = abilities.remove(0);
            abilities = abilities.stream()
                    .filter(id -> id.toLowerCase().contains(searchLower))
                    .collect(Collectors.toList());
            // Add the empty option back at the beginning
            abilities.add(0, noneOption);
        }

        // Sort the abilities alphabetically
        if (abilities.size() > 1) {
            String noneOption = abilities.remove(0);
            abilities.sort(String::compareTo);
            abilities.add(0, noneOption);
        }

        return abilities;
    }

    /**
     * Builds the quest list that mouseScrolled measures. It reads getAllQuestMetadata directly,
     * with no null check and no catch.
     */
    public List<String> getFilteredQuests() {
        List<String> quests = new ArrayList<>();
        // Add empty option for none
        quests.add("");
        quests.addAll(QuestActionManager.getInstance().getAllQuestMetadata().keySet());

        if (!searchText.isEmpty()) {
            String searchLower = searchText.toLowerCase();
            String noneOption = quests.remove(0);
            quests = quests.stream()
                    .filter(id -> id.toLowerCase().contains(searchLower))
                    .collect(Collectors.toList());
            quests.add(0, noneOption);
        }

        // Sort the quests alphabetically
        if (quests.size() > 1) {
            // "None" is put back at index 0 after the case-sensitive sort, matching what the quest
            // dropdowns draw.
            String noneOption = quests.remove(0);
            quests.sort(String::compareTo);
            quests.add(0, noneOption);
        }

        return quests;
    }

    public void setSearchBarFocused(boolean focused) {
        this.searchBarFocused = focused;
    }

    public int getDragStartY() {
        return dragStartY;
    }

    public int getDragStartOffset() {
        return dragStartOffset;
    }

    public void endScrollDrag() {
        isDraggingScrollbar = false;
    }

    /**
     * Forces the next getCachedAbilitiesForFamiliar call for this id to ask the manager again.
     */
    public void clearAbilityCache(ResourceLocation familiarId) {
        abilityCache.remove(familiarId);
    }

    /**
     * Discards the preview entity with RemovalReason.DISCARDED and forgets its id, so the next
     * renderFamiliarModel call builds a fresh one.
     */
    private void clearCache() {
        if (cachedFamiliar != null) {
            cachedFamiliar.m_142687_(Entity.RemovalReason.DISCARDED);
            cachedFamiliar = null;
        }
        cachedFamiliarId = null;
    }

    /**
     * Drops the preview entity and every per-category toggle. The ability cache and the dropdown
     * state are kept.
     */
    public void cleanup() {
        clearCache();
        showQuestPerCategory.clear();
    }

}
