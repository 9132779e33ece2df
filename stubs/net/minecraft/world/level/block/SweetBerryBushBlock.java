// Stand-in for Minecraft's SweetBerryBushBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends Block implements BonemealableBlock {
}
