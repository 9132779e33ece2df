// Stand-in for Minecraft's Biome: only the members familiarsmod calls.
package net.minecraft.world.level.biome;

public class Biome {
}
