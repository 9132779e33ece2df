// Stand-in for Minecraft's FriendlyByteBuf: only the members familiarsmod calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
