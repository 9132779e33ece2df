// Stand-in for Minecraft's EntityDataSerializers: only the members familiarsmod calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
