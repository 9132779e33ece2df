// Stand-in for Minecraft's MobEffect: only the members familiarsmod calls.
package net.minecraft.world.effect;

public class MobEffect {
}
