// Stand-in for Minecraft's SoundSource: only the members familiarsmod calls.
package net.minecraft.sounds;

/** Sound categories the mod names. */
public enum SoundSource {
    AMBIENT,
    NEUTRAL,
    PLAYERS
}
