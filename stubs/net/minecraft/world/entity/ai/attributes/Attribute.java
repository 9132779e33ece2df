// Stand-in for Minecraft's Attribute: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric trait of living entities, with the value an entity starts with. */
public class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
