// Stand-in for Forge's ScreenEvent: only the members familiarsmod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
}
