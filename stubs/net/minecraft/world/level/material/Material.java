// Stand-in for Minecraft's Material: only the members familiarsmod calls.
package net.minecraft.world.level.material;

/** What a block is made of: whether it is a liquid, and whether placing a block may replace it. */
public class Material {
    public static final Material AIR = new Material(false, true);
    public static final Material LIQUID = new Material(true, true);
    /** plants, fire, snow layers, light: things a placed block replaces */
    public static final Material REPLACEABLE = new Material(false, true);
    public static final Material SOLID = new Material(false, false);

    private final boolean liquid;
    private final boolean replaceable;

    private Material(boolean liquid, boolean replaceable) {
        this.liquid = liquid;
        this.replaceable = replaceable;
    }

    /** isLiquid */
    public boolean m_76332_() {
        return liquid;
    }

    /** isReplaceable */
    public boolean m_76336_() {
        return replaceable;
    }
}
