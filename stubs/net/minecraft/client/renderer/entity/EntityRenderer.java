// Stand-in for Minecraft's EntityRenderer: only the members familiarsmod calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer {
}
