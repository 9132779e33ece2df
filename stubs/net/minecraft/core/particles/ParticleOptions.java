// Stand-in for Minecraft's ParticleOptions: only the members familiarsmod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
