// Stand-in for Forge's Event: only the members familiarsmod calls.
package net.minecraftforge.eventbus.api;

public class Event {
}
