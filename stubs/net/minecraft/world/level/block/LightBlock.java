// Stand-in for Minecraft's LightBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Material;

/** An invisible block giving off light of its level (0..15). */
public class LightBlock extends Block {
    /** LEVEL */
    public static final IntegerProperty f_153657_ = new IntegerProperty("level", 0, 15);

    public LightBlock() {
        super(Material.REPLACEABLE, -1.0F, false, f_153657_);
    }
}
