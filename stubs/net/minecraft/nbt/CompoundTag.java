// Stand-in for Minecraft's CompoundTag: only the members familiarsmod calls.
package net.minecraft.nbt;

public class CompoundTag {
}
