// Stand-in for Minecraft's RenderSystem: only the members familiarsmod calls. Nothing is drawn; only the shader
// colour is kept, since the mod reads it back.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    // setShader
    public static void m_157427_(Supplier<ShaderInstance> shader) {
    }

    // setShaderTexture
    public static void m_157456_(int unit, ResourceLocation texture) {
    }

    // setShaderColor
    public static void m_157429_(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    // getShaderColor
    public static float[] m_157197_() {
        return shaderColor;
    }

    // enableBlend
    public static void m_69478_() {
    }

    // disableBlend
    public static void m_69461_() {
    }

    // defaultBlendFunc
    public static void m_69453_() {
    }

    // enableScissor
    public static void m_69488_(int x, int y, int width, int height) {
    }

    // disableScissor
    public static void m_69471_() {
    }

    // enableDepthTest
    public static void m_69482_() {
    }

    // further state switches the mod flips (cull, texturing)
    public static void m_69481_() {
    }

    public static void m_69472_() {
    }

    public static void m_69493_() {
    }

    // depthMask
    public static void m_69458_(boolean write) {
    }

    // colorMask
    public static void m_69444_(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    // depthFunc
    public static void m_69456_(int func) {
    }
}
