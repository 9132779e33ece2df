// Stand-in for Minecraft's DimensionType: only the members familiarsmod calls.
package net.minecraft.world.level.dimension;

/** What kind of dimension a level is. */
public class DimensionType {
    private final boolean ceiling;

    public DimensionType(boolean ceiling) {
        this.ceiling = ceiling;
    }

    /** hasCeiling (a roof of blocks instead of sky, like the nether) */
    public boolean m_63946_() {
        return ceiling;
    }
}
