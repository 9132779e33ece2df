/*
 * Draws the familiars menu: a 3D preview of the selected familiar, its rarity border, ability-type
 * icons, and the text panels shown for locked and unlocked familiars and their three ability
 * slots. renderFamiliarModel keeps one preview entity cached by familiar id and builds a new one
 * only when the id changes. Ability assignments and quest metadata are cached per familiar in two
 * maps, so quest progress shown on screen stays as it was first read until refreshQuestMetadata or
 * cleanup drops it. Instance methods that read the player field need a non-null player from the
 * constructor or setPlayer. The static border and ability-type methods use no instance state.
 */
package net.eltario.familiarsmod.screen.familiarsmenu.helpers;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.eltario.familiarsmod.familiars.ability.client.ClientAbilityMetadataHandler;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestMetadataHandler;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestProgressHandler;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.familiars.util.interfaces.ISkinnableFamiliar;
import net.eltario.familiarsmod.familiars.util.interfaces.ITunaOwnableFamiliar;
import net.eltario.familiarsmod.familiars.util.interfaces.IUnlockableFamiliar;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenuConfig;

import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.IAnimatableModel;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarsMenuRenderMethods {
    /**
     * Stores the player whose UUID keys unlock, skin and quest-progress lookups in the instance
     * methods; nothing is loaded until the first render call.
     */
    public FamiliarsMenuRenderMethods(Player player) {
        this.player = player;
    }

    /**
     * Swaps the player used by later lookups but clears neither cache, so quest metadata and the
     * preview entity built for the previous player stay in place until cleanup or a familiar
     * change.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Maps each familiar id to its slot-key to ability-id map as returned by AbilityActionManager.
     * cleanup does not clear it, so entries, including null results, last for the life of this
     * object.
     */
    private final Map<ResourceLocation, Map<String, String>> abilityCache = new HashMap<>();
    /**
     * Two-level cache: familiar id, then quest id, then metadata with progress already merged in.
     * Filled lazily by getCachedQuestMetadata and emptied per quest by refreshQuestMetadata or
     * wholly by cleanup.
     */
    private final Map<ResourceLocation, Map<String, QuestMetadata>> questCache = new HashMap<>();
    /**
     * Package-private and replaced by setPlayer; renderFamiliarModel takes its own player argument
     * instead of reading this field.
     */
    Player player;
    /**
     * The single preview entity, reused across frames while cachedFamiliarId matches the requested
     * id; clearFamiliarCache applies the DISCARDED removal to it before it is replaced.
     */
    private BaseFamiliarEntity cachedFamiliar;
    private ResourceLocation cachedFamiliarId;


    /**
     * Builds or reuses the preview entity, then draws it either through its GeckoLib renderer
     * (when FamiliarsMenu.useGeckoLibRender is set) or through InventoryScreen. Unlock state,
     * owner and skin are applied only when the entity is built, so later changes show only after
     * the cache is cleared.
     */
    public void renderFamiliarModel(PoseStack poseStack, Player player, ResourceLocation familiarId, int centerX, int centerY, float scale, float mouseX, float mouseY) {
        // Needs a familiar id, a loaded client level and a player; with any missing nothing is
        // drawn and the cache is left untouched.
        if (familiarId == null || Minecraft.m_91087_().f_91073_ == null || player == null) return;
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(player.m_142081_(), familiarId);
        // A familiar with no registry data or no entity type is skipped silently, so unregistered
        // ids render as an empty area.
        if (familiarData == null || familiarData.entityType == null || !familiarData.entityType.isPresent()) return;
        BaseFamiliarEntity familiar;

        // A new id, or a cleared cache where cachedFamiliarId is null, rebuilds the entity; an
        // unchanged id reuses it so animation state carries over between frames.
        if (!familiarId.equals(cachedFamiliarId)) {
            // Discards the previous entity first, so if the new one fails the checks below,
            // cachedFamiliarId stays null and the next frame tries again.
            clearFamiliarCache();
            LivingEntity menuFamiliarEntity = (LivingEntity) familiarData.entityType.get().m_20615_(Minecraft.m_91087_().f_91073_);
            // The entity must be IAnimatable for the GeckoLib path; below it is also cast to
            // BaseFamiliarEntity, so the registered type has to produce that class or the cast
            // throws.
            if (menuFamiliarEntity == null || !(menuFamiliarEntity instanceof IAnimatable)) return;
            // Read once at build time and pushed into the entity below; unlocking while the same
            // familiar stays selected does not update the preview.
            boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(player.m_142081_(), familiarId);


        if (menuFamiliarEntity instanceof ITunaOwnableFamiliar) {
            // Catching AbstractMethodError as well keeps a familiar class that lacks an
            // implementation of setFamOwnerUUID from breaking the menu render; the error is only
            // printed.
            try {
                ITunaOwnableFamiliar ownableFamiliar = (ITunaOwnableFamiliar) menuFamiliarEntity;
                ownableFamiliar.setFamOwnerUUID(player.m_142081_());
            } catch (AbstractMethodError | Exception e) {
                e.printStackTrace();
            }
        }

        if (menuFamiliarEntity instanceof IUnlockableFamiliar unlockableFamiliar) {
            unlockableFamiliar.setUnlocked(isUnlocked);
        }

        // The skin index is read per player from the registry and fixed on the entity until it is
        // rebuilt.
        if (menuFamiliarEntity instanceof ISkinnableFamiliar skinnableFamiliar) {
            int skinIndex = FamiliarRegistryAPI.getSkinIndex(player.m_142081_(), familiarId);
            skinnableFamiliar.setSkinIndex(skinIndex);
        }
            // Id and entity are stored together only after every setup step succeeds; the reuse
            // branch depends on the two matching.
            familiar = (BaseFamiliarEntity) menuFamiliarEntity;
            cachedFamiliar = familiar;
            cachedFamiliarId = familiarId;
        } else {
            familiar = cachedFamiliar;
        }

        // Two drawing modes share the cached entity; each sets the inventory-mode flag to match
        // its own path, so switching useGeckoLibRender does not require a rebuild.
        if (FamiliarsMenu.useGeckoLibRender) {
            familiar.setInInventoryMode(false);

            // partialTick is used both for the animation time and for both render passes, keeping
            // model and animation in step within one frame.
            float partialTick = Minecraft.m_91087_().m_91296_();
            // Copies the player's tick count onto the preview entity before the m_8119_ call so
            // its animation time follows the player's clock rather than starting at zero for a
            // freshly built entity.
            familiar.f_19797_ = player.f_19797_;
            familiar.m_8119_();

            EntityRenderer<?> entityRenderer = Minecraft.m_91087_().m_91290_().m_114382_(familiar);
            // A familiar whose registered renderer is not a GeoEntityRenderer draws nothing in
            // this mode; there is no fallback to the InventoryScreen path.
            if (!(entityRenderer instanceof GeoEntityRenderer<?>)) return;

            @SuppressWarnings("unchecked") GeoEntityRenderer<BaseFamiliarEntity> renderer = (GeoEntityRenderer<BaseFamiliarEntity>) entityRenderer;
            // The pose changes below stay between this call and the matching m_85849_ at the end,
            // so translation, rotation and scale do not leak into later menu drawing.
            poseStack.m_85836_();
            // Places the model at the slot centre, shifted down by the familiar's own yOffset from
            // its registry data, at depth 10.
            poseStack.m_85837_(centerX + 0, centerY + familiarData.yOffset, 10);
            poseStack.m_85845_(Vector3f.f_122227_.m_122240_(180.0F));
            // Per-familiar scale times the menu-wide multiplier; for example a registry scale of
            // 1.5 with a multiplier of 40 gives 60 on every axis.
            float finalScale = familiarData.scale * FamiliarsMenuConfig.FAMILIAR_MODEL_SCALE_MULTIPLIER;
            poseStack.m_85841_(finalScale, finalScale, finalScale);

            // Render state for the model is set here; the m_69456_ call with 519 is matched by the
            // one with 515 after the passes, and those end calls must stay for text and boxes
            // drawn later.
            RenderSystem.m_69482_();
            RenderSystem.m_69461_();
            RenderSystem.m_69481_();
            RenderSystem.m_69458_(true);
            RenderSystem.m_69444_(true, true, true, true);
            RenderSystem.m_69456_(519);
            MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
            // The animation event time is the entity's tick count plus partialTick, so
            // setCustomAnimations sees a smoothly increasing time between ticks.
            AnimationEvent<BaseFamiliarEntity> animationEvent = new AnimationEvent<>(familiar, familiar.f_19797_ + partialTick, 1.0F, partialTick, false, Collections.emptyList());
            ((IAnimatableModel<BaseFamiliarEntity>) renderer.getGeoModelProvider()).setCustomAnimations(familiar, familiar.m_142049_(), animationEvent);
            // Two render passes of the same model, each preceded by a glCullFace call with a
            // different argument and each followed by the bufferSource call; keep that order so
            // each pass is submitted under its own cull setting.
            GL11.glCullFace(1028);
            // 15728880 is passed as the packed light value for both passes so the preview is lit
            // the same regardless of the world around the player.
            renderer.render(familiar, 0.0F, partialTick, poseStack, bufferSource, 15728880);
            bufferSource.m_109911_();
            GL11.glCullFace(1029);
            renderer.render(familiar, 0.0F, partialTick, poseStack, bufferSource, 15728880);
            bufferSource.m_109911_();
            GL11.glCullFace(1029);
            RenderSystem.m_69456_(515);
            RenderSystem.m_69478_();
            RenderSystem.m_69453_();
            // Closes the pose scope opened before the translation.
            poseStack.m_85849_();
        } else {
            // Inventory path: the entity is told it is in inventory mode and drawn with the
            // vanilla InventoryScreen routine, which makes it face the mouse.
            familiar.setInInventoryMode(true);
            poseStack.m_85836_();
            // The product is truncated to an int before use; for example 1.5 times 25 gives 37.5,
            // which becomes 37.
            float finalScale = (int) (familiarData.scale * FamiliarsMenuConfig.FAMILIAR_MODEL_SCALE_MULTIPLIER);
            // Mouse offsets are measured from the slot centre, so a cursor left of and above the
            // model gives positive values in both arguments.
            InventoryScreen.m_98850_(centerX, centerY + familiarData.yOffset, (int) finalScale, centerX - mouseX, centerY - mouseY, familiar);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws a rarity frame centred on the given point; null rarity is treated as COMMON.
     */
    public static void renderRarityBorder(PoseStack poseStack, int centerX, int centerY, int borderWidth, int borderHeight, @Nullable FamiliarRarity rarity) {
        if (rarity == null) {
            rarity = FamiliarRarity.COMMON;
        }
        // The file name is built from the lower-cased enum name, e.g. COMMON gives
        // textures/familiars/borders/large_common_border.png, so each rarity needs a texture
        // following that pattern.
        ResourceLocation borderTexture = new ResourceLocation("familiarsmod", "textures/familiars/borders/large_" + rarity.name().toLowerCase() + "_border.png");
        // When the m_7165_ check for the rarity texture fails, the plain common border is used
        // instead so a missing file still shows a frame.
        if (!Minecraft.m_91087_().m_91098_().m_7165_(borderTexture)) {
            borderTexture = new ResourceLocation("familiarsmod", "textures/familiars/borders/common_border.png");
        }
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, borderTexture);
        // Top-left corner from the centre; for example centerX 200 with width 64 gives x 168. Odd
        // sizes lose the half pixel to integer division.
        int x = centerX - borderWidth / 2;
        int y = centerY - borderHeight / 2;
        poseStack.m_85836_();
        RenderSystem.m_69478_();
        // Texture size is passed equal to the draw size, so the whole texture is mapped once onto
        // the border rectangle.
        GuiComponent.m_93133_(poseStack, x, y, 0.0F, 0.0F, borderWidth, borderHeight, borderWidth, borderHeight);
        RenderSystem.m_69461_();
        poseStack.m_85849_();
    }

    /**
     * The ability slot size from FamiliarsMenuConfig, returned as width then height; the familiar
     * info boxes and the ability slot boxes all take their size from here so they stay the same.
     */
    private int[] getSharedBoxSize() {
        return new int[]{FamiliarsMenuConfig.ABILITY_SLOT_WIDTH, FamiliarsMenuConfig.ABILITY_SLOT_HEIGHT};
    }

    /**
     * Draws the dark strip behind the familiar name; the m_157429_ call after the fill puts its
     * four values back to 1.0F so the 0.5F setting does not carry into later drawing.
     */
    private void renderBoxBehindName(PoseStack poseStack, int x, int y, int width, int height) {
        RenderSystem.m_157427_(GameRenderer::m_172811_);
        RenderSystem.m_157429_(0.0F, 0.0F, 0.0F, 0.5F);
        GuiComponent.m_93172_(poseStack, x, y, x + width, y + height, 0xFF000000);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws one small icon per unlocked ability slot, lettered by ability category, with a tooltip
     * for the hovered icon. Static: the player comes from Minecraft, not from the field, so it
     * works before a FamiliarsMenuRenderMethods exists.
     */
    public static void renderAbilityTypeIndicator(PoseStack poseStack, ResourceLocation familiarId, int centerX, int centerY, int mouseX, int mouseY) {
        if (familiarId == null) return;

        UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();
        boolean isFamiliarUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, familiarId);
        // Locked familiars and familiars with no ability map draw no icons at all.
        if (!isFamiliarUnlocked) return;

        Map<String, String> abilities = AbilityActionManager.getInstance().getAbilitiesForFamiliar(familiarId);
        if (abilities == null) return;

        int iconSize = FamiliarsMenuConfig.ABILITY_TYPE_ICON_SIZE;
        int iconOffsetY = FamiliarsMenuConfig.ABILITY_TYPE_ICON_OFFSET_Y;

        // Slots are addressed as slot1 to slot3, matching the keys used in the ability map.
        for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
            String slotKey = "slot" + (slotIndex + 1);
            String abilityId = abilities.get(slotKey);

            boolean isSlotUnlocked = AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(playerId, familiarId, slotIndex);
            // A locked slot gets no icon, leaving a gap in the column.
            if (!isSlotUnlocked) continue;

            // Icons sit in a fixed column 250 to the right of centre; rows are 53 apart starting
            // 67 above centre, all shifted by the configured offset. The default case is not
            // reached by the 0 to 2 loop.
            int iconX = centerX + 250;
            int iconY = switch (slotIndex) {
                case 0 -> centerY - 67 + iconOffsetY;
                case 1 -> centerY - 14 + iconOffsetY;
                case 2 -> centerY + 39 + iconOffsetY;
                default -> 0;
            };

            // Defaults describe an empty slot; they are replaced only when an ability id is
            // present and its metadata is found.
            String abilityType = "";
            String tooltipText = "No Ability";
            String cooldownText = "";
            int textColor = 0xAAAAAA;
            boolean hasAbility = false;

            // An ability id with no metadata still counts as having an ability: it gets the lit
            // texture, an empty letter and a tooltip reading No Ability.
            if (abilityId != null && !abilityId.isEmpty()) {
                hasAbility = true;
                AbilityMetadata metadata = AbilityActionManager.getInstance().getAbilityMetadata(abilityId);
                if (metadata != null) {
                    String category = metadata.getCategoryValue();
                    int cooldownTicks = metadata.getCooldown();
                    // Cooldown ticks are shown in the largest whole unit, truncated by integer
                    // division; for example 150000 ticks is at least 72000, and 150000 / 72000
                    // gives "2h". Below 20 ticks the text is "0s".
                    if (cooldownTicks > 0) {
                        if (cooldownTicks >= 1728000) {
                            int days = cooldownTicks / 1728000;
                            cooldownText = days + "d";
                        } else if (cooldownTicks >= 72000) {
                            int hours = cooldownTicks / 72000;
                            cooldownText = hours + "h";
                        } else if (cooldownTicks >= 1200) {
                            int minutes = cooldownTicks / 1200;
                            cooldownText = minutes + "m";
                        } else {
                            int seconds = cooldownTicks / 20;
                            cooldownText = seconds + "s";
                        }
                    }
                    // Category strings outside the five listed get a question mark and the same
                    // grey as an empty slot.
                    switch (category) {
                        case "hotkey" -> {
                            abilityType = "H";
                            tooltipText = "Hotkey";
                            textColor = 0xFFAA00;
                        }
                        case "ticking" -> {
                            abilityType = "T";
                            tooltipText = "Ticking";
                            textColor = 0x55FF55;
                        }
                        case "potion" -> {
                            abilityType = "P";
                            tooltipText = "Potion";
                            textColor = 0xFF55FF;
                        }
                        case "custom" -> {
                            abilityType = "C";
                            tooltipText = "Custom";
                            textColor = 0x5555FF;
                        }
                        case "ultimate" -> {
                            abilityType = "U";
                            tooltipText = "Ultimate";
                            textColor = 0xFF5555;
                        }
                        default -> {
                            abilityType = "?";
                            tooltipText = "Unknown";
                            textColor = 0xAAAAAA;
                        }
                    }
                }
            }

            // The icon, letter and tooltip are drawn at depth 400 so they sit above the familiar
            // model and panels.
            poseStack.m_85836_();
            poseStack.m_85837_(0, 0, 400);

            // The lit texture marks a slot with an assigned ability, the off texture an unlocked
            // but empty slot.
            ResourceLocation texture = hasAbility ?
                    new ResourceLocation("familiarsmod", "textures/gui/xp_button.png") :
                    new ResourceLocation("familiarsmod", "textures/gui/xp_button_off.png");

            RenderSystem.m_157427_(GameRenderer::m_172817_);
            RenderSystem.m_157456_(0, texture);

            GuiComponent.m_93133_(poseStack, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);

            if (hasAbility) {
                // Letter is centred horizontally on the icon and placed (iconSize - 8) / 2 below
                // its top, so a 16-pixel icon puts it 4 pixels down.
                GuiComponent.m_93208_(poseStack, Minecraft.m_91087_().f_91062_, abilityType,
                        iconX + iconSize / 2, iconY + (iconSize - 8) / 2, textColor);
            }

            // Hover test uses a half-open range, so the pixel just past the right or bottom edge
            // does not count; empty slots never show a tooltip.
            boolean isHovered = mouseX >= iconX && mouseX < iconX + iconSize &&
                    mouseY >= iconY && mouseY < iconY + iconSize;

            if (isHovered && hasAbility) {
                poseStack.m_85836_();
                // A further 100 on the depth axis keeps the tooltip above the icons of other slots
                // drawn later in the loop.
                poseStack.m_85837_(0, 0, 100);

                List<Component> tooltipLines = new ArrayList<>();
                // Copied into a final local because the style lambda may only capture effectively
                // final variables.
                int finalTextColor = textColor;
                tooltipLines.add(new TextComponent(tooltipText).m_130938_(style -> style.m_178520_(finalTextColor)));

                // The cooldown line is added only when the ability has a positive cooldown.
                if (!cooldownText.isEmpty()) {
                    tooltipLines.add(new TextComponent(cooldownText + " Cooldown").m_130940_(ChatFormatting.GRAY));
                }

                Minecraft.m_91087_().f_91080_.m_96597_(poseStack, tooltipLines, mouseX, mouseY);
                poseStack.m_85849_();
            }

            poseStack.m_85849_();
        }
    }

    /**
     * Order matters: the familiar info box is drawn inside the quest method before its text, and
     * the title and ability boxes come afterwards.
     */
    public void renderLockedFamiliarUI(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarResourceLocation) {
        renderLockedTextOverFamiliar(poseStack, centerX, centerY);
        renderLockedFamiliarName(poseStack, centerX, centerY);
        renderLockedAbilityBoxes(poseStack, centerX, centerY, familiarResourceLocation);
        renderLockedFamiliarQuestTitleAndDesc(poseStack, centerX, centerY, familiarResourceLocation);
    }

    private void renderLockedTextOverFamiliar(PoseStack poseStack, int centerX, int centerY) {
        String lockedText = "LOCKED";
        final int textColor = 0xFF0000;
        final boolean isBold = true;

        int textWidth = Minecraft.m_91087_().f_91062_.m_92895_(lockedText);
        int textX = centerX - (textWidth / 2);
        // Sits 20 above the model's configured centre height; depth 500 below keeps it over the
        // rendered model.
        int textY = centerY - FamiliarsMenuConfig.FAMILIAR_MODEL_CENTER_Y - 20;

        poseStack.m_85836_();
        poseStack.m_85837_(0, 0, 500);

        Minecraft.m_91087_().f_91062_.m_92889_(poseStack, new TextComponent(lockedText)
                        .m_130938_(style -> style.m_131136_(isBold).m_178520_(textColor)),
                textX, textY, textColor);
        poseStack.m_85849_();
    }


    private void renderLockedFamiliarName(PoseStack poseStack, int centerX, int centerY) {
        String lockedFamiliarName = "Locked Familiar";
        final int textColor = 0xFF0000;
        final boolean isBold = true;


        int textWidth = Minecraft.m_91087_().f_91062_.m_92895_(lockedFamiliarName);
        // Centred on the panel but moved 6 left; the name row is 116 above centre.
        int textX = centerX - (textWidth / 2) - 6;
        int textY = centerY - 116;

        Minecraft.m_91087_().f_91062_.m_92889_(poseStack, new TextComponent(lockedFamiliarName)
                        .m_130938_(style -> style.m_131136_(isBold).m_178520_(textColor)),
                textX, textY, textColor);
    }

    /**
     * Same position and shared size as renderUnlockedFamiliarBox, with a different fill colour;
     * the quest text below assumes this box at centerX + 138, centerY - 118.
     */
    void renderLockedFamiliarBox(PoseStack poseStack, int centerX, int centerY) {
        final int boxColor = 0xAA262626;

        int[] boxSize = getSharedBoxSize();
        int boxWidth = boxSize[0];
        int boxHeight = boxSize[1];

        int boxX = centerX + 138;
        int boxY = centerY - 118;

        GuiComponent.m_93172_(poseStack, boxX, boxY, boxX + boxWidth, boxY + boxHeight, boxColor);
    }

    /**
     * Draws three grey slot boxes each labelled LOCKED, using the configured slot column and the
     * three configured row offsets.
     */
    private void renderLockedAbilityBoxes(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarResourceLocation) {
        final int boxColor = 0xAA262626;
        final int textColor = 0xFF0000;

        int[] boxSize = getSharedBoxSize();
        int boxWidth = boxSize[0];
        int boxHeight = boxSize[1];

        for (int i = 0; i < 3; i++) {
            int boxX = centerX + FamiliarsMenuConfig.ABILITY_SLOT_X;

            int yOffset = switch (i) {
                case 0 -> FamiliarsMenuConfig.ABILITY_SLOT1_Y;
                case 1 -> FamiliarsMenuConfig.ABILITY_SLOT2_Y;
                case 2 -> FamiliarsMenuConfig.ABILITY_SLOT3_Y;
                default -> 0;
            };

            int boxY = centerY + yOffset;

            GuiComponent.m_93172_(poseStack, boxX, boxY, boxX + boxWidth, boxY + boxHeight, boxColor);

            String lockedText = "LOCKED";
            int textWidth = Minecraft.m_91087_().f_91062_.m_92895_(lockedText);
            // Centres the label in the box; for example a box 120 wide with text 36 wide puts it
            // 42 in from the left. Vertical centring uses the font's f_92715_ value the same way.
            int textX = boxX + (boxWidth - textWidth) / 2;
            int textY = boxY + (boxHeight - Minecraft.m_91087_().f_91062_.f_92715_) / 2;

            Minecraft.m_91087_().f_91062_.m_92889_(poseStack, new TextComponent(lockedText)
                            .m_130938_(style -> style.m_131136_(true).m_178520_(textColor)),
                    textX, textY, textColor);
        }
    }

    /**
     * Shows what unlocks the familiar: the unlock quest's title and description, a Buy with XP
     * label when there is no quest but an XP cost, or HIDDEN otherwise. Uses the player field,
     * which must be set.
     */
    private void renderLockedFamiliarQuestTitleAndDesc(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarResourceLocation) {
        final UUID playerId = player.m_142081_();

        // The box is drawn first so the text below lands on top of it; its coordinates must match
        // boxX and boxY here.
        renderLockedFamiliarBox(poseStack, centerX, centerY);
        int[] boxSize = getSharedBoxSize();
        int boxWidth = boxSize[0];
        int boxHeight = boxSize[1];

        int boxX = centerX + 138;
        int boxY = centerY - 118;

        // No requirement leaves the box empty: questTitle stays null and nothing else is drawn.
        FamiliarUnlockManager.UnlockRequirement familiarRequirement =
            FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarResourceLocation);

        Component questTitle = null;
        Component questDescription = null;

        if (familiarRequirement != null) {
            String questId = familiarRequirement.requiredQuestId;
            try {
                // Progress comes from the quest cache, so the numbers shown are those read when
                // the entry was filled, not live values.
                QuestMetadata metadata = getCachedQuestMetadata(familiarResourceLocation, questId);
                if (metadata != null) {
                    int currentInt = metadata.getCurrentInt();
                    int targetInt = metadata.getTargetInt();
                    String targetString = metadata.getTargetString();
                    int questColor = metadata.getColor();

                    String namespace = familiarResourceLocation.m_135827_();
                    String titleKey = QuestActionManager.getInstance().getQuestLangKey(namespace, questId, "title");
                    String descKey = QuestActionManager.getInstance().getQuestLangKey(namespace, questId, "description");

                    questTitle = new TranslatableComponent(titleKey).m_130948_(
                        Style.f_131099_.m_131148_(TextColor.m_131266_(questColor))
                    );

                    // Create formatted components for text substitutions
                    Component cCurrent = new TextComponent(String.valueOf(currentInt)).m_130940_(ChatFormatting.GOLD);
                    Component cTargetInt = new TextComponent(String.valueOf(targetInt)).m_130940_(ChatFormatting.GOLD);
                    Component cTargetString = new TextComponent(targetString).m_130940_(ChatFormatting.GOLD);

                    // A currentInt or targetInt of -1, or an empty targetString, means that value
                    // is absent. The branch picks which values go into the translation and in what
                    // order; for example current 3, target 10 and an empty string gives the
                    // two-number form.
                    if (currentInt != -1 && targetInt != -1 && !targetString.isEmpty()) {
                        // String_IntxInt puts the target string before the two numbers for
                        // translations worded that way; the other two branches use the
                        // numbers-first order.
                        if (metadata.isString_IntxInt()) {
                            questDescription = new TranslatableComponent(descKey, cTargetString, cCurrent, cTargetInt);
                        } else if (metadata.isIntxInt_String()) {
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
                        // Thrown when nothing is set; the catch below logs it, questDescription
                        // stays null, and only the title is drawn.
                        throw new IllegalArgumentException("[QuestLangGenerator] Invalid quest parameters: must specify at least one target.");
                    }
                } else if (questId != null) {
                    FamiliarsModLogger.logInfo("Failed to render quest for ID: " + questId + " (metadata null)");
                }
            } catch (Exception e) {
                FamiliarsModLogger.logInfo("Error rendering quest: " + e.getMessage());
                e.printStackTrace();
            }

            // Reached only for a missing quest id; a quest id whose metadata failed to load falls
            // through and shows just the empty box.
            if (questId == null || questId.isEmpty()) {
                if (familiarRequirement.getRequiredXpLevel() > 0) {
                    Component buyXpText = new TextComponent("Buy with XP")
                            .m_130944_(ChatFormatting.BOLD, ChatFormatting.GREEN);

                    // Both labels are centred on the box middle through m_93215_ and end the
                    // method, so no quest text follows.
                    int textX = boxX + boxWidth / 2;
                    int textY = boxY + boxHeight / 2;
                    GuiComponent.m_93215_(poseStack, Minecraft.m_91087_().f_91062_,
                            buyXpText, textX, textY, 0xFFFFFF);
                    return;
                } else {
                    Component hiddenText = new TextComponent("HIDDEN")
                            .m_130944_(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE);

                    int textX = boxX + boxWidth / 2;
                    int textY = boxY + boxHeight / 2;
                    GuiComponent.m_93215_(poseStack, Minecraft.m_91087_().f_91062_,
                            hiddenText, textX, textY, 0xFFFFFF);
                    return;
                }
            }
        }

        // The title's colour argument is read back from its own style, which was built from the
        // quest colour above; the description is drawn only under a title.
        if (questTitle != null) {
            FamiliarsMenuDrawTextMethods.drawScaledTextToFitBox(poseStack, questTitle, boxX + FamiliarsMenuConfig.LOCKED_FAMILIAR_QUEST_TITLE_X, boxY + FamiliarsMenuConfig.LOCKED_FAMILIAR_QUEST_TITLE_Y,
                    boxWidth - 22, 49, 1.0f, questTitle.m_7383_().m_131135_().m_131265_());

            if (questDescription != null) {
                FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, questDescription, boxX + FamiliarsMenuConfig.LOCKED_FAMILIAR_QUEST_DESCRIPTION_X, boxY + FamiliarsMenuConfig.LOCKED_FAMILIAR_QUEST_DESCRIPTION_Y,
                        boxWidth - 22, 32, 0xFFFFFF);
            }
        }
    }

    /**
     * Draws the name and description, then one slot panel per key in the cached ability map; each
     * key is passed as the category to renderUnlockedFamiliarLockedQuests, which places its box by
     * slot index, so map order does not affect layout.
     */
    public void renderUnlockedFamiliarUI(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarResourceLocation, int screenWidth, int screenHeight, Font font) {
        renderUnlockedFamiliarName(poseStack, centerX, centerY, familiarResourceLocation);
        renderUnlockedFamiliarDescription(poseStack, centerX, centerY, familiarResourceLocation);
        Map<String, String> abilities = getCachedAbilitiesForFamiliar(familiarResourceLocation);
    for (String category : abilities.keySet()) {
        renderUnlockedFamiliarLockedQuests(poseStack, category, familiarResourceLocation, screenWidth, screenHeight, font);
        }
    }

    private void renderUnlockedFamiliarName(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarResourceLocation) {
        // An empty or null display name is replaced by the key Invalid Name, which then goes
        // through translation like any other key.
        String familiarNameKey = FamiliarRegistryAPI.getGlobalFamiliarDisplayName(familiarResourceLocation);
        if (familiarNameKey == null || familiarNameKey.isEmpty()) {
            familiarNameKey = "Invalid Name";
        }
        String familiarName = new TranslatableComponent(familiarNameKey).getString();
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(Minecraft.m_91087_().f_91074_.m_142081_(), familiarResourceLocation);
        // Missing registry data falls back to the COMMON colour.
        FamiliarRarity rarity = (familiarData != null) ? familiarData.getRarity() : FamiliarRarity.COMMON;
        int textColor = rarity.getColor();
        int boxWidth = 116;
        int boxHeight = 12;
        int boxX = centerX - boxWidth / 2;
        // The 116 by 12 strip is centred on the name line at centerY - 111; for example centerY
        // 200 gives boxY 83, with the text drawn around 89.
        int boxY = centerY - 111 - boxHeight / 2;
        renderBoxBehindName(poseStack, boxX, boxY, boxWidth, boxHeight);
        FamiliarsMenuDrawTextMethods.drawStylizedText(poseStack, familiarName, centerX, centerY - 111, boxWidth, boxHeight, textColor, 0, 1.2F);
    }

    /**
     * Darker-filled twin of renderLockedFamiliarBox at the same position and size; the description
     * text in renderUnlockedFamiliarDescription is placed relative to these coordinates.
     */
    void renderUnlockedFamiliarBox(PoseStack poseStack, int centerX, int centerY) {
        final int boxColor = 0xAA000000;

        int[] boxSize = getSharedBoxSize();
        int boxWidth = boxSize[0];
        int boxHeight = boxSize[1];

        int boxX = centerX + 138;
        int boxY = centerY - 118;

        GuiComponent.m_93172_(poseStack, boxX, boxY, boxX + boxWidth, boxY + boxHeight, boxColor);
    }
    private void renderUnlockedFamiliarDescription(PoseStack poseStack, int centerX, int centerY, ResourceLocation familiarId) {
        UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getFamiliarData(playerId, familiarId);

        // Without registry data or a description the method returns before drawing, so no info box
        // appears either.
        if (familiarData == null) {
            return;
        }
        if (familiarData.description == null) {
            return;
        }

        String descriptionKey = familiarData.getDescription();
        // Translated to a plain string and rewrapped as a TextComponent, so any formatting in the
        // translation is not kept.
        String description = new TranslatableComponent(descriptionKey).getString();

        renderUnlockedFamiliarBox(poseStack, centerX, centerY);
        int[] boxSize = getSharedBoxSize();
        int boxWidth = boxSize[0];
        int boxHeight = boxSize[1];

        int boxX = centerX + 138;
        int boxY = centerY - 118;

        // Text is inset 5 from the box's top-left, with wrap width boxWidth - 20 and height limit
        // boxHeight - 7.
        FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, new TextComponent(description), boxX + 5, boxY + 5, boxWidth - 20, boxHeight - 7, 0xFFFFFF);
    }

    /**
     * Draws one ability slot panel for an unlocked familiar: an empty box while the familiar is
     * locked, the unlock quest, XP cost or HIDDEN while the slot is locked, and the ability title
     * and description once it is unlocked. Centre is recomputed from the screen size, so callers
     * must pass the same size used for the other panels.
     */
    public void renderUnlockedFamiliarLockedQuests(PoseStack poseStack, String category, ResourceLocation familiarResourceLocation, int screenWidth, int screenHeight, Font font) {

        // The category is turned into a 0-based slot index; an index outside 0 to 2 places the box
        // at row offset 0.
        int index = AbilitySlotIndex.getSlotIndex(category);

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int abilityBoxX = centerX + FamiliarsMenuConfig.ABILITY_SLOT_X;
        int abilityBoxY = centerY + getAbilityBoxYPosition(index);
        final int boxColor = 0xAA262626;
        final UUID playerId = this.player.m_142081_();
        // Slot requirements are keyed by the familiar path plus a 1-based slot suffix, e.g. ns:fox
        // with index 0 gives ns:fox_slot1.
        final String slotKeyPath = familiarResourceLocation.m_135815_() + "_slot" + (index + 1);
        final ResourceLocation slotKey = new ResourceLocation(familiarResourceLocation.m_135827_(), slotKeyPath);
        final AbilitySlotUnlockManager.UnlockRequirement requirement = AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);
        // A slot with no registered requirement gets no box and no text.
        if (requirement == null) return;
        final String questId = requirement.questId;
        final int xpLevel = requirement.xpLevel;
        boolean isFamiliarUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, familiarResourceLocation);
        boolean isSlotUnlocked = AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(playerId, familiarResourceLocation, index);

        // The background box is drawn for every slot that has a requirement, before any branch, so
        // a locked familiar still shows empty slot boxes.
        GuiComponent.m_93172_(poseStack, abilityBoxX, abilityBoxY, abilityBoxX + FamiliarsMenuConfig.ABILITY_SLOT_WIDTH, abilityBoxY + FamiliarsMenuConfig.ABILITY_SLOT_HEIGHT, boxColor);
        if (isFamiliarUnlocked && !isSlotUnlocked) {
                // Labels are centred 64 in from the box's left and roughly 24 down.
                int textX = abilityBoxX + 64;
                int textY = abilityBoxY + 24 - font.f_92715_ / 2;
                // Quest-gated slot: on success the method returns after the title and description;
                // missing metadata or an exception only logs, and the XP and HIDDEN block below is
                // skipped because questId is non-empty, leaving the box empty.
                if (questId != null && !questId.isEmpty()) {
                    try {
                        QuestMetadata metadata = getCachedQuestMetadata(familiarResourceLocation, questId);
                        if (metadata != null) {
                            int currentInt = metadata.getCurrentInt();
                            int targetInt = metadata.getTargetInt();
                            String targetString = metadata.getTargetString();
                            int questTitleColor = metadata.getColor();

                            String namespace = familiarResourceLocation.m_135827_();
                            String titleKey = QuestActionManager.getInstance().getQuestLangKey(namespace, questId, "title");
                            String descriptionKey = QuestActionManager.getInstance().getQuestLangKey(namespace, questId, "description");

                            Component questTitle = new TranslatableComponent(titleKey).m_130948_(
                                Style.f_131099_.m_131148_(TextColor.m_131266_(questTitleColor))
                            );

                            Component formattedCurrentInt = new TextComponent(String.valueOf(currentInt)).m_130940_(ChatFormatting.DARK_AQUA);
                            Component formattedTargetInt = new TextComponent(String.valueOf(targetInt)).m_130940_(ChatFormatting.DARK_AQUA);
                            Component formattedTargetString = new TextComponent(targetString).m_130940_(ChatFormatting.GOLD);

                            Component questDescription = null;
                            // Same argument ordering as the locked familiar quest text, except
                            // numbers are drawn in DARK_AQUA here instead of GOLD.
                            if (currentInt != -1 && targetInt != -1 && !targetString.isEmpty()) {
                                if (metadata.isString_IntxInt()) {
                                    questDescription = new TranslatableComponent(descriptionKey, formattedTargetString, formattedCurrentInt, formattedTargetInt);
                                } else if (metadata.isIntxInt_String()) {
                                    questDescription = new TranslatableComponent(descriptionKey, formattedCurrentInt, formattedTargetInt, formattedTargetString);
                                } else {
                                    questDescription = new TranslatableComponent(descriptionKey, formattedCurrentInt, formattedTargetInt, formattedTargetString);
                                }
                            } else if (currentInt != -1 && targetInt != -1) {
                                questDescription = new TranslatableComponent(descriptionKey, formattedCurrentInt, formattedTargetInt);
                            } else if (currentInt != -1) {
                                questDescription = new TranslatableComponent(descriptionKey, formattedCurrentInt);
                            } else if (targetInt != -1 && !targetString.isEmpty()) {
                                questDescription = new TranslatableComponent(descriptionKey, formattedTargetInt, formattedTargetString);
                            } else if (targetInt != -1) {
                                questDescription = new TranslatableComponent(descriptionKey, formattedTargetInt);
                            } else if (!targetString.isEmpty()) {
                                questDescription = new TranslatableComponent(descriptionKey, formattedTargetString);
                            } else {
                                // Caught by the handler below and logged, so a quest with no
                                // targets shows an empty box.
                                throw new IllegalArgumentException("[QuestLangGenerator] Invalid quest parameters: must specify at least one target.");
                            }

                            FamiliarsMenuDrawTextMethods.drawScaledTextToFitBox(poseStack, questTitle, abilityBoxX + FamiliarsMenuConfig.ABILITY_QUEST_TITLE_X, abilityBoxY + FamiliarsMenuConfig.ABILITY_QUEST_TITLE1_Y,
                                    105, 49, 1.0f, questTitle.m_7383_().m_131135_().m_131265_());

                            FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, questDescription, abilityBoxX + FamiliarsMenuConfig.ABILITY_QUEST_DESCRIPTION_X, abilityBoxY + FamiliarsMenuConfig.ABILITY_QUEST_DESCRIPTION1_Y,
                                    107, 35, FamiliarsMenuConfig.ABILITY_QUEST_DESCRIPTION_COLOR);
                            return;
                        } else {
                            FamiliarsModLogger.logInfo("Failed to render slot quest for ID: " + questId + " (metadata null)");
                        }
                    } catch (Exception e) {
                        FamiliarsModLogger.logInfo("Error rendering slot quest: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // No quest: an XP cost shows Buy with XP; with no cost, HIDDEN appears only if an
                // ability is assigned to the slot, and an unassigned slot stays blank.
                if (questId == null || questId.isEmpty()) {
                    if (xpLevel > 0) {
                        Component buyXpText = new TextComponent("Buy with XP")
                                .m_130944_(ChatFormatting.BOLD, ChatFormatting.GREEN);
                        GuiComponent.m_93215_(poseStack, font, buyXpText, textX, textY, 0xFFFFFF);
                        return;
                    } else {
                        Map<String, String> abilities = getCachedAbilitiesForFamiliar(familiarResourceLocation);
                        String abilityId = abilities.get(category);
                        if (abilityId == null || abilityId.isEmpty()) {
                            return;
                        } else {
                            Component hiddenText = new TextComponent("HIDDEN")
                                    .m_130944_(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE);
                            GuiComponent.m_93215_(poseStack, font, hiddenText, textX, textY, 0xFFFFFF);
                        }
                    }
                }
        } else if (isFamiliarUnlocked && isSlotUnlocked) {
            Map<String, String> abilities = getCachedAbilitiesForFamiliar(familiarResourceLocation);
            String abilityId = abilities.get(category);

            if (abilityId != null) {
                try {
                    // Client-synced ability metadata is preferred, and AbilityActionManager is
                    // asked only when the client handler has none.
                    AbilityMetadata metadata = ClientAbilityMetadataHandler.getAbilityMetadata(abilityId);
                    if (metadata == null) {
                        metadata = AbilityActionManager.getInstance().getAbilityMetadata(abilityId);
                    }

                    if (metadata != null) {
                        final String namespace = familiarResourceLocation.m_135827_();
                        String titleKey = AbilityActionManager.getInstance().getAbilityLangKey(namespace, abilityId, "title");
                        String descriptionKey = AbilityActionManager.getInstance().getAbilityLangKey(namespace, abilityId, "description");

                        Component abilityTitle = new TranslatableComponent(titleKey);
                        int titleColor = FamiliarsMenuConfig.ABILITY_TITLE_COLOR;

                        int metadataColor = metadata.getColor();
                        // A metadata colour of exactly 0xFFFFFF keeps the configured title colour;
                        // any other value replaces it.
                        if (metadataColor != 0xFFFFFF) {
                            titleColor = metadataColor;
                        }

                        String targetString = metadata.getTargetString();
                        int targetInt = metadata.getTargetInt();
                        Component abilityDescription = null;
                        // Same -1 and empty-string convention as quests; with both values set,
                        // isStringFirst decides whether the string or the number fills the first
                        // placeholder.
                        if (!targetString.isEmpty() && targetInt != -1) {
                            Component formattedTargetString = new TextComponent(targetString)
                                    .m_130940_(ChatFormatting.GOLD);
                            Component formattedTargetInt = new TextComponent(String.valueOf(targetInt))
                                    .m_130940_(ChatFormatting.GOLD);

                            if (metadata.isStringFirst()) {
                                abilityDescription = new TranslatableComponent(descriptionKey, formattedTargetString, formattedTargetInt);
                            } else {
                                abilityDescription = new TranslatableComponent(descriptionKey, formattedTargetInt, formattedTargetString);
                            }
                        } else if (targetInt != -1) {
                            Component formattedTargetInt = new TextComponent(String.valueOf(targetInt))
                                    .m_130940_(ChatFormatting.GOLD);
                            abilityDescription = new TranslatableComponent(descriptionKey, formattedTargetInt);
                        } else if (!targetString.isEmpty()) {
                            Component formattedTargetString = new TextComponent(targetString)
                                    .m_130940_(ChatFormatting.GOLD);
                            abilityDescription = new TranslatableComponent(descriptionKey, formattedTargetString);
                        } else {
                            abilityDescription = new TranslatableComponent(descriptionKey);
                        }

                        // Fills the same rectangle a second time over the box drawn before the
                        // branches, then draws title and description inside it.
                        GuiComponent.m_93172_(poseStack, abilityBoxX, abilityBoxY, abilityBoxX + FamiliarsMenuConfig.ABILITY_SLOT_WIDTH, abilityBoxY + FamiliarsMenuConfig.ABILITY_SLOT_HEIGHT, boxColor);
                        FamiliarsMenuDrawTextMethods.drawScaledTextToFitBox(poseStack, abilityTitle, abilityBoxX + 4, abilityBoxY + 4,
                                109, 49, 1.0f, titleColor);
                        FamiliarsMenuDrawTextMethods.drawWrappedDescriptionText(poseStack, abilityDescription, abilityBoxX + 4, abilityBoxY + 14,
                                107, 35, 0xFFFFFF);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Row offsets for slots 0 to 2 from the config; any other index gives 0, putting the box at
     * the vertical centre.
     */
    private int getAbilityBoxYPosition(int index) {
        return switch (index) {
            case 0 -> FamiliarsMenuConfig.ABILITY_SLOT1_Y;
            case 1 -> FamiliarsMenuConfig.ABILITY_SLOT2_Y;
            case 2 -> FamiliarsMenuConfig.ABILITY_SLOT3_Y;
            default -> 0;
        };
    }

    /**
     * Uses containsKey so a null result from AbilityActionManager is cached too and not asked
     * again; entries are not refreshed when abilities change.
     */
    private Map<String, String> getCachedAbilitiesForFamiliar(ResourceLocation familiarId) {
        if (abilityCache.containsKey(familiarId)) {
            return abilityCache.get(familiarId);
        }

        Map<String, String> abilities = AbilityActionManager.getInstance().getAbilitiesForFamiliar(familiarId);
        abilityCache.put(familiarId, abilities);
        return abilities;
    }

    /**
     * Sets the mode on the current entity and then discards it, so the next renderFamiliarModel
     * builds a fresh entity and sets the mode again from FamiliarsMenu.useGeckoLibRender. Does
     * nothing when no entity is cached.
     */
    public void updateFamiliarRenderMode(boolean inventoryMode) {
        if (cachedFamiliar != null) {
            cachedFamiliar.setInInventoryMode(inventoryMode);
            clearFamiliarCache();
        }
    }

    /**
     * Get the synced quest metadata for a familiar and quest ID
     * Retrieves server-synced data when available, falls back to local data
     * Properly handles client vs server for quest data
     *
     * @param familiarId The familiar ID
     * @param questId The quest ID
     * @return Synced QuestMetadata if available, otherwise local metadata
     */
    private QuestMetadata getCachedQuestMetadata(ResourceLocation familiarId, String questId) {
        // computeIfAbsent records nothing when the loader returns null, so a quest with no
        // metadata is looked up again on every call; a found quest keeps its progress snapshot
        // until it is removed from the cache.
        return questCache.computeIfAbsent(familiarId, k -> new HashMap<>())
                .computeIfAbsent(questId, k -> {
                    QuestMetadata metadata = null;
                    // On the client, client metadata is copied into a new instance with the
                    // player's stored progress passed where the current value goes; all other
                    // fields are taken unchanged.
                    if (FMLEnvironment.dist.isClient()) {
                        metadata = ClientQuestMetadataHandler.getQuestMetadata(questId);
                        // With a null player the client metadata is cached as is, without progress
                        // merged in.
                        if (metadata != null && player != null) {
                            int progress = ClientQuestProgressHandler.getProgress(player.m_142081_(), familiarId, questId);
                            metadata = QuestMetadata.createSyncedInstance(
                                questId,
                                metadata.getCategoryValue(),
                                metadata.getColor(),
                                progress,
                                metadata.getTargetInt(),
                                metadata.getTargetString(),
                                metadata.getUseNoCompletion(),
                                metadata.isIntxInt_String(),
                                metadata.isString_IntxInt()
                            );
                        }
                    }
                    // Falls back to QuestActionManager when the client has no metadata or this is
                    // not the client side.
                    return metadata != null ? metadata : QuestActionManager.getInstance().getQuestMetadata(questId);
                });
    }

    /**
     * Drops a quest from all familiar caches and reloads it for the player's active familiar
     *
     * @param questId The quest ID to refresh; null or empty does nothing
     */
    public void refreshQuestMetadata(String questId) {
        // The quest is removed from every familiar's cache first, so all familiars see new
        // progress; only the active familiar is reloaded at once, the rest reload lazily on their
        // next render.
        if (questId == null || questId.isEmpty()) return;

        // Remove this quest from all familiar caches where it appears
        for (Map<String, QuestMetadata> familiarQuests : questCache.values()) {
            familiarQuests.remove(questId);
        }

        // Get the player's active familiar ID
        ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
        if (activeFamiliar != null) {
            QuestMetadata metadata = null;
            if (FMLEnvironment.dist.isClient()) {
                metadata = ClientQuestMetadataHandler.getQuestMetadata(questId);
                if (metadata != null) {
                    // Get the latest progress from the client quest progress handler
                    int progress = ClientQuestProgressHandler.getProgress(
                        player.m_142081_(), activeFamiliar, questId);

                    // Same merge as in getCachedQuestMetadata, so an entry written here matches
                    // what a lazy load would produce.
                    metadata = QuestMetadata.createSyncedInstance(
                        questId,
                        metadata.getCategoryValue(),
                        metadata.getColor(),
                        progress,
                        metadata.getTargetInt(),
                        metadata.getTargetString(),
                        metadata.getUseNoCompletion(),
                        metadata.isIntxInt_String(),
                        metadata.isString_IntxInt()
                    );
                }
            }
            if (metadata == null) {
                metadata = QuestActionManager.getInstance().getQuestMetadata(questId);
            }

            if (metadata != null) {
                // put replaces any entry, unlike the lazy path, so this is the way to force new
                // progress into the cache for the active familiar.
                questCache.computeIfAbsent(activeFamiliar, k -> new HashMap<>()).put(questId, metadata);
                FamiliarsModLogger.logInfo("Refreshed quest metadata for: " + questId +
                            " for familiar: " + activeFamiliar +
                            " (Progress: " + metadata.getCurrentInt() + "/" + metadata.getTargetInt() + ")");
            } else {
                FamiliarsModLogger.logInfo("Failed to find metadata for quest: " + questId);
            }
        }
    }

    /**
     * Loads the unlock and ability slot quest data of a familiar into the cache
     *
     * @param familiarId The familiar to load quest data for
     */
    public void refreshAllQuestsForFamiliar(ResourceLocation familiarId) {
        // Warms the cache with the familiar's unlock quest and its three slot quests; existing
        // entries are kept, so call refreshQuestMetadata first when progress must be current.
        final UUID playerId = player.m_142081_();

        // Get the familiar unlock requirement
        FamiliarUnlockManager.UnlockRequirement familiarRequirement =
            FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);
        if (familiarRequirement != null && familiarRequirement.requiredQuestId != null) {
            getCachedQuestMetadata(familiarId, familiarRequirement.requiredQuestId); // Cache if absent
        }

        // Get all ability slot requirements
        for (int i = 0; i < 3; i++) {
            // Slot keys are built the same way as in renderUnlockedFamiliarLockedQuests so the
            // same requirements are found.
            final String slotKeyPath = familiarId.m_135815_() + "_slot" + (i + 1);
            final ResourceLocation slotKey = new ResourceLocation(familiarId.m_135827_(), slotKeyPath);
            final AbilitySlotUnlockManager.UnlockRequirement requirement =
                AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotKey);

            // Only null quest ids are skipped; an empty id is still looked up.
            if (requirement != null && requirement.questId != null) {
                getCachedQuestMetadata(familiarId, requirement.questId); // Cache if absent
            }
        }
    }

    /**
     * The m_142687_ call with DISCARDED is applied to the preview entity before the reference is
     * dropped. Clearing the id as well makes the next render rebuild even for the same familiar.
     */
    private void clearFamiliarCache() {
        if (cachedFamiliar != null) {
            cachedFamiliar.m_142687_(Entity.RemovalReason.DISCARDED);
            cachedFamiliar = null;
        }
        cachedFamiliarId = null;
    }

    /**
     * Empties every familiar's quest entries; the next render reloads them with fresh progress.
     */
    private void clearQuestCache() {
        questCache.clear();
    }

    /**
     * Drops quest metadata and the preview entity; the ability cache is not cleared here.
     */
    public void cleanup() {
        clearQuestCache();
        clearFamiliarCache();
    }
}
