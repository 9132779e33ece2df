// Stand-in for Forge's DistExecutor: only the members familiarsmod calls.
package net.minecraftforge.fml;

public class DistExecutor {
}
