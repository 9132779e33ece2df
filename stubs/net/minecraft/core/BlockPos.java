// Stand-in for Minecraft's BlockPos: only the members familiarsmod calls.
package net.minecraft.core;

public class BlockPos {
}
