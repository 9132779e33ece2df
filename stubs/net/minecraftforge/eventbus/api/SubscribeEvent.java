// Stand-in for Forge's SubscribeEvent: only the members familiarsmod calls.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
