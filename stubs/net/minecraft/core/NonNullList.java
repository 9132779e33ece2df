// Stand-in for Minecraft's NonNullList: only the members familiarsmod calls.
package net.minecraft.core;

public class NonNullList {
}
