// Stand-in for Minecraft's mouse handler: the cursor position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    // xpos
    public double m_91589_() {
        return x;
    }

    // ypos
    public double m_91594_() {
        return y;
    }

    public void setPosition(double windowX, double windowY) {
        this.x = windowX;
        this.y = windowY;
    }
}
