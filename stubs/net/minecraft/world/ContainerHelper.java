// Stand-in for Minecraft's ContainerHelper: only the members familiarsmod calls.
package net.minecraft.world;

public class ContainerHelper {
}
