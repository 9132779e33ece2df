// Stand-in for Forge's ForgeRegistries: only the members familiarsmod calls.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
