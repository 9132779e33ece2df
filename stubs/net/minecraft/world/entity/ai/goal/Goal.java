// Stand-in for Minecraft's Goal: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.goal;

/** Something a mob may do; ticked by its GoalSelector while it can be done. */
public abstract class Goal {
    /** Whether the goal can run now. */
    public abstract boolean canUse();

    /** One tick of running the goal. */
    public abstract void tick();
}
