// Stand-in for Minecraft's CropBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Material;

/** A crop growing through ages 0..7. */
public class CropBlock extends Block implements BonemealableBlock {
    private static final IntegerProperty AGE = new IntegerProperty("age", 0, 7);

    /**
     * Takes no block properties, unlike Minecraft's CropBlock constructor; material, hardness 0
     * and the age property are fixed here.
     */
    public CropBlock() {
        super(Material.REPLACEABLE, 0.0F, false, AGE);
    }

    /** getAgeProperty */
    public IntegerProperty m_7959_() {
        return AGE;
    }

    /** getMaxAge */
    public int m_7419_() {
        return 7;
    }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) {
        return state.m_61143_(m_7959_()) >= m_7419_();
    }

    @Override
    public boolean m_7370_(Level level, BlockPos pos, BlockState state, boolean clientSide) {
        return !m_52307_(state);
    }

    @Override
    public void m_7719_(ServerLevel level, Random random, BlockPos pos, BlockState state) {
        int age = Math.min(m_7419_(), state.m_61143_(m_7959_()) + 2 + random.nextInt(4));
        level.m_7731_(pos, state.m_61124_(m_7959_(), age), 2);
    }
}
