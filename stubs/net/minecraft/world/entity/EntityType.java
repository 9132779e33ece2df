// Stand-in for Minecraft's EntityType: only the members familiarsmod calls.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: makes new entities of the kind, and knows their size and registry name. */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    /** A type whose entities are 0.6 wide and 1.8 high. */
    public EntityType(EntityFactory<T> factory) {
        this(factory, 0.6F, 1.8F);
    }

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** create: a new entity of this kind in the level (not yet added to it) */
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /** Forge: the name the type is registered under in ForgeRegistries.ENTITIES, or null */
    public ResourceLocation getRegistryName() {
        return ForgeRegistries.ENTITIES.getKey(this);
    }

    @Override
    public String toString() {
        return "EntityType{" + getRegistryName() + "}";
    }

    /** Makes an entity of the type in a level (usually the entity class's constructor). */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
