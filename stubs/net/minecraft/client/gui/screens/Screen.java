// Stand-in for Minecraft's Screen: only the members familiarsmod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.events.GuiEventListener;

public class Screen extends GuiComponent implements GuiEventListener {
}
