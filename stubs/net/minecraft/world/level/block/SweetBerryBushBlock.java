// Stand-in for Minecraft's SweetBerryBushBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Material;

/** A berry bush growing through ages 0..3. */
public class SweetBerryBushBlock extends Block implements BonemealableBlock {
    /** AGE */
    public static final IntegerProperty f_57244_ = new IntegerProperty("age", 0, 3);

    /**
     * Takes no block properties, unlike Minecraft's SweetBerryBushBlock constructor; material and
     * hardness are fixed here.
     */
    public SweetBerryBushBlock() {
        super(Material.REPLACEABLE, 0.0F, false, f_57244_);
    }

    @Override
    public boolean m_7370_(Level level, BlockPos pos, BlockState state, boolean clientSide) {
        return state.m_61143_(f_57244_) < 3;
    }

    @Override
    public void m_7719_(ServerLevel level, Random random, BlockPos pos, BlockState state) {
        level.m_7731_(pos, state.m_61124_(f_57244_, Math.min(3, state.m_61143_(f_57244_) + 1)), 2);
    }
}
