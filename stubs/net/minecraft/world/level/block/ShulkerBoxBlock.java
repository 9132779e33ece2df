// Stand-in for Minecraft's ShulkerBoxBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
}
