// Stand-in for Minecraft's ClipContext: only the members familiarsmod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray to cast through the level: from, to, which blocks stop it and whether liquids do. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 from() {
        return from;
    }

    public Vec3 to() {
        return to;
    }

    public Fluid fluid() {
        return fluid;
    }

    public enum Block {
        /** blocks with a collision box (full solid blocks in the stand-in) stop the ray */
        COLLIDER
    }

    public enum Fluid {
        NONE,
        ANY
    }
}
