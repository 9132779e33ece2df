package net.eltario.familiarsmod.screen.familiarsmenu.helpers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class FamiliarsMenuDrawTextMethods {
    
    /**
     * Read once, when this class is first used. drawWrappedDescriptionText and
     * drawScaledTextToFitBox use it, while drawStylizedText reads a fresh value on each call.
     */
    private static final Font font = Minecraft.m_91087_().f_91062_;
    
    public static void drawStylizedText(PoseStack poseStack, String text, int centerX, int centerY, 
                                       int boxWidth, int boxHeight, int textColor, int outlineColor, float maxScale) {
        Font font = Minecraft.m_91087_().f_91062_;
        
        float scale = maxScale;
        int textWidth = font.m_92895_(text);
        int textHeight = font.f_92713_;
        
        // Shrinks in 0.01 steps but gives up once scale reaches 0.6, so text still too large at
        // that point overflows the box. Text that already fits keeps maxScale, even above 1.
        while ((textWidth * scale > boxWidth || textHeight * scale > boxHeight)) {
            scale -= 0.01f;
            if (scale <= 0.6f) break;
        }
        
        poseStack.m_85836_();
        poseStack.m_85837_(centerX, centerY, 0);
        poseStack.m_85841_(scale, scale, scale);
        
        int scaledTextWidth = (int) (textWidth * scale);
        int scaledTextHeight = (int) (textHeight * scale);
        // Centres the text on (centerX, centerY) in scaled units. A width of 100 at scale 0.75
        // truncates to 75, and 75 / 1.5 gives -50.
        float textX = -(scaledTextWidth / (2.0f * scale));
        float textY = -(scaledTextHeight / (2.0f * scale));
        
        // Draw a 1-pixel outline around the text
        int offset = 1;
        
        // Draw outline in 8 directions
        drawTextOutline(poseStack, font, text, textX, textY, outlineColor, offset);
        
        // Draw the main text on top
        font.m_92883_(poseStack, text, textX, textY, textColor);
        
        poseStack.m_85849_();
    }
    
        /**
         * Offsets are in scaled units, so the outline thins as scale drops. The main text is drawn
         * after these eight passes so it sits on top.
         */
        private static void drawTextOutline(PoseStack poseStack, Font font, String text,
                                  float x, float y, int outlineColor, int offset) {
        // Draw outline in 8 directions (top, bottom, left, right, and 4 diagonals)
        // Top row
        font.m_92883_(poseStack, text, x - offset, y - offset, outlineColor);
        font.m_92883_(poseStack, text, x + offset, y - offset, outlineColor);
        // Bottom row
        font.m_92883_(poseStack, text, x - offset, y + offset, outlineColor);
        font.m_92883_(poseStack, text, x + offset, y + offset, outlineColor);
        // Top, bottom, left and right
        font.m_92883_(poseStack, text, x, y - offset, outlineColor);
        font.m_92883_(poseStack, text, x, y + offset, outlineColor);
        font.m_92883_(poseStack, text, x - offset, y, outlineColor);
        font.m_92883_(poseStack, text, x + offset, y, outlineColor);
    }
    
    /**
     * Draws text that wraps within the specified pixel boundaries.

     */
    public static void drawWrappedDescriptionText(PoseStack poseStack, Component text, 
        int x, int y, int boxWidth, int boxHeight, int color) {
        
        float scale = 1.0f;
        final float MIN_SCALE = 0.3f; // Minimum scale to keep text readable
        
        // Calculate the basic wrapping width based on box width
        int adjustedMaxWidth = (int)(boxWidth / scale);
        
        // First pass - see if we can fit text with default scale
        List<FormattedCharSequence> wrappedText = font.m_92923_(text, adjustedMaxWidth);
        int totalTextHeight = wrappedText.size() * font.f_92713_;
        
        // If text is too tall, scale down until it fits or we reach minimum scale
        while (totalTextHeight * scale > boxHeight && scale > MIN_SCALE) {
            // Lowering scale widens the wrap width to boxWidth / scale, so each step re-wraps into
            // fewer lines; at 0.5 a 100-wide box wraps at 200. Below 0.3 it stops, and the text
            // may run past boxHeight.
            scale -= 0.01f;
            adjustedMaxWidth = (int)(boxWidth / scale);
            wrappedText = font.m_92923_(text, adjustedMaxWidth);
            totalTextHeight = wrappedText.size() * font.f_92713_;
        }
        
        // Create a new pose stack for scaling
        poseStack.m_85836_();
        
        // Move and scale
        poseStack.m_85837_(x, y, 0);
        poseStack.m_85841_(scale, scale, scale);
        
        // Draw each line of text
        for (int i = 0; i < wrappedText.size(); i++) {
            FormattedCharSequence line = wrappedText.get(i);
            
            // Line spacing is in scaled units, so it shrinks with the text. Here x and y mark the
            // top-left, not the centre.
            font.m_92877_(poseStack, line, 0, i * font.f_92713_, color);
        }
        
        poseStack.m_85849_();
    }

    /**
     * Draws text scaled to fit within the specified box dimensions without wrapping.
        */
    public static void drawScaledTextToFitBox(PoseStack poseStack, Component text, 
        int x, int y, int boxWidth, int boxHeight, float initialScale, int color) {
        
        float scale = initialScale;
        final float MIN_SCALE = 0.5f; // Minimum scale to keep text readable
        
        // Get the unscaled text dimensions
        int textWidth = font.m_92852_(text);
        int textHeight = font.f_92713_;
        
        // Calculate scale needed to fit width and height constraints
        while ((textWidth * scale > boxWidth || textHeight * scale > boxHeight) && 
               scale > MIN_SCALE) {
            // The scale only shrinks, never grows. An initialScale at or under 0.5 is used as is,
            // even if the text overflows.
            scale -= 0.01f;
        }
        
        // Create a new pose stack for scaling
        poseStack.m_85836_();
        
        // Move to position and apply scaling
        poseStack.m_85837_(x, y, 0);
        poseStack.m_85841_(scale, scale, scale);
        
        // Draw the text without wrapping
        font.m_92889_(poseStack, text, 0, 0, color);
        
        poseStack.m_85849_();
    }
}
