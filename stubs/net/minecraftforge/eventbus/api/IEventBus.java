// Stand-in for Forge's IEventBus: only the members familiarsmod calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
