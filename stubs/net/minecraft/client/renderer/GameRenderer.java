// Stand-in for Minecraft's GameRenderer: only the members familiarsmod calls. Nothing is drawn.
package net.minecraft.client.renderer;

import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    // getPositionTexShader
    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    // getPositionColorShader
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    // displayItemActivation: the totem-style item animation; drawing only.
    public void m_109113_(ItemStack stack) {
    }
}
