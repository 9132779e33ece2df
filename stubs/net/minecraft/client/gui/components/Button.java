// Stand-in for Minecraft's Button: only the members familiarsmod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.m_93750_(this);
    }

    public interface OnPress {
        // onPress
        void m_93750_(Button button);
    }
}
