// Stand-in for Minecraft's Registry: only the members familiarsmod calls.
package net.minecraft.core;

public class Registry {
}
