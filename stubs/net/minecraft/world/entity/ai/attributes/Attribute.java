// Stand-in for Minecraft's Attribute: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
