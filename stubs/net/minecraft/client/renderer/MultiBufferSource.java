// Stand-in for Minecraft's MultiBufferSource: only the members familiarsmod calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
