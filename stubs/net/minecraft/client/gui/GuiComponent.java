// Stand-in for Minecraft's GuiComponent: only the members familiarsmod calls.
package net.minecraft.client.gui;

public class GuiComponent {
}
