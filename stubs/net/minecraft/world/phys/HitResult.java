// Stand-in for Minecraft's HitResult: only the members familiarsmod calls.
package net.minecraft.world.phys;

/** Where a ray cast ended. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** getType */
    public abstract Type m_6662_();

    /** getLocation */
    public Vec3 m_82450_() {
        return location;
    }

    public enum Type {
        MISS,
        BLOCK
    }
}
