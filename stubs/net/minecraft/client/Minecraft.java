// Stand-in for Minecraft's Minecraft: only the members familiarsmod calls.
package net.minecraft.client;

public class Minecraft {
}
