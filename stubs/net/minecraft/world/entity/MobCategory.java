// Stand-in for Minecraft's MobCategory: only the members the example pack calls.
package net.minecraft.world.entity;

/** The kind of creature an entity type is counted as. */
public enum MobCategory {
    CREATURE
}
