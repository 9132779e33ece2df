// Stand-in for Forge's NetworkRegistry: only the members familiarsmod calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** A channel; client and server in one program share the version, so both predicates must accept it. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String ours = version.get();
        if (!clientAcceptedVersions.test(ours) || !serverAcceptedVersions.test(ours)) {
            throw new IllegalStateException("Channel " + name + " does not accept its own version " + ours);
        }
        return new SimpleChannel(name);
    }
}
