// Stand-in for Minecraft's BlockState: only the members familiarsmod calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
