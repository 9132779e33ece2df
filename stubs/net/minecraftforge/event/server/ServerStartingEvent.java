// Stand-in for Forge's ServerStartingEvent: only the members familiarsmod calls.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
}
