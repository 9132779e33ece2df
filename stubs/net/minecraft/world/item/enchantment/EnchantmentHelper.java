// Stand-in for Minecraft's EnchantmentHelper: only the members familiarsmod calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
