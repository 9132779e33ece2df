// Stand-in for Forge's SimpleChannel: only the members familiarsmod calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
