// Stand-in for Minecraft's LevelResource: only the members familiarsmod calls.
package net.minecraft.world.level.storage;

public class LevelResource {
}
