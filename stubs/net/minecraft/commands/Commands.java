// Stand-in for Minecraft's Commands: only the members familiarsmod calls.
package net.minecraft.commands;

public class Commands {
}
