// Stand-in for Minecraft's game window: a fixed 1920x1080 window at GUI scale 2 (a 960x540 GUI). Nothing is shown.
package com.mojang.blaze3d.platform;

public class Window {
    private final int screenWidth = 1920;
    private final int screenHeight = 1080;
    private final double guiScale = 2.0;

    // getGuiScaledWidth
    public int m_85445_() {
        return (int) Math.ceil(screenWidth / guiScale);
    }

    // getGuiScaledHeight
    public int m_85446_() {
        return (int) Math.ceil(screenHeight / guiScale);
    }

    // getGuiScale
    public double m_85449_() {
        return guiScale;
    }

    // getScreenWidth
    public int m_85441_() {
        return screenWidth;
    }

    // getScreenHeight
    public int m_85442_() {
        return screenHeight;
    }
}
