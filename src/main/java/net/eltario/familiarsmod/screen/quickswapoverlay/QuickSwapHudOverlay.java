package net.eltario.familiarsmod.screen.quickswapoverlay;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsmod.familiars.util.enums.OverlayPosition;

/**
 * Draws the quick-swap familiars as one centred row, with the active one larger and on top. All
 * settings and fade state are static, so every caller shares them.
 */
public class QuickSwapHudOverlay extends GuiComponent {
   
   private static final ResourceLocation DEFAULT_ICON =
           new ResourceLocation("familiarsmod", "textures/familiars/icons/default_icon.png");

   // Default sizes and spacing
   private static int STANDARD_SIZE = 24;
   private static int ACTIVE_SIZE = 32;
   private static int SPACING = 2;

   // Offset of the overlay from the screen center
   private static int POSITION_X = OverlayPosition.DEFAULT.getX();
   private static int POSITION_Y = OverlayPosition.DEFAULT.getY();

   // Enable/disable settings
   private static boolean DEBUG_MODE = false;
   private static boolean hudEnabled = true;
   
   /**
    * Starting at 0 makes the first frame count as long past the delay, so the HUD starts at
    * minOpacity unless the active familiar differs from null.
    */
   private static long lastSwapTimeMs = 0;
   private static int fadeDelayMs = 3000;            
   private static int fadeDurationMs = 1000;         
   private static float minOpacity = 0.3f;           
   private static boolean isFading = false;          

   
   private static ResourceLocation lastActiveFamiliar = null;

   /**
    * Configure the size of non-active familiar icons in the HUD overlay
    * @param size The size in pixels to render inactive familiar icons
    */
   public static void setStandardSize(int size) {
       STANDARD_SIZE = size;
   }

   /**
    * Configure the size of the active familiar icon in the HUD overlay
    * @param size The size in pixels to render the active familiar icon
    */
   public static void setActiveSize(int size) {
       ACTIVE_SIZE = size;
   }

   /**
    * Configure the spacing between familiar icons in the HUD overlay
    * @param spacing The number of pixels between icons
    */
   public static void setSpacing(int spacing) {
       SPACING = spacing;
   }

   /**
    * Set the position of the overlay using x,y coordinates
    * @param x The x offset from center (negative = left, positive = right)
    * @param y The y offset from center (negative = up, positive = down)
    */
   public static void setPosition(int x, int y) {
       POSITION_X = x;
       POSITION_Y = y;
       // A position of 0,0 disables the HUD; any other position enables it
       hudEnabled = (x != 0 || y != 0);
   }

   /**
    * Get the X position of the overlay
    * @return The X offset from center
    */
   public static int getPositionX() {
       return POSITION_X;
   }

   /**
    * Get the Y position of the overlay
    * @return The Y offset from center
    */
   public static int getPositionY() {
       return POSITION_Y;
   }

   /**
    * Enable or disable debug mode to show dummy icons
    */
   public static void toggleDebug() {
       DEBUG_MODE = !DEBUG_MODE;
   }

   public static void setFadeDelay(int delayMs) {
       fadeDelayMs = delayMs;
   }
   
   public static void setFadeDuration(int durationMs) {
       fadeDurationMs = durationMs;
   }
   
   public static void setMinOpacity(float opacity) {
       // Clamped to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
       minOpacity = Math.max(0.0f, Math.min(1.0f, opacity));
   }
   
   /**
    * Restarts the fade delay, so the overlay returns to full opacity.
    */
   public static void resetFadeTimer() {
       lastSwapTimeMs = System.currentTimeMillis();
       isFading = false;
   }

   /**
    * Renders the HUD overlay showing available familiars
    *
    * @param poseStack The pose stack for rendering
    * @param screenWidth The screen width
    * @param screenHeight The screen height
    */
   public static void render(PoseStack poseStack, int screenWidth, int screenHeight) {
       if (!hudEnabled) return; // Don't render if disabled

       Minecraft minecraft = Minecraft.m_91087_();
       Player player = minecraft.f_91074_;

       if (player == null || minecraft.f_91066_.f_92062_ || player.m_5833_()) {
           return;
       }

       // Get familiars assigned to quick swap slots
       List<ResourceLocation> quickSwapFamiliars = QuickSwapManager.getInstance()
               .getAllQuickSwapFamiliars(player.m_142081_());

       // Get current active familiar
       ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
       
       // A change of active familiar restarts the fade so the HUD shows fully again.
       if (activeFamiliar != lastActiveFamiliar) {
           resetFadeTimer();
           lastActiveFamiliar = activeFamiliar;
       }

       // Filter out any null slots
       quickSwapFamiliars.removeIf(familiar -> familiar == null);

       // If no familiars and debug mode is on, use dummy icons
       if (quickSwapFamiliars.isEmpty()) {
           // Dummies equal DEFAULT_ICON, which is how renderFamiliarIcon recognises them and skips
           // the registry lookup.
           if (DEBUG_MODE) {
               // Add dummy entries for visualization
               quickSwapFamiliars.add(DEFAULT_ICON);
               quickSwapFamiliars.add(DEFAULT_ICON);
               quickSwapFamiliars.add(DEFAULT_ICON);
           } else {
               return; // No familiars to render and not in debug mode
           }
       }
       
       float opacity = 1.0f;
       
       long currentTimeMs = System.currentTimeMillis();
       long elapsedMs = currentTimeMs - lastSwapTimeMs;
       
       // With delay 3000, duration 1000 and min 0.3, elapsed 3500 gives progress 500, fadePercent
       // 0.5 and opacity 0.65. From 4000 on, opacity stays at 0.3.
       if (elapsedMs > fadeDelayMs) {
           isFading = true;
           long fadeProgress = elapsedMs - fadeDelayMs;
           
           // Progress is at least 1 here, so a duration of 0 or less goes straight to minOpacity
           // and never divides by zero.
           if (fadeProgress >= fadeDurationMs) {
               opacity = minOpacity;
           } else {
               float fadePercent = (float)fadeProgress / fadeDurationMs;
               opacity = 1.0f - (fadePercent * (1.0f - minOpacity));
           }
       } else {
           isFading = false;
           opacity = 1.0f;
       }

       // Only reachable when minOpacity is near zero. This return comes before the push below, so
       // nothing is left unpaired.
       if (opacity <= 0.001f) {
           return;
       }

       // Paired with the m_85849_ at the end. No return may come between them.
       poseStack.m_85836_();
       poseStack.m_85837_(0.0, 0.0, 50.0);

       // The list is non-empty here, so size - 1 is never negative. For 3 icons of 24 with spacing
       // 2 the width is 76, and the row starts 38 left of centre plus POSITION_X.
       int totalWidth = quickSwapFamiliars.size() * STANDARD_SIZE +
               (quickSwapFamiliars.size() - 1) * SPACING;
       int startX = screenWidth / 2 + POSITION_X - totalWidth / 2;
       int startY = screenHeight / 2 + POSITION_Y;

       RenderSystem.m_69478_();
       // The alpha set here must be put back to 1.0 before the method ends.
       RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, opacity);

