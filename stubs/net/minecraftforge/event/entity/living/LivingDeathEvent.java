// Stand-in for Forge's LivingDeathEvent: only the members familiarsmod calls.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Event;

public class LivingDeathEvent extends Event {
}
