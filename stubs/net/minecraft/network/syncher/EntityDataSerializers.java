// Stand-in for Minecraft's EntityDataSerializers: only the members familiarsmod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

/** The value kinds the mod's synched entity data uses. */
public class EntityDataSerializers {
    /** int */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };
    /** boolean */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
    /** optional UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() { };
}
