// Stand-in for Minecraft's TextColor: only the members familiarsmod calls.
package net.minecraft.network.chat;

public class TextColor {
}
