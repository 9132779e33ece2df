// Stand-in for Minecraft's ServerLevel: only the members familiarsmod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A level run by the server. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer m_142572_() {
        return server;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return entitiesView();
    }

    /** getEntities(type, filter): the entities of exactly that type that pass the filter */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> m_143280_(EntityType<T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entitiesView()) {
            if (entity.m_6095_() == type && filter.test((T) entity)) {
                found.add((T) entity);
            }
        }
        return found;
    }

    /** sendParticles: particles are not drawn by the stand-in, so they go to no one */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        // Sends nothing and always returns 0; the real level sends to each nearby player and
        // returns how many got it.
        return 0;
    }

    /** One tick of every entity in the level except the players (the server ticks those itself). */
    public void tickEntities() {
        for (Entity entity : entitiesView()) {
            if (!(entity instanceof Player) && !entity.isRemoved()) {
                entity.m_8119_();
            }
        }
    }
}
