// Stand-in for Minecraft's LivingEntity: only the members familiarsmod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/** An entity with health, attributes and mob effects; it dies when its health runs out. */
public abstract class LivingEntity extends Entity {
    public static final float MAX_HEALTH = 20.0F;

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health = MAX_HEALTH;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    // ---- health ----

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return MAX_HEALTH;
    }

    /** heal */
    public void m_5634_(float amount) {
        if (m_6084_()) {
            health = Math.min(m_21233_(), health + amount);
        }
    }

    /** hurt: takes the damage (not when invulnerable or dead); dies at 0 health */
    public boolean m_6469_(DamageSource source, float amount) {
        if (isInvulnerable() || !m_6084_()) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) {
            die(source);
        }
        return true;
    }

    /** Dies once: posts LivingDeathEvent; a non-player is then removed from its level (a player waits for respawn). */
    public void die(DamageSource source) {
        if (dead) {
            return;
        }
        dead = true;
        health = 0.0F;
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (!(this instanceof net.minecraft.world.entity.player.Player)) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** Back to life at full health with no effects (a player's respawn). */
    public void revive() {
        dead = false;
        health = m_21233_();
        activeEffects.clear();
    }

    @Override
    public boolean m_6084_() {
        return !isRemoved() && !dead && health > 0.0F;
    }

    // ---- attributes ----

    /** getAttribute: this entity's value of the attribute (starting at the attribute's default) */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.defaultValue()));
    }

    /** knockback: pushed away from the direction (x, z), less so with knockback resistance */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - Math.max(0.0, Math.min(1.0, m_21051_(Attributes.f_22278_).m_22135_()));
        Vec3 away = new Vec3(-x, 0, -z).m_82541_().m_82490_(strength);
        if (strength > 0 && away.m_82556_() > 0) {
            m_20256_(m_20184_().m_82549_(away));
        }
    }

    // ---- mob effects ----

    /** addEffect: adds it, or replaces the same effect when the new one is stronger or lasts longer */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null || effect.m_19564_() > old.m_19564_()
                || (effect.m_19564_() == old.m_19564_() && effect.duration() > old.duration())) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return false;
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** getEffect, or null */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    /** The effects on this entity now. */
    public Collection<MobEffectInstance> activeEffects() {
        return new ArrayList<>(activeEffects.values());
    }

    /** broadcastBreakEvent: the break animation and sound are not shown by the stand-in */
    public void m_21166_(EquipmentSlot slot) {
    }

    // ---- looking and moving ----

    /** hasLineOfSight: no solid block between this entity's eyes and the other's */
    public boolean m_142582_(Entity other) {
        if (other.f_19853_ != f_19853_ || f_19853_ == null) {
            return false;
        }
        return f_19853_.m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /** randomTeleport: moves to the point, dropped onto the first solid block below it; false (and no move) if there is none */
    public boolean m_20984_(double x, double y, double z, boolean showParticles) {
        if (f_19853_ == null) {
            return false;
        }
        for (BlockPos pos = new BlockPos(x, y, z); pos.m_123342_() > Level.MIN_BUILD_HEIGHT; pos = pos.m_7495_()) {
            if (f_19853_.m_8055_(pos.m_7495_()).m_60734_().solid()) {
                m_6021_(x, pos.m_123342_(), z);
                return true;
            }
        }
        return false;
    }

    // ---- ticking ----

    /** baseTick: also counts every effect down and removes the ones that ran out */
    @Override
    public void m_6075_() {
        super.m_6075_();
        activeEffects.values().removeIf(effect -> !effect.tick());
    }
}
