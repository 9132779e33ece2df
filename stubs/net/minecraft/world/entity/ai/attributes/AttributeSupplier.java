// Stand-in for Minecraft's AttributeSupplier: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
