// Stand-in for Forge's IModInfo: only the members familiarsmod calls.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
