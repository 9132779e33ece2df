// Stand-in for Minecraft's Items: only the members familiarsmod calls.
package net.minecraft.world.item;

public class Items {
}
