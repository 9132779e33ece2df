// Stand-in for Minecraft's AgeableMob: only the members familiarsmod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A mob that can have young. */
public abstract class AgeableMob extends Mob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** getBreedOffspring: the young of this mob and the other parent, or null */
    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent);
}
