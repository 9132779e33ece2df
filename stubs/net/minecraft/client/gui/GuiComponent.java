// Stand-in for Minecraft's GuiComponent: only the members familiarsmod calls. Fills and textures draw nothing;
// text goes through the Font (which records it).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

public class GuiComponent {
    // fill
    public static void m_93172_(PoseStack poseStack, int x1, int y1, int x2, int y2, int color) {
    }

    // blit
    public static void m_93133_(PoseStack poseStack, int x, int y, float u, float v, int width, int height,
                                int textureWidth, int textureHeight) {
    }

    // drawCenteredString(String)
    public static void m_93208_(PoseStack poseStack, Font font, String text, int centerX, int y, int color) {
        font.m_92750_(poseStack, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    // drawCenteredString(Component)
    public static void m_93215_(PoseStack poseStack, Font font, Component text, int centerX, int y, int color) {
        font.m_92763_(poseStack, text, centerX - font.m_92852_(text) / 2, y, color);
    }
}
