// Stand-in for Forge's RegisterClientCommandsEvent: only the members familiarsmod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterClientCommandsEvent extends Event {
}
