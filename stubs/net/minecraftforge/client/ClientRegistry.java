// Stand-in for Forge's ClientRegistry: only the members familiarsmod calls.
package net.minecraftforge.client;

import net.minecraft.client.KeyMapping;

public class ClientRegistry {
    public static void registerKeyBinding(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
