// Stand-in for Minecraft's ResourceLocationArgument: only the members familiarsmod calls.
package net.minecraft.commands.arguments;

public class ResourceLocationArgument {
}
