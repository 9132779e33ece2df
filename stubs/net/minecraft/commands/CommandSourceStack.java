// Stand-in for Minecraft's CommandSourceStack: only the members familiarsmod calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
