// Stand-in for Minecraft's EntityDataAccessor: only the members familiarsmod calls.
package net.minecraft.network.syncher;

/** The key of one synched entity data slot (identity is the key). */
public class EntityDataAccessor<T> {
    /**
     * Has no id or serializer, unlike the game's; equal only to itself.
     */
    EntityDataAccessor() {
    }
}
