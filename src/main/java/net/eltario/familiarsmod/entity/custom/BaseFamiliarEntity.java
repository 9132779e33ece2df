/*
 * Base familiar entity that follows its owner, animates through GeckoLib and keeps three values in
 * synced entity data: an owner UUID, an unlocked flag and a skin index. These values get their
 * defaults in m_8097_ and are written and read back through the NBT methods. Subclasses supply the
 * idle and moving animation names and may override the position offsets and sounds. Each tick
 * m_8119_ repositions the familiar relative to the owner through SyncFamiliarPosition using those
 * offsets, and calls m_146870_ when there is no owner. Air is pinned at Integer.MAX_VALUE by the
 * overrides of m_6062_, m_20301_ and m_6075_.
 */
package net.eltario.familiarsmod.entity.custom;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.eltario.familiarsmod.familiars.util.helper.SyncFamiliarPosition;
import net.eltario.familiarsmod.familiars.util.interfaces.ISkinnableFamiliar;
import net.eltario.familiarsmod.familiars.util.interfaces.ITunaOwnableFamiliar;
import net.eltario.familiarsmod.familiars.util.interfaces.IUnlockableFamiliar;
import net.eltario.familiarsmod.network.server.general.ServerFamiliarConfig;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

public abstract class BaseFamiliarEntity extends TamableAnimal implements IAnimatable, ITunaOwnableFamiliar, IUnlockableFamiliar, ISkinnableFamiliar {

    /**
     * All three accessors are registered against this base class, so every subclass shares the
     * same synced slots.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(BaseFamiliarEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> IS_UNLOCKED = SynchedEntityData.m_135353_(BaseFamiliarEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> SKIN_INDEX = SynchedEntityData.m_135353_(BaseFamiliarEntity.class, EntityDataSerializers.f_135028_);
    private final AnimationFactory factory = new AnimationFactory(this);
    /**
     * Plain field, not part of synced data and not written by m_7380_, so it holds only on the
     * instance where it is set.
     */
    private boolean inInventoryMode = false;

    /**
     * Animation names are looked up on every predicate call, so a subclass may return a different
     * name over time.
     */
    public abstract String getIdleAnimationName();

    protected abstract String getMovingAnimationName();

    /**
     * Default offsets (-1.0, 1.3, 1.3) are passed to updatePositionRelativeToPlayer on every tick
     * that has an owner; subclasses override them to place the familiar elsewhere.
     */
    protected double getXOffset() {
        return -1.0;
    }

    protected double getYOffset() {
        return 1.3;
    }

