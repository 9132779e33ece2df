// Stand-in for Minecraft's ChatFormatting: only the members familiarsmod calls.
package net.minecraft;

public enum ChatFormatting {
}
