// Stand-in for Forge's ForgeRegistries: only the members familiarsmod calls.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * These registries start empty here, whereas Forge's also hold every vanilla object.
 */
public class ForgeRegistries {
    public static final ForgeRegistry<EntityType<?>> ENTITIES = new ForgeRegistry<>("entity_types");
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>("items");
    public static final ForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>("enchantments");
    public static final ForgeRegistry<MenuType<?>> CONTAINERS = new ForgeRegistry<>("menu_types");
}
