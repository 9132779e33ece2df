// Stand-in for Minecraft's BonemealableBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

public interface BonemealableBlock {
}
