// Stand-in for Minecraft's SoundEvents: only the members familiarsmod calls.
package net.minecraft.sounds;

public class SoundEvents {
}
