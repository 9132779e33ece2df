// Stand-in for Minecraft's Mob: only the members familiarsmod calls.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A living entity with an AI: goals, navigation and a look control, run each tick unless its AI is off. */
public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** createMobAttributes: a builder for a mob type's attribute values */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder();
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** setTarget: the stand-in's mobs attack nothing, so no target is kept */
    public void m_6710_(LivingEntity target) {
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return lookControl;
    }

    /** getAmbientSound: sounds are not played by the stand-in */
    protected SoundEvent m_7515_() {
        return null;
    }

    /** tick: then, with the AI on, the target goals, the goals and one navigation step */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!noAi && !isRemoved()) {
            f_21346_.tick();
            f_21345_.tick();
            navigation.tick();
        }
    }
}
