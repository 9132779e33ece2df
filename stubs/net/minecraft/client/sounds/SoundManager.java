// Stand-in for Minecraft's SoundManager: only the members familiarsmod calls. Sounds are not played.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    // play
    public void m_120367_(SimpleSoundInstance sound) {
    }
}
