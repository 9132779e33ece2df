// Stand-in for Minecraft's Player: only the members familiarsmod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
}
