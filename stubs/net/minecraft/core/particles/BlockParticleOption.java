// Stand-in for Minecraft's BlockParticleOption: only the members familiarsmod calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block's texture; particles are not drawn. */
public class BlockParticleOption implements ParticleOptions {
    public BlockParticleOption(ParticleType type, BlockState state) {
    }
}
