// Stand-in for Minecraft's SoundEvents: only the members familiarsmod calls.
package net.minecraft.sounds;

/** Sounds the mod names: plain constants. */
public class SoundEvents {
    public static final SoundEvent f_11910_ = new SoundEvent();
    public static final SoundEvent f_11913_ = new SoundEvent();
    public static final SoundEvent f_11915_ = new SoundEvent();
    public static final SoundEvent f_12019_ = new SoundEvent();
    public static final SoundEvent f_12490_ = new SoundEvent();
    public static final SoundEvent f_12554_ = new SoundEvent();
}
