// Stand-in for Minecraft's Block: only the members familiarsmod calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Material;

/** A kind of block: its material, hardness, whether it is a full solid block, and its properties. */
public class Block {
    private final Material material;
    private final float destroyTime;
    private final boolean solid;
    private final BlockState defaultState;
    String name = "unnamed";
    private Item item;

    public Block(Material material, float destroyTime, boolean solid, IntegerProperty... properties) {
        this.material = material;
        this.destroyTime = destroyTime;
        this.solid = solid;
        Map<IntegerProperty, Integer> values = new LinkedHashMap<>();
        for (IntegerProperty property : properties) {
            values.put(property, property.min());
        }
        this.defaultState = new BlockState(this, values);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** asItem: the block's item, or air if it has none */
    public Item m_5456_() {
        return item != null ? item : Items.f_41852_;
    }

    /** Set by the BlockItem that places this block. */
    public void setItem(Item item) {
        this.item = item;
    }

    public Material material() {
        return material;
    }

    public float destroyTime() {
        return destroyTime;
    }

    public boolean solid() {
        return solid;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}
