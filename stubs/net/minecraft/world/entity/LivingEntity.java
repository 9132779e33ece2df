// Stand-in for Minecraft's LivingEntity: only the members familiarsmod calls.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
