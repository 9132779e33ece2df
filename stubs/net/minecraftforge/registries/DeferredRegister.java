// Stand-in for Forge's DeferredRegister: a mod's list of objects to add to a registry once mods are built.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private static final List<DeferredRegister<?>> WAITING = new ArrayList<>();

    private final ForgeRegistry<T> registry;
    private final String modId;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;

    private DeferredRegister(ForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(ForgeRegistry<T> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = new ResourceLocation(modId, name);
        if (entries.putIfAbsent(id, supplier) != null) {
            throw new IllegalArgumentException("Duplicate registration " + id);
        }
        return RegistryObject.create(id, registry);
    }

    /** Attaches to the mod's bus: the entries are added when the loader fills the registries. */
    public void register(IEventBus modEventBus) {
        if (attached) {
            throw new IllegalStateException("DeferredRegister for " + modId + " attached twice");
        }
        attached = true;
        WAITING.add(this);
    }

    /** Called by the loader after every mod is built: adds every attached register's entries. */
    public static void fillRegistries() {
        for (DeferredRegister<?> register : WAITING) {
            register.fill();
        }
        WAITING.clear();
    }

    private void fill() {
        entries.forEach((id, supplier) -> registry.register(id, supplier.get()));
    }
}
