// Stand-in for Forge's NetworkEvent: only the members familiarsmod calls.
package net.minecraftforge.network;

public class NetworkEvent {
}
