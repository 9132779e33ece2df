// Stand-in for Minecraft's EntityDataSerializer: only the members familiarsmod calls.
package net.minecraft.network.syncher;

/** The kind of value a synched entity data slot holds. */
public interface EntityDataSerializer<T> {
}
