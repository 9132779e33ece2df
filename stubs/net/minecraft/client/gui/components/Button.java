// Stand-in for Minecraft's Button: only the members familiarsmod calls.
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {
}
