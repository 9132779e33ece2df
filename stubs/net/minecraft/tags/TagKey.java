// Stand-in for Minecraft's TagKey: only the members familiarsmod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** The name of a tag (a named group of items, blocks, ...). No tag data is loaded by the stand-in. */
public class TagKey<T> {
    private final ResourceLocation location;

    public TagKey(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
