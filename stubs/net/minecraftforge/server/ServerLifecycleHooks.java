// Stand-in for Forge's ServerLifecycleHooks: only the members familiarsmod calls.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
