// Stand-in for Minecraft's AgeableMob: only the members familiarsmod calls.
package net.minecraft.world.entity;

public class AgeableMob extends Mob {
}
