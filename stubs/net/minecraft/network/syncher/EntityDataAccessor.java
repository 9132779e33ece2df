// Stand-in for Minecraft's EntityDataAccessor: only the members familiarsmod calls.
package net.minecraft.network.syncher;

/** The key of one synched entity data slot (identity is the key). */
public class EntityDataAccessor<T> {
    private final int id;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
