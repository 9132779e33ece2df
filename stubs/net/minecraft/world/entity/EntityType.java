// Stand-in for Minecraft's EntityType: only the members familiarsmod calls.
package net.minecraft.world.entity;

public class EntityType {
}
