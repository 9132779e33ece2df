// Stand-in for Forge's NetworkHooks: only the members familiarsmod calls.
package net.minecraftforge.network;

public class NetworkHooks {
}
