// Stand-in for Minecraft's Item: only the members familiarsmod calls.
package net.minecraft.world.item;

public class Item {
}
