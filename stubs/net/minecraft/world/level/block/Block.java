// Stand-in for Minecraft's Block: only the members familiarsmod calls.
package net.minecraft.world.level.block;

public class Block {
}
