// Stand-in for Minecraft's SoundManager: only the members familiarsmod calls.
package net.minecraft.client.sounds;

public class SoundManager {
}
