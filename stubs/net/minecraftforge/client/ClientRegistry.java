// Stand-in for Forge's ClientRegistry: only the members familiarsmod calls.
package net.minecraftforge.client;

public class ClientRegistry {
}
