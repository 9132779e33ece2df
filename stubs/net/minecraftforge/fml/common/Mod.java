// Stand-in for Forge's Mod: only the members familiarsmod calls.
package net.minecraftforge.fml.common;

public @interface Mod {
}
