// Stand-in for Minecraft's BonemealableBlock: only the members familiarsmod calls.
package net.minecraft.world.level.block;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block that bone meal can grow. */
public interface BonemealableBlock {
    /** isValidBonemealTarget */
    boolean m_7370_(Level level, BlockPos pos, BlockState state, boolean clientSide);

    /** performBonemeal */
    void m_7719_(ServerLevel level, Random random, BlockPos pos, BlockState state);
}
