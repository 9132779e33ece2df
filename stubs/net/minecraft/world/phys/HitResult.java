// Stand-in for Minecraft's HitResult: only the members familiarsmod calls.
package net.minecraft.world.phys;

public class HitResult {
}
