// Stand-in for Minecraft's AttributeModifier: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
}
