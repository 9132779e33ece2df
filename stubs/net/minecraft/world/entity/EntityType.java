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

    /** Builds a type from its factory and size, as a pack registers its entity types. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width;
        private float height;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** of: a builder for a type whose entities the factory makes; the stand-in has no spawning, so the category is not kept */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        /** sized: the entities' width and height */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** build: the type; its name comes from the registry it is registered in */
        public EntityType<T> m_20712_(String id) {
            // The id is not used here; Minecraft's build uses it to look up a data fixer type.
            return new EntityType<>(factory, width, height);
        }
    }

    /** Makes an entity of the type in a level (usually the entity class's constructor). */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
