// Stand-in for Forge's LivingDeathEvent: only the members familiarsmod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a living entity dies. */
public class LivingDeathEvent extends Event {
    /**
     * Not cancelable here, unlike Forge's LivingDeathEvent.
     */
    private final LivingEntity entity;
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public LivingEntity getEntityLiving() {
        return entity;
    }

    /** what killed it */
    public DamageSource getSource() {
        return source;
    }
}
