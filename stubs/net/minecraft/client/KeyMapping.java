// Stand-in for Minecraft's KeyMapping: only the members familiarsmod calls.
package net.minecraft.client;

public class KeyMapping {
}