       for (int i = 0; i < quickSwapFamiliars.size(); i++) {
           ResourceLocation familiarId = quickSwapFamiliars.get(i);

           // The active familiar is skipped here and drawn last, larger, over its own slot.
           if (!familiarId.equals(activeFamiliar)) {
               int x = startX + i * (STANDARD_SIZE + SPACING);
               renderFamiliarIcon(poseStack, x, startY, familiarId, STANDARD_SIZE, false);
           }
       }

       // indexOf finds only the first slot. If the active familiar sits in several slots, the
       // others stay blank.
       if (activeFamiliar != null && quickSwapFamiliars.contains(activeFamiliar)) {
           int activeIndex = quickSwapFamiliars.indexOf(activeFamiliar);
           int x = startX + activeIndex * (STANDARD_SIZE + SPACING);

           // Centres the larger icon on the slot. For 32 over 24 it sticks out 4 pixels on each
           // side.
           int offsetX = (ACTIVE_SIZE - STANDARD_SIZE) / 2;
           int offsetY = (ACTIVE_SIZE - STANDARD_SIZE) / 2;

           poseStack.m_85836_();
           poseStack.m_85837_(0.0, 0.0, 1.0);

           renderFamiliarIcon(poseStack, x - offsetX, startY - offsetY, activeFamiliar, ACTIVE_SIZE, true);

           poseStack.m_85849_();
       }

       RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
       poseStack.m_85849_();
   }

   /**
    * Renders a familiar icon with optional highlight for active familiar
    *
    * @param poseStack The pose stack for rendering
    * @param x The x position to render at
    * @param y The y position to render at
    * @param familiarId The ID of the familiar to render
    * @param size The size to render the icon
    * @param isActive Whether this is the active familiar (will have special highlight)
    */
   private static void renderFamiliarIcon(
           PoseStack poseStack,
           int x, int y,
           ResourceLocation familiarId,
           int size,
           boolean isActive) {

       boolean isDummy = familiarId.equals(DEFAULT_ICON);

       if (!isDummy) {
           FamiliarRegistryAPI.FamiliarData familiarData =
                   FamiliarRegistryAPI.getFamiliarData(
                           Minecraft.m_91087_().f_91074_.m_142081_(), familiarId);
           // An unregistered familiar draws nothing, but its slot still takes up space.
           if (familiarData == null) {
               return;
           }
       }

       ResourceLocation iconTexture;

       if (isDummy) {
           iconTexture = DEFAULT_ICON;
       } else {
           // An id such as familiarsmod:fox gives
           // familiarsmod:textures/familiars/icons/fox_icon.png. If the check below fails,
           // DEFAULT_ICON is used.
           iconTexture = new ResourceLocation(
                   familiarId.m_135827_(),
                   "textures/familiars/icons/" + familiarId.m_135815_() + "_icon.png");

           if (!Minecraft.m_91087_().m_91098_().m_7165_(iconTexture)) {
               iconTexture = DEFAULT_ICON;
           }
       }

       RenderSystem.m_157456_(0, iconTexture);
       m_93133_(poseStack, x, y, 0.0F, 0.0F, size, size, size, size);

       if (!isDummy) {
           FamiliarRegistryAPI.FamiliarData familiarData =
                   FamiliarRegistryAPI.getFamiliarData(
                           Minecraft.m_91087_().f_91074_.m_142081_(), familiarId);

           if (familiarData != null) {
               FamiliarRarity rarity = familiarData.getRarity();

               // The border file is named after the lower-cased rarity constant plus
               // "_border.png".
               ResourceLocation borderTexture = new ResourceLocation(
                       "familiarsmod",
                       "textures/familiars/borders/" + rarity.name().toLowerCase() + "_border.png");

               RenderSystem.m_157456_(0, borderTexture);
               m_93133_(poseStack, x, y, 0.0F, 0.0F, size, size, size, size);
           }
       }

       if (isActive) {
           // The highlight alpha follows the fade, e.g. 0.3 × 0.65 = 0.195. The previous alpha is
           // restored afterwards so later icons keep the fade.
           float currentOpacity = RenderSystem.m_157197_()[3];
           RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 0.3F * currentOpacity);
           m_93172_(poseStack, x, y, x + size, y + size, 0x80FFFFFF);
           RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, currentOpacity);
       }
   }
}
