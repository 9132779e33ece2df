/*
 * Draws a client-side HUD strip of familiar ability icons that shows which abilities are cooling
 * down, and advances those cooldowns each client tick. The cooldown map is shared with
 * AbilityActionManager: entries placed there are decremented here once per tick. Entries that
 * reach zero are removed and handed to a fade map, whose alpha drops from 1 to 0 over
 * FADE_DURATION_TICKS. Each HUD frame merges active and fading entries and lays them out in
 * centred rows of up to five. Each icon is the texture of a familiar whose ability map lists that
 * ability, or DEFAULT_ICON otherwise. Static setters adjust position, icon size and spacing, and a
 * debug toggle seeds or clears test entries.
 */
package net.eltario.familiarsmod.screen.cooldownbaroverlay;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.screen.quickswapoverlay.QuickSwapHudOverlay;

@Mod.EventBusSubscriber(modid = "familiarsmod", value = Dist.CLIENT)
public class CooldownBarRenderer {

    private static final ResourceLocation DEFAULT_ICON = new ResourceLocation("familiarsmod", "textures/familiars/icons/default_icon.png");

    private static int iconSize = 12;
    private static int spacing = 2;

    /**
     * Same map object as AbilityActionManager.clientCooldowns, so decrements and removals here are
     * visible there; values are remaining ticks.
     */
    private static final Map<String, Long> clientCooldowns = AbilityActionManager.clientCooldowns;
    /**
     * Highest tick count seen for each ability, recorded the first time it is drawn; it is the
     * denominator of the progress fraction and is dropped once the cooldown ends.
     */
    private static final Map<String, Long> maxCooldowns = new HashMap<>();
    /**
     * Ability id to current fade alpha, starting at 1.0 when the cooldown ends and falling by
     * 1/FADE_DURATION_TICKS per tick.
     */
    private static final Map<String, Float> fadingIcons = new HashMap<>();

    private static final int FADE_DURATION_TICKS = 20;

    // Position values that default to being near the quickswap overlay
    private static int positionX = QuickSwapHudOverlay.getPositionX();
    private static int positionY = QuickSwapHudOverlay.getPositionY() + 30; // 30 pixels below quickswap

    // Debug mode for testing
    private static boolean DEBUG_MODE = false;

    // Flag to track if HUD has been disabled
    private static boolean hudEnabled = true;

    /**
     * An offset of exactly (0, 0) turns the HUD off, and any other pair turns it back on, so the
     * bar can never sit at the exact screen centre.
     */
    public static void setPosition(int x, int y) {
        positionX = x;
        positionY = y;
        hudEnabled = (x != 0 || y != 0);
    }

    public static int getPositionX() {
        return positionX;
    }

    public static int getPositionY() {
        return positionY;
    }

    public static void setIconSize(int size) {
        // Clamped to 4 through 32 pixels; for example 40 becomes 32 and 1 becomes 4.
        iconSize = Math.max(4, Math.min(32, size));
    }

    public static int getIconSize() {
        return iconSize;
    }

    public static void setSpacing(int newSpacing) {
        // Clamped to 0 through 8 pixels between icons and rows.
        spacing = Math.max(0, Math.min(8, newSpacing));
    }

    public static int getSpacing() {
        return spacing;
    }

    public static String getSettings() {
        return String.format("Current settings: Icon Size: %d, Spacing: %d, Position: X=%d, Y=%d",
                iconSize, spacing, positionX, positionY);
    }

    /**
     * progress is the fraction of the cooldown still remaining (0 draws only the icon), and alpha
     * scales both the icon tint and the overlay.
     */
    private static void renderCooldownIcon(PoseStack poseStack, int x, int y, int size,
                                           ResourceLocation iconTexture, float progress, float alpha) {
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();

        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157456_(0, iconTexture);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, alpha);

        GuiComponent.m_93133_(poseStack, x, y, 0, 0, size, size, size, size);

        // The red overlay covers the bottom progress share of the icon; with size 12 and progress
        // 0.25, displayHeight is 9 and rows 9 to 12 are filled, so the bar shrinks downward as the
        // cooldown runs out.
        if (progress > 0.0f) {
            RenderSystem.m_69472_();
            RenderSystem.m_69478_();
            RenderSystem.m_69453_();

            float invertedProgress = 1.0f - progress;
            int displayHeight = (int)(size * invertedProgress);

            // Overlay opacity is 0x99 scaled by alpha in the top byte; at alpha 1 the colour is
            // 0x99FF0000.
            int alphaValue = (int)(0x99 * alpha) << 24;
            int color = 0x00FF0000 | alphaValue;

            GuiComponent.m_93172_(poseStack,
                    x, y + displayHeight,
                    x + size, y + size,
                    color);

            RenderSystem.m_69493_();
        }

