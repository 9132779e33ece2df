// Stand-in for Forge's ForgeRegistry: a two-way map between names and registered objects.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byName = new HashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(String name) {
        this.name = name;
    }

    /** Adds the object under the name; a name or an object can be registered once. */
    public void register(ResourceLocation id, V value) {
        if (byName.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalArgumentException("Registry " + name + ": " + id + " registered twice");
        }
        byName.put(id, value);
        byValue.put(value, id);
    }

    /** The object registered under the name, or null. */
    public V getValue(ResourceLocation id) {
        // A defaulted Forge registry gives its default instead.
        return byName.get(id);
    }

    /** The name the object is registered under, or null. */
    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byName.containsKey(id);
    }
}
