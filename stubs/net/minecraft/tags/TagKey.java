// Stand-in for Minecraft's TagKey: only the members familiarsmod calls.
package net.minecraft.tags;

/** The name of a tag (a named group of items, blocks, ...). The mod only passes one on; none is made. */
public class TagKey<T> {
}
