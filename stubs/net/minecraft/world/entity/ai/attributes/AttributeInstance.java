// Stand-in for Minecraft's AttributeInstance: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** One entity's value of an attribute: a base value plus its modifiers. */
public class AttributeInstance {
    private final double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    /** addTransientModifier; a modifier with the same UUID may not be added twice */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** removeModifier(uuid) */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    /** removeModifier(modifier) */
    public void m_22130_(AttributeModifier modifier) {
        modifiers.remove(modifier.id());
    }

    /** getModifiers (a copy) */
    public Set<AttributeModifier> m_22122_() {
        return new LinkedHashSet<>(modifiers.values());
    }

    /** getValue: base plus every modifier's amount */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            value += modifier.amount();
        }
        return value;
    }
}
