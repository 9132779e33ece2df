// Stand-in for Minecraft's GameRenderer: only the members familiarsmod calls.
package net.minecraft.client.renderer;

public class GameRenderer {
}