        RenderSystem.m_69461_();
        // The tint is returned to opaque white so later HUD drawing is not affected by this icon's
        // alpha.
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onRenderHUD(RenderGameOverlayEvent.Post event) {
        // Drawing once per frame on the ALL element keeps the bar from being drawn once per
        // overlay element.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) return;

        // Only render if HUD is enabled
        if (!hudEnabled) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        // Seeds five dummy entries only when both maps are empty; Math.random() * 501 truncates to
        // 0..500, giving cooldowns of 100 to 600 ticks.
        if (DEBUG_MODE && clientCooldowns.isEmpty() && fadingIcons.isEmpty()) {
            for (int i = 1; i <= 5; i++) {
                int randomTicks = 100 + (int)(Math.random() * 501);
                clientCooldowns.put("dummy_" + i, (long)randomTicks);
                maxCooldowns.put("dummy_" + i, (long)randomTicks);
            }
        }

        PoseStack poseStack = event.getMatrixStack();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();

        final int MAX_ICONS_PER_ROW = 5;

        Map<String, IconRenderData> allIconsToRender = new HashMap<>();

        for (Map.Entry<String, Long> entry : clientCooldowns.entrySet()) {
            String abilityId = entry.getKey();
            long remainingTicks = entry.getValue();

            if (remainingTicks <= 0) continue;

            Long maxTicks = maxCooldowns.get(abilityId);
            if (maxTicks == null) {
                // An ability first seen mid-cooldown takes its current remaining ticks as its
                // maximum, so its bar starts full from that point.
                maxTicks = remainingTicks;
                maxCooldowns.put(abilityId, maxTicks);
            }

            float progress = remainingTicks / (float)maxTicks;
            allIconsToRender.put(abilityId, new IconRenderData(progress, 1.0f));
        }

        for (Map.Entry<String, Float> entry : fadingIcons.entrySet()) {
            String abilityId = entry.getKey();
            float fadeProgress = entry.getValue();

            // An ability that is cooling down again wins over its fading entry, so it is drawn at
            // full alpha with a bar.
            if (allIconsToRender.containsKey(abilityId)) continue;

            allIconsToRender.put(abilityId, new IconRenderData(0.0f, fadeProgress));
        }

        int totalIcons = allIconsToRender.size();
        // Ceiling division into rows of five: 7 icons give (7 + 4) / 5 = 2 rows, and 7 % 5 = 2
        // icons in the last row.
        int numRows = (totalIcons + MAX_ICONS_PER_ROW - 1) / MAX_ICONS_PER_ROW;

        int iconsInLastRow = totalIcons % MAX_ICONS_PER_ROW;
        // A count that divides evenly, such as 10, leaves a full last row of five rather than
        // zero.
        if (iconsInLastRow == 0 && totalIcons > 0) iconsInLastRow = MAX_ICONS_PER_ROW;

        poseStack.m_85836_();
        // Pushed forward on the z axis so the icons draw above other HUD elements, and popped at
        // the end.
        poseStack.m_85837_(0, 0, 200);

        int currentIcon = 0;
        int currentRow = 0;

        // Icons are placed in HashMap iteration order, so positions can shift when entries are
        // added or removed.
        for (Map.Entry<String, IconRenderData> entry : allIconsToRender.entrySet()) {
            String abilityId = entry.getKey();
            IconRenderData renderData = entry.getValue();

            currentRow = currentIcon / MAX_ICONS_PER_ROW;

            int iconsInCurrentRow = (currentRow == numRows - 1) ? iconsInLastRow : MAX_ICONS_PER_ROW;

            // Each row is centred on its own width: two 12-pixel icons with spacing 2 give 2 * 14
            // - 2 = 26, so the row starts 13 pixels left of the centre plus positionX.
            int currentRowWidth = iconsInCurrentRow * (iconSize + spacing) - spacing;

            int rowX = (screenWidth / 2 + positionX) - (currentRowWidth / 2);
            int rowY = (screenHeight / 2 + positionY) + (currentRow * (iconSize + spacing));

            int iconPositionInRow = currentIcon % MAX_ICONS_PER_ROW;
            int currentX = rowX + iconPositionInRow * (iconSize + spacing);

            ResourceLocation iconLocation = DEFAULT_ICON;

            // The active familiar is preferred, so an ability listed by several familiars shows
            // the active one's icon; otherwise the first match in getAllFamiliarAbilities is used.
            ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);

            boolean foundActiveMatch = false;
            if (activeFamiliarId != null) {
                Map<String, String> activeFamiliarAbilities =
                        AbilityActionManager.getInstance().getAbilitiesForFamiliar(activeFamiliarId);

                if (activeFamiliarAbilities != null &&
                        activeFamiliarAbilities.containsValue(abilityId)) {

                    iconLocation = new ResourceLocation(activeFamiliarId.m_135827_(),
                            "textures/familiars/icons/" + activeFamiliarId.m_135815_() + "_icon.png");
                    foundActiveMatch = true;
                }
            }

            if (!foundActiveMatch) {
                for (Map.Entry<ResourceLocation, Map<String, String>> familiarEntry :
                        AbilityActionManager.getInstance().getAllFamiliarAbilities().entrySet()) {

                    if (familiarEntry.getValue().containsValue(abilityId)) {
                        ResourceLocation familiarId = familiarEntry.getKey();
                        iconLocation = new ResourceLocation(familiarId.m_135827_(),
                                "textures/familiars/icons/" + familiarId.m_135815_() + "_icon.png");
                        break;
                    }
                }
            }

            // Falls back to DEFAULT_ICON when the check on the computed location fails, for
            // example when a familiar ships no icon.
            if (!mc.m_91098_().m_7165_(iconLocation)) {
                iconLocation = DEFAULT_ICON;
            }

            renderCooldownIcon(poseStack, currentX, rowY, iconSize, iconLocation,
                    renderData.progress, renderData.alpha);

            currentIcon++;
        }

