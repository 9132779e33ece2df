// Stand-in for Minecraft's EnchantmentHelper: only the members familiarsmod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Reads and writes a stack's enchantments: the "Enchantments" list of {id, lvl} in its tag. */
public class EnchantmentHelper {
    /** getEnchantments: enchantment to level, a new mutable map */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return result;
        }
        for (Tag entry : tag.m_128437_("Enchantments", 10)) {
            CompoundTag e = (CompoundTag) entry;
            Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(e.m_128461_("id")));
            if (enchantment != null) {
                result.put(enchantment, e.m_128451_("lvl"));
            }
        }
        return result;
    }

    /** setEnchantments: replaces the stack's enchantment list (levels of 0 or less are left out) */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey() != null && entry.getValue() > 0) {
                CompoundTag e = new CompoundTag();
                e.m_128359_("id", String.valueOf(m_182432_(entry.getKey())));
                e.m_128405_("lvl", entry.getValue());
                list.add(e);
            }
        }
        if (list.isEmpty()) {
            stack.m_41784_().m_128473_("Enchantments");
        } else {
            stack.m_41784_().m_128365_("Enchantments", list);
        }
    }

    /** getEnchantmentId */
    public static ResourceLocation m_182432_(Enchantment enchantment) {
        return ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
    }
}
