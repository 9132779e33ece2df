// Stand-in for Forge's PlayerEvent: only the members familiarsmod calls.
package net.minecraftforge.event.entity.player;

import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
}
