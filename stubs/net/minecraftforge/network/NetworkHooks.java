// Stand-in for Forge's NetworkHooks: only the members familiarsmod calls.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** The packet that tells clients an entity appeared; client and server share one level here, so it is never sent. */
    public record SpawnEntityPacket(Entity entity) implements Packet<Object> {
    }

    public static Packet<?> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntityPacket(entity);
    }
}
