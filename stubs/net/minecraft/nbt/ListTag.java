// Stand-in for Minecraft's ListTag: only the members familiarsmod calls.
package net.minecraft.nbt;

public class ListTag {
}
