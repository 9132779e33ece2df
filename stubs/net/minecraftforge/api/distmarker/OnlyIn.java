// Stand-in for Forge's OnlyIn: only the members familiarsmod calls.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
}
