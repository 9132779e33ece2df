// Stand-in for Minecraft's ParticleTypes: only the members familiarsmod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
