// Stand-in for Minecraft's CropBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

public class CropBlock extends Block implements BonemealableBlock {
}
