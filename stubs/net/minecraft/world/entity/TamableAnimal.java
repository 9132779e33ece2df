// Stand-in for Minecraft's TamableAnimal: only the members familiarsmod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An animal a player can tame: it then has an owner (by UUID). */
public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** getOwnerUUID, or null */
    public UUID m_142504_() {
        return ownerUUID;
    }

    /** setOwnerUUID */
    public void m_21816_(UUID owner) {
        this.ownerUUID = owner;
    }

    /** getOwner: the owning player if it is in this level, else null */
    public LivingEntity m_142480_() {
        return ownerUUID == null || f_19853_ == null ? null : f_19853_.m_46003_(ownerUUID);
    }

    /** tame: tamed, owned by the player */
    public void m_21828_(Player player) {
        m_7105_(true);
        m_21816_(player.m_142081_());
    }

    /** setTame */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    /** isTame */
    public boolean m_21824_() {
        return tame;
    }
}
