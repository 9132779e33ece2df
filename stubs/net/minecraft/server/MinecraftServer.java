// Stand-in for Minecraft's MinecraftServer: only the members familiarsmod calls.
package net.minecraft.server;

public class MinecraftServer {
}
