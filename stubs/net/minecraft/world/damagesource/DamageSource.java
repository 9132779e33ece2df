// Stand-in for Minecraft's DamageSource: only the members familiarsmod calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