    protected double getZOffset() {
        return 1.3;
    }

    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12554_;
    }

    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11915_;
    }

    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11910_;
    }

    public static AttributeSupplier setAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, -1.0D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22283_, 1.0D)
                .m_22268_(Attributes.f_22279_, 1.0D)
                .m_22265_();
    }

    protected BaseFamiliarEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        this.m_20331_(true);
        this.m_20242_(true);
        // Set maximum air to infinity
        this.m_20301_(Integer.MAX_VALUE);
        this.f_19794_ = true;
    }

    @Override
    public int m_6062_() {
        return Integer.MAX_VALUE; // Infinite air
    }

    @Override
    public void m_20301_(int pAirSupply) {
        // The argument is ignored, so every call, including the one in the constructor, stores
        // Integer.MAX_VALUE.
        super.m_20301_(Integer.MAX_VALUE); // Always max air
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        // Reapplied after the super tick so any change made during that tick is overwritten.
        this.m_20301_(Integer.MAX_VALUE); // Ensure air always stays at max
    }

    public void registerControllers(AnimationData data) {
        data.addAnimationController(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    public AnimationFactory getFactory() {
        return this.factory;
    }

    public <E extends IAnimatable> PlayState predicate(AnimationEvent<E> event) {
        // While the inventory flag is set, an empty animation is applied and the controller stops,
        // taking precedence over the moving and idle cases below.
        if (isInInventoryMode()) {
            event.getController().setAnimation(new AnimationBuilder());
            return PlayState.STOP;
        }

        // Moving is checked before idle; both animations are added with looping on.
        if (event.isMoving()) {
            event.getController().setAnimation(new AnimationBuilder().addAnimation(getMovingAnimationName(), true));
            return PlayState.CONTINUE;
        }

        event.getController().setAnimation(new AnimationBuilder().addAnimation(getIdleAnimationName(), true));
        return PlayState.CONTINUE;
    }

    public void setInInventoryMode(boolean inInventory) {
        this.inInventoryMode = inInventory;
    }

    public boolean isInInventoryMode() {
        return this.inInventoryMode;
    }

    @Override
    protected SoundEvent m_7515_() {
        Player owner = (Player) this.m_142480_();
        // A sound is chosen only when there is an owner and the server config enables sounds for
        // the owner's id; otherwise null is returned.
        if (owner != null && ServerFamiliarConfig.areSoundsEnabled(owner.m_142081_())) {
            if (this.f_19796_.nextInt(1) != 0) {
                return null;
            }
            return this.getCustomAmbientSound();
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Player owner = (Player) this.m_142480_();

        if (owner != null) {
            // A new helper is created on every tick; it keeps no state between ticks.
            SyncFamiliarPosition syncPosition = new SyncFamiliarPosition();
            syncPosition.updatePositionRelativeToPlayer(this, owner, this.getXOffset(), this.getYOffset(), this.getZOffset());
        } else {
            m_146870_();
        }

        if (this.m_20159_()) {
            this.m_20201_().m_19877_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel pLevel, AgeableMob pOtherParent) {
        return null;
    }

    @Override
    public UUID getFamOwnerUUID() {
        // Reading an empty owner slot generates a random UUID and stores it, so the first read
        // changes synced data and later reads return that same id.
        return this.f_19804_.m_135370_(OWNER_UUID).orElseGet(() -> {
            UUID newId = UUID.randomUUID();
            this.setFamOwnerUUID(newId);
            return newId;
        });
    }

    @Override
    public void setFamOwnerUUID(UUID uuid) {
        // A null argument is replaced with a random UUID, so after this call the Optional always
        // holds a value.
        this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(uuid != null ? uuid : UUID.randomUUID()));
    }

    @Override
    public boolean isUnlocked() {
        return this.f_19804_.m_135370_(IS_UNLOCKED);
    }

    @Override
    public void setUnlocked(boolean unlocked) {
        this.f_19804_.m_135381_(IS_UNLOCKED, unlocked);
    }

    @Override
    public int getSkinIndex() {
        return this.f_19804_.m_135370_(SKIN_INDEX);
    }

    @Override
    public void setSkinIndex(int index) {
        this.f_19804_.m_135381_(SKIN_INDEX, index);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults are in effect until a setter or m_7378_ changes them: no owner, locked,
        // and skin 0.
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(IS_UNLOCKED, false);
        this.f_19804_.m_135372_(SKIN_INDEX, 0);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // The saved ownerUUID comes from m_142504_, not from the OWNER_UUID slot, and is omitted
        // when that value is null.
        if (this.m_142504_() != null) {
            compound.m_128362_("ownerUUID", this.m_142504_());
        }
        compound.m_128379_("isUnlocked", this.isUnlocked());
        compound.m_128405_("skinIndex", this.getSkinIndex());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128403_("ownerUUID")) {
            // The stored id is handed to m_21816_ only when the tag has the key.
            this.m_21816_(compound.m_128342_("ownerUUID"));
        }
        // Loading goes through the setters, so restored values reach synced data.
        this.setUnlocked(compound.m_128471_("isUnlocked"));
        this.setSkinIndex(compound.m_128451_("skinIndex"));
    }

    @Override
    public Packet<?> m_5654_() {
        // Forge's entity spawning packet is built from this entity and returned.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
