// Stand-in for Minecraft's Goal: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.goal;

/** Something a mob may do; ticked by its GoalSelector while it can be done. */
public abstract class Goal {
    /** canUse: whether the goal can run now */
    public abstract boolean m_8036_();

    /** tick: one tick of running the goal */
    public abstract void m_8037_();
}
