// Stand-in for Minecraft's IntegerProperty: only the members familiarsmod calls.
package net.minecraft.world.level.block.state.properties;

/** A block state property holding an int in [min, max]. */
public class IntegerProperty {
    private final String name;
    private final int min;
    private final int max;

    public IntegerProperty(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public int min() {
        return min;
    }

    public boolean allows(int value) {
        return value >= min && value <= max;
    }

    @Override
    public String toString() {
        return name;
    }
}
