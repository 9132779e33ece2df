// Stand-in for Forge's FMLJavaModLoadingContext: only the members familiarsmod calls.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
