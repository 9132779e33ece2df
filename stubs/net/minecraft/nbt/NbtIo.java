// Stand-in for Minecraft's NbtIo: only the members familiarsmod calls.
package net.minecraft.nbt;

public class NbtIo {
}
