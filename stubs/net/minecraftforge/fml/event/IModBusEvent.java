// Stand-in for Forge's IModBusEvent: only the members familiarsmod calls.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
