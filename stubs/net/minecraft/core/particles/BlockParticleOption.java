// Stand-in for Minecraft's BlockParticleOption: only the members familiarsmod calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
