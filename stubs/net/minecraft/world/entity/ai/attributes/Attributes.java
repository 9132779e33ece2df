// Stand-in for Minecraft's Attributes: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
