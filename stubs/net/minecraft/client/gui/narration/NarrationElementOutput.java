// Stand-in for Minecraft's NarrationElementOutput: only the members familiarsmod calls.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
