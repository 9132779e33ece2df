// Stand-in for Minecraft's EntityRenderer: only the members familiarsmod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
}
