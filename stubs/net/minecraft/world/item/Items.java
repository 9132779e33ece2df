// Stand-in for Minecraft's Items: only the members familiarsmod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.registries.ForgeRegistries;

/** The items the mod names (air, a barrier, the flowers), registered by name in ForgeRegistries.ITEMS (what /give looks up). */
public class Items {
    /** air (what an empty stack holds) */
    public static final Item f_41852_ = item("air", new Item());
    /** barrier */
    public static final Item f_42127_ = item("barrier", new Item());
    // the flowers (ItemQuestHandler.ALL_FLOWERS), each the item of its flower block
    public static final Item f_41939_ = flower("dandelion");
    public static final Item f_41940_ = flower("poppy");
    public static final Item f_41941_ = flower("blue_orchid");
    public static final Item f_41942_ = flower("allium");
    public static final Item f_41943_ = flower("azure_bluet");
    public static final Item f_41944_ = flower("red_tulip");
    public static final Item f_41945_ = flower("orange_tulip");
    public static final Item f_41946_ = flower("white_tulip");
    public static final Item f_41947_ = flower("pink_tulip");
    public static final Item f_41948_ = flower("oxeye_daisy");
    public static final Item f_41949_ = flower("cornflower");
    public static final Item f_41950_ = flower("lily_of_the_valley");
    public static final Item f_41951_ = flower("wither_rose");
    public static final Item f_42206_ = flower("sunflower");
    public static final Item f_42207_ = flower("lilac");
    public static final Item f_42208_ = flower("rose_bush");
    public static final Item f_42209_ = flower("peony");

    private static Item item(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }

    private static Item flower(String name) {
        Block block = Blocks.register(name, new Block(Material.REPLACEABLE, 0.0F, false));
        return item(name, new BlockItem(block));
    }

    /** Runs this class's registrations (the server calls it when it starts, so the items can be found by name). */
    public static void bootstrap() {
    }
}
