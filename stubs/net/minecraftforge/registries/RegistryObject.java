// Stand-in for Forge's RegistryObject: only the members familiarsmod calls.
package net.minecraftforge.registries;

public class RegistryObject {
}
