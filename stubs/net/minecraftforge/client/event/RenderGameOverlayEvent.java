// Stand-in for Forge's RenderGameOverlayEvent: only the members familiarsmod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderGameOverlayEvent extends Event {
}
