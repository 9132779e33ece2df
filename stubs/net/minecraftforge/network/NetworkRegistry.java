// Stand-in for Forge's NetworkRegistry: only the members familiarsmod calls.
package net.minecraftforge.network;

public class NetworkRegistry {
}
