// Stand-in for Minecraft's Blocks: only the members familiarsmod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Material;

/** The blocks the mod names, plus the ground the stand-in's flat world is made of. */
public class Blocks {
    /** air */
    public static final Block f_50016_ = register("air", new Block(Material.AIR, 0.0F, false));
    /** the ground of the flat world */
    public static final Block STONE = register("stone", new Block(Material.SOLID, 1.5F, true));
    /** water */
    public static final Block f_49990_ = register("water", new Block(Material.LIQUID, 100.0F, false));
    /** snow (a thin layer) */
    public static final Block f_50125_ = register("snow", new Block(Material.REPLACEABLE, 0.1F, false));
    /** ice */
    public static final Block f_50126_ = register("ice", new Block(Material.SOLID, 0.5F, true));
    /** snow block */
    public static final Block f_50127_ = register("snow_block", new Block(Material.SOLID, 0.2F, true));
    /** fire */
    public static final Block f_50083_ = register("fire", new Block(Material.REPLACEABLE, 0.0F, false));
    /** sweet berry bush */
    public static final Block f_50685_ = register("sweet_berry_bush", new SweetBerryBushBlock());
    /** light (an invisible light source) */
    public static final Block f_152480_ = register("light", new LightBlock());

    /** Names the block `minecraft:NAME` and adds it to the block registry. */
    public static Block register(String name, Block block) {
        block.name = "minecraft:" + name;
        return Registry.f_122824_.register(new ResourceLocation("minecraft", name), block);
    }

    /** Runs the block registrations, and the items' (which add the flower blocks); called when the block registry is first read. */
    public static void bootstrap() {
        Items.bootstrap();
    }
}
