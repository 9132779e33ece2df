// Stand-in for Minecraft's Direction: only the members familiarsmod calls.
package net.minecraft.core;

public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST
}
