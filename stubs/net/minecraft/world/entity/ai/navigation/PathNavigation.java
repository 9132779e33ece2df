// Stand-in for Minecraft's PathNavigation: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Walks a mob in a straight line toward a target point, a step each tick (no path finding). */
public class PathNavigation {
    private static final double BLOCKS_PER_TICK_AT_SPEED_1 = 0.2;
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        // This always returns true, even for an unreachable point; Minecraft returns false when it
        // finds no path.
        return true;
    }

    /** stop */
    public void m_26573_() {
        target = null;
    }

    /** One step toward the target; arriving ends the move. */
    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 toTarget = target.m_82546_(mob.m_20182_());
        double step = BLOCKS_PER_TICK_AT_SPEED_1 * speed;
        if (toTarget.m_82553_() <= step) {
            mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            target = null;
        } else {
            Vec3 next = mob.m_20182_().m_82549_(toTarget.m_82541_().m_82490_(step));
            mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        }
    }
}
