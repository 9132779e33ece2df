// Stand-in for Forge's ServerStartedEvent: only the members familiarsmod calls.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartedEvent extends Event {
}
