// Stand-in for Minecraft's ShaderInstance: a shader handle, only passed to RenderSystem (which draws nothing).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
