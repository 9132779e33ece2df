// Stand-in for Forge's BabyEntitySpawnEvent: only the members familiarsmod calls.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Event;

public class BabyEntitySpawnEvent extends Event {
}
