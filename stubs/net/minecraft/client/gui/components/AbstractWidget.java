// Stand-in for Minecraft's AbstractWidget: only the members familiarsmod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.events.GuiEventListener;

public class AbstractWidget extends GuiComponent implements GuiEventListener {
}
