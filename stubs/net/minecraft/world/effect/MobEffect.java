// Stand-in for Minecraft's MobEffect: only the members familiarsmod calls.
package net.minecraft.world.effect;

/** A kind of mob effect (speed, glowing, ...). */
public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId, e.g. effect.minecraft.speed */
    public String m_19481_() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
