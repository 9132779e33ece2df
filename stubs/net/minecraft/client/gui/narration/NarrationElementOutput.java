// Stand-in for Minecraft's NarrationElementOutput: only the members familiarsmod calls (there is no narrator).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
