// Stand-in for Minecraft's FollowMobGoal: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.goal;

public class FollowMobGoal {
}
