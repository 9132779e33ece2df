// Stand-in for Minecraft's SoundEvent: only the members familiarsmod calls.
package net.minecraft.sounds;

/** A sound; sounds are not played by the stand-in. */
public class SoundEvent {
}
