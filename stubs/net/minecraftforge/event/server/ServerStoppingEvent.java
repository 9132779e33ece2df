// Stand-in for Forge's ServerStoppingEvent: only the members familiarsmod calls.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * No getServer here, unlike Forge's.
 */
public class ServerStoppingEvent extends Event {
}
