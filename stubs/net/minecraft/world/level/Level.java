// Stand-in for Minecraft's Level: only the members familiarsmod calls.
package net.minecraft.world.level;

public class Level {
}
