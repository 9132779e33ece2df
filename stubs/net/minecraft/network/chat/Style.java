// Stand-in for Minecraft's Style: only the members familiarsmod calls.
package net.minecraft.network.chat;

public class Style {
}
