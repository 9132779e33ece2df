// Stand-in for Minecraft's ParticleType: only the members familiarsmod calls.
package net.minecraft.core.particles;

/** A kind of particle; a plain constant (particles are not drawn). */
public class ParticleType implements ParticleOptions {
}
