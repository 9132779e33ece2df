// Stand-in for Minecraft's LightBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

public class LightBlock extends Block {
}
