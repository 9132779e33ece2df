// Stand-in for Minecraft's Monster: only the members familiarsmod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public class Monster extends Mob {
}
