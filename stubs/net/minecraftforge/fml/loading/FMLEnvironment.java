// Stand-in for Forge's FMLEnvironment: only the members familiarsmod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The launcher is the game client (with its integrated server). */
    public static final Dist dist = Dist.CLIENT;
}
