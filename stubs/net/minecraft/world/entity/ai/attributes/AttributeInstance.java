// Stand-in for Minecraft's AttributeInstance: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
