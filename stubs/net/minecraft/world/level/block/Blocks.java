// Stand-in for Minecraft's Blocks: only the members familiarsmod calls.
package net.minecraft.world.level.block;

public class Blocks {
}
