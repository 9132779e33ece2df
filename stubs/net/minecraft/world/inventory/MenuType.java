// Stand-in for Minecraft's MenuType: only the members familiarsmod calls.
package net.minecraft.world.inventory;

/** A kind of container menu (the mod registers none). */
public class MenuType<T> {
}
