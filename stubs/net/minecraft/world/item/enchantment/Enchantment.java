// Stand-in for Minecraft's Enchantment: only the members familiarsmod calls.
package net.minecraft.world.item.enchantment;

/** An enchantment, known by its name in ForgeRegistries.ENCHANTMENTS. */
public class Enchantment {
}
