// Stand-in for Minecraft's Font: only the members familiarsmod calls.
package net.minecraft.client.gui;

public class Font {
}
