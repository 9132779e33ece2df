// Stand-in for Minecraft's MobEffectInstance: only the members familiarsmod calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
