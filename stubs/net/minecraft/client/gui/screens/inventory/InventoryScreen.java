// Stand-in for Minecraft's InventoryScreen: only the members familiarsmod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public class InventoryScreen extends Screen {
}
