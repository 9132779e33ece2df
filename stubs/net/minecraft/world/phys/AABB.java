// Stand-in for Minecraft's AABB: only the members familiarsmod calls.
package net.minecraft.world.phys;

public class AABB {
}
