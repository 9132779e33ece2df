// Stand-in for Minecraft's AttributeModifier: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to an attribute's value, known by its UUID. */
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public UUID id() {
        return id;
    }

    /** getName */
    public String m_22214_() {
        return name;
    }

    public double amount() {
        return amount;
    }

    public enum Operation {
        /** the amount is added to the base value */
        ADDITION
    }
}
