// Stand-in for Minecraft's ParticleOptions: only the members familiarsmod calls.
package net.minecraft.core.particles;

/** What a particle looks like; particles are not drawn by the stand-in. */
public interface ParticleOptions {
}
