// Stand-in for Minecraft's Registry: only the members familiarsmod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Values by name; the built-in values are filled in the first time the registry is read. */
public class Registry<T> {
    /** the mob effects (filled from MobEffects) */
    public static final Registry<MobEffect> f_122823_ = new Registry<>(MobEffects::bootstrap);
    /** the blocks (filled from Blocks) */
    public static final Registry<Block> f_122824_ = new Registry<>(Blocks::bootstrap);

    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final Runnable bootstrap;
    private boolean bootstrapped;

    private Registry(Runnable bootstrap) {
        this.bootstrap = bootstrap;
    }

    private void ensureFilled() {
        if (!bootstrapped) {
            bootstrapped = true;
            bootstrap.run();
        }
    }

    /** Adds a value under its name (the stand-in's own registration call). */
    public <V extends T> V register(ResourceLocation name, V value) {
        values.put(name, value);
        return value;
    }

    /** get: the value registered under the name, or null */
    public T m_7745_(ResourceLocation name) {
        ensureFilled();
        return values.get(name);
    }

    /** getKey: the name the value is registered under, or null */
    public ResourceLocation m_7981_(T value) {
        ensureFilled();
        return values.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** stream: every registered value, in registration order */
    public Stream<T> m_123024_() {
        ensureFilled();
        return values.values().stream();
    }
}
