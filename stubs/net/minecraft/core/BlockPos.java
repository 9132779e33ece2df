// Stand-in for Minecraft's BlockPos: only the members familiarsmod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.phys.AABB;

/** An immutable block position (integer x, y, z). */
public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block containing the point (floors each coordinate). */
    public BlockPos(double x, double y, double z) {
        this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    /** offset */
    public BlockPos m_142082_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** above */
    public BlockPos m_7494_() {
        return m_142082_(0, 1, 0);
    }

    /** below */
    public BlockPos m_7495_() {
        return m_142082_(0, -1, 0);
    }

    /** immutable: this class is already immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** distSqr: squared distance between the two positions */
    public double m_123331_(BlockPos other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** betweenClosedStream over the blocks an AABB touches */
    public static Stream<BlockPos> m_121921_(AABB box) {
        return m_121990_(new BlockPos(box.f_82288_, box.f_82289_, box.f_82290_),
                new BlockPos(box.f_82291_, box.f_82292_, box.f_82293_));
    }

    /** betweenClosedStream: every position in the box spanned by the two corners */
    public static Stream<BlockPos> m_121990_(BlockPos a, BlockPos b) {
        return between(a, b).stream();
    }

    /** betweenClosed: every position in the box spanned by the two corners */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return between(a, b);
    }

    private static List<BlockPos> between(BlockPos a, BlockPos b) {
        List<BlockPos> all = new ArrayList<>();
        for (int px = Math.min(a.x, b.x); px <= Math.max(a.x, b.x); px++) {
            for (int py = Math.min(a.y, b.y); py <= Math.max(a.y, b.y); py++) {
                for (int pz = Math.min(a.z, b.z); pz <= Math.max(a.z, b.z); pz++) {
                    all.add(new BlockPos(px, py, pz));
                }
            }
        }
        return all;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
