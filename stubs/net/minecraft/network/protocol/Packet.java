// Stand-in for Minecraft's Packet: only the members familiarsmod calls.
package net.minecraft.network.protocol;

public interface Packet {
}
