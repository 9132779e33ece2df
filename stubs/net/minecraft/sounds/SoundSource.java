// Stand-in for Minecraft's SoundSource: only the members familiarsmod calls.
package net.minecraft.sounds;

public enum SoundSource {
}
