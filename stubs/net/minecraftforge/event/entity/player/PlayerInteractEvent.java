// Stand-in for Forge's PlayerInteractEvent: only the members familiarsmod calls.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent extends PlayerEvent {
}
