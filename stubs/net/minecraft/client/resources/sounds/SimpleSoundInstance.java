// Stand-in for Minecraft's SimpleSoundInstance: only the members familiarsmod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    // forUI: a sound played in the interface (not placed in the world).
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance();
    }
}
