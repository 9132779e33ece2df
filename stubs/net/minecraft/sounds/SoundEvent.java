// Stand-in for Minecraft's SoundEvent: only the members familiarsmod calls.
package net.minecraft.sounds;

public class SoundEvent {
}
