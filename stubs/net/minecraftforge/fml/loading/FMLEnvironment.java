// Stand-in for Forge's FMLEnvironment: only the members familiarsmod calls.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
