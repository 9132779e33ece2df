/*
 * Familiar entity built on BaseFamiliarEntity that only supplies its animation names,
 * "animation.owlet.idle" when idle and "animation.owlet.fly" when moving; all other behaviour
 * comes from the base class.
 */
package net.eltario.examplepack;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsmod.entity.custom.BaseFamiliarEntity;

public class OwletFamiliar extends BaseFamiliarEntity {
    public OwletFamiliar(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "animation.owlet.idle";
    }

    @Override
    protected String getMovingAnimationName() {
        return "animation.owlet.fly";
    }
}
