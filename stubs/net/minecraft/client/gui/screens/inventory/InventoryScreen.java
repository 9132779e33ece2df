// Stand-in for Minecraft's InventoryScreen: only the members familiarsmod calls. The launcher opens it for the
// player; its 176x166 panel is centred, the inventory key (E) closes it, and the game keeps running behind it.
package net.minecraft.client.gui.screens.inventory;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen extends Screen {
    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 166;

    public InventoryScreen() {
        super(new TranslatableComponent("container.crafting"));
    }

    public int getGuiLeft() {
        return (f_96543_ - PANEL_WIDTH) / 2;
    }

    public int getGuiTop() {
        return (f_96544_ - PANEL_HEIGHT) / 2;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_E) {
            m_7379_();
            return true;
        }
        return false;
    }

    // renderEntityInInventory: drawing only.
    public static void m_98850_(int x, int y, int scale, float lookX, float lookY, LivingEntity entity) {
    }
}
