// Stand-in for Minecraft's TagKey: only the members familiarsmod calls.
package net.minecraft.tags;

public class TagKey {
}
