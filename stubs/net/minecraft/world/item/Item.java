// Stand-in for Minecraft's Item: only the members familiarsmod calls.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

/** A kind of item: how many fit in a stack and how much damage it takes before breaking (0: not damageable). */
public class Item {
    private final int maxStackSize;
    private final int maxDamage;

    public Item() {
        this(64, 0);
    }

    public Item(int maxStackSize, int maxDamage) {
        this.maxStackSize = maxDamage > 0 ? 1 : maxStackSize;
        this.maxDamage = maxDamage;
    }

    public int maxStackSize() {
        return maxStackSize;
    }

    public int maxDamage() {
        return maxDamage;
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(this));
    }
}
