// Stand-in for Minecraft's Abilities: only the members familiarsmod calls.
package net.minecraft.world.entity.player;

/** What a player's game mode allows. */
public class Abilities {
    /** instabuild: creative mode (items are not used up) */
    public boolean f_35937_;
}
