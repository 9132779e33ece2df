// Stand-in for Forge's MinecraftForge: only the members familiarsmod calls.
package net.minecraftforge.common;

public class MinecraftForge {
}
