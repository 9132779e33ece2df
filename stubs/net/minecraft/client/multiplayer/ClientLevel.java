// Stand-in for Minecraft's ClientLevel: the client's side of the world (isClientSide), with no server of its own.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    /** getServer: none on the client side */
    @Override
    public MinecraftServer m_142572_() {
        return null;
    }
}
