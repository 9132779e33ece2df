// Stand-in for Minecraft's FollowMobGoal: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.world.entity.Mob;

/** Follows the nearest other mob within the area, stopping once within the stop distance. */
public class FollowMobGoal extends Goal {
    private final Mob mob;
    private final double speed;
    private final float stopDistance;
    private final float areaSize;

    public FollowMobGoal(Mob mob, double speed, float stopDistance, float areaSize) {
        this.mob = mob;
        this.speed = speed;
        this.stopDistance = stopDistance;
        this.areaSize = areaSize;
    }

    private Optional<Mob> nearest() {
        return mob.f_19853_.m_6443_(Mob.class, mob.m_142469_().m_82400_(areaSize), other -> other != mob && other.m_6084_())
                .stream().min(Comparator.comparingDouble(other -> other.m_20280_(mob)));
    }

    @Override
    public boolean canUse() {
        return mob.f_19853_ != null && nearest().isPresent();
    }

    @Override
    public void tick() {
        nearest().ifPresent(target -> {
            mob.m_21563_().m_24950_(target.m_20185_(), target.m_20186_() + target.m_20192_(), target.m_20189_(), 10.0F, 10.0F);
            if (mob.m_20280_(target) > stopDistance * stopDistance) {
                mob.m_21573_().m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
            } else {
                mob.m_21573_().stop();
            }
        });
    }
}
