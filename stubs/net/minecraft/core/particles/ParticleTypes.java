// Stand-in for Minecraft's ParticleTypes: only the members familiarsmod calls.
package net.minecraft.core.particles;

/** Particle kinds the mod names: plain constants. */
public class ParticleTypes {
    public static final ParticleType f_123755_ = new ParticleType();
    /** a block-textured particle kind, used with BlockParticleOption */
    public static final ParticleType f_123794_ = new ParticleType();
    public static final ParticleType f_123796_ = new ParticleType();
    public static final ParticleType f_123813_ = new ParticleType();
}
