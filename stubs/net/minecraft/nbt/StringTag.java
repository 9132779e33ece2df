// Stand-in for Minecraft's StringTag: only the members familiarsmod calls.
package net.minecraft.nbt;

public class StringTag {
}
