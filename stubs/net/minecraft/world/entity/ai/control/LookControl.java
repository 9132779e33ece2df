// Stand-in for Minecraft's LookControl: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Turns a mob's head toward a point. */
public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt: turns the mob to face the point (the turn limits are not modelled: it turns at once) */
    public void m_24950_(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        double dx = x - mob.m_20185_();
        double dy = y - (mob.m_20186_() + mob.m_20192_());
        double dz = z - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        mob.setRotation(yaw, pitch);
    }
}
