// Stand-in for Forge's NetworkDirection: only the members familiarsmod calls.
package net.minecraftforge.network;

public enum NetworkDirection {
}
