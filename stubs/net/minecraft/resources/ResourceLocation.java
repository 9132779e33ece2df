// Stand-in for Minecraft's ResourceLocation: only the members familiarsmod calls.
package net.minecraft.resources;

public class ResourceLocation {
}
