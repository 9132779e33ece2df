// Stand-in for Forge's RegisterCommandsEvent: only the members familiarsmod calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
}
