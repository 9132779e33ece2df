// Stand-in for Minecraft's Container: only the members familiarsmod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A set of item slots. */
public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);
}
