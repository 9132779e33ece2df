// Stand-in for Minecraft's BlockState: only the members familiarsmod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Material;

/** A block together with the values of its properties; immutable. */
public class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is(block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** isAir */
    public boolean m_60795_() {
        return block.material() == Material.AIR;
    }

    /** getMaterial */
    public Material m_60767_() {
        return block.material();
    }

    /** getDestroySpeed: the block's hardness (negative: unbreakable) */
    public float m_60800_(Level level, BlockPos pos) {
        return block.destroyTime();
    }

    /** isFaceSturdy: a full solid block supports things on every face */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) {
        return block.solid();
    }

    /** isRedstoneConductor: full solid blocks conduct */
    public boolean m_60804_(Level level, BlockPos pos) {
        return block.solid();
    }

    /** getValue */
    public int m_61143_(IntegerProperty property) {
        Integer value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return value;
    }

    /** setValue: the state with the property changed */
    public BlockState m_61124_(IntegerProperty property, int value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.allows(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        if (values.get(property) == value) {
            return this;
        }
        Map<IntegerProperty, Integer> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : block + "" + values;
    }
}
