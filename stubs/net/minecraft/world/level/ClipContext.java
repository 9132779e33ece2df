// Stand-in for Minecraft's ClipContext: only the members familiarsmod calls.
package net.minecraft.world.level;

public class ClipContext {
}
