// Stand-in for Minecraft's EntityDataAccessor: only the members familiarsmod calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor {
}
