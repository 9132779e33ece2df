// Stand-in for Forge's FMLClientSetupEvent: only the members familiarsmod calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Lacks enqueueWork, unlike Forge's.
 */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
