// Stand-in for Minecraft's GuiEventListener: only the members familiarsmod calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
