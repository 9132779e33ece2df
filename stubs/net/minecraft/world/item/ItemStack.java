// Stand-in for Minecraft's ItemStack: only the members familiarsmod calls.
package net.minecraft.world.item;

public class ItemStack {
}
