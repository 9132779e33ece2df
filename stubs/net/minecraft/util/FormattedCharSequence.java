// Stand-in for Minecraft's FormattedCharSequence: only the members familiarsmod calls.
package net.minecraft.util;

public interface FormattedCharSequence {
}
