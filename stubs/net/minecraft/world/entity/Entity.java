// Stand-in for Minecraft's Entity: only the members familiarsmod calls.
package net.minecraft.world.entity;

public class Entity {
}
