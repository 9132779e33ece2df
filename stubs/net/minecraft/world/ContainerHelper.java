// Stand-in for Minecraft's ContainerHelper: only the members familiarsmod calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Reads container contents saved as an "Items" list of stacks with a "Slot" number. */
public class ContainerHelper {
    /** loadAllItems */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        for (Tag entry : tag.m_128437_("Items", 10)) {
            CompoundTag slotTag = (CompoundTag) entry;
            int slot = slotTag.m_128451_("Slot") & 255;
            if (slot < items.size()) {
                items.set(slot, ItemStack.of(slotTag));
            }
        }
    }
}
