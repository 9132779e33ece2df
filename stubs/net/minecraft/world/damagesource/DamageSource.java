// Stand-in for Minecraft's DamageSource: only the members familiarsmod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What caused some damage: a kind (e.g. "generic", "outOfWorld") and the entity responsible, if any. */
public class DamageSource {
    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId) {
        this(msgId, null);
    }

    public DamageSource(String msgId, Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }

    /** getEntity: the entity responsible, or null */
    public Entity m_7639_() {
        return entity;
    }

    @Override
    public String toString() {
        return msgId;
    }
}
