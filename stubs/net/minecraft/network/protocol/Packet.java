// Stand-in for Minecraft's Packet: only the members familiarsmod calls.
package net.minecraft.network.protocol;

/** A message of the game's own protocol, handled by a listener of type T. */
public interface Packet<T> {
}