        poseStack.m_85849_();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            Minecraft mc = Minecraft.m_91087_();
            // When mc.m_91104_() is true, the tick is skipped, so cooldowns and fades stay frozen.
            if (mc.m_91104_()) return;

            // Values are set in place through the entry, which changes the map without removing
            // anything while iterating.
            for (Map.Entry<String, Long> entry : clientCooldowns.entrySet()) {
                long currentTicks = entry.getValue();
                if (currentTicks > 0) {
                    entry.setValue(currentTicks - 1);
                }
            }

            Iterator<Map.Entry<String, Float>> fadeIterator = fadingIcons.entrySet().iterator();
            while (fadeIterator.hasNext()) {
                Map.Entry<String, Float> entry = fadeIterator.next();
                float fadeProgress = entry.getValue();

                // With FADE_DURATION_TICKS of 20 each tick removes 0.05 of alpha, so a fade lasts
                // about 20 ticks before the entry is removed.
                fadeProgress -= (1.0f / FADE_DURATION_TICKS);

                if (fadeProgress <= 0.0f) {
                    fadeIterator.remove();
                } else {
                    entry.setValue(fadeProgress);
                }
            }

            // Runs after the decrement, so an ability whose count reaches 0 this tick starts
            // fading in the same tick.
            checkFinishedCooldowns();
        }
    }

    /**
     * Also catches entries placed in the shared map with a value already at or below zero, moving
     * them straight into the fade map.
     */
    private static void checkFinishedCooldowns() {
        Iterator<Map.Entry<String, Long>> iterator = clientCooldowns.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();

            if (entry.getValue() <= 0) {
                fadingIcons.put(entry.getKey(), 1.0f);

                maxCooldowns.remove(entry.getKey());

                iterator.remove();
            }
        }
    }

    /**
     * Turning debug off clears all three maps, including the shared cooldown map, so real
     * cooldowns are wiped too.
     */
    public static void toggleDebug() {
        DEBUG_MODE = !DEBUG_MODE;
        if (!DEBUG_MODE) {
            clientCooldowns.clear();
            maxCooldowns.clear();
            fadingIcons.clear();
        }
    }

    /**
     * Per-icon values for one frame: progress is the remaining fraction of the cooldown, alpha the
     * fade level.
     */
    private static class IconRenderData {
        public final float progress;
        public final float alpha;

        public IconRenderData(float progress, float alpha) {
            this.progress = progress;
            this.alpha = alpha;
        }
    }
}
