// Stand-in for Minecraft's TickTask: only the members familiarsmod calls.
package net.minecraft.server;

public class TickTask {
}
