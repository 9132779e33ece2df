// Stand-in for Minecraft's Mob: only the members familiarsmod calls.
package net.minecraft.world.entity;

public class Mob extends LivingEntity {
}
