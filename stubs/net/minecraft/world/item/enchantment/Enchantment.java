// Stand-in for Minecraft's Enchantment: only the members familiarsmod calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
