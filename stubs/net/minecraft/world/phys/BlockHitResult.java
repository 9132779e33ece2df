// Stand-in for Minecraft's BlockHitResult: only the members familiarsmod calls.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
