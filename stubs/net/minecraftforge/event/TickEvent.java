// Stand-in for Forge's TickEvent: only the members familiarsmod calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
}
