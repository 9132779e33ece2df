// Stand-in for Minecraft's ShulkerBoxBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Material;

/** A box block whose item keeps its contents in the "BlockEntityTag" tag. */
public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock() {
        super(Material.SOLID, 2.0F, true);
    }
}
