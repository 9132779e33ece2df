// Stand-in for Minecraft's MobEffects: only the members familiarsmod calls.
package net.minecraft.world.effect;

public class MobEffects {
}
