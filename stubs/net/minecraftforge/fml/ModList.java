// Stand-in for Forge's ModList: only the members familiarsmod calls.
package net.minecraftforge.fml;

public class ModList {
}
