// Stand-in for Forge's Dist: only the members familiarsmod calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
}
