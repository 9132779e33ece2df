// Stand-in for Minecraft's BlockHitResult: only the members familiarsmod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray cast that hit a block, or missed. */
public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) {
        super(location);
        this.blockPos = blockPos;
        this.miss = miss;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return blockPos;
    }
}
