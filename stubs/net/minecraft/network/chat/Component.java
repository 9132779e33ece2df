// Stand-in for Minecraft's Component: only the members familiarsmod calls.
package net.minecraft.network.chat;

public interface Component {
}
