// Stand-in for Minecraft's ServerPlayer: only the members familiarsmod calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
