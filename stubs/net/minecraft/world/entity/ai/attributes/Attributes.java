// Stand-in for Minecraft's Attributes: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.attributes;

/** The attributes the mod names. */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.f_22276_", 0.0);
    /** knockback resistance (0: full knockback, 1: none) */
    public static final Attribute f_22278_ = new Attribute("attribute.knockback_resistance", 0.0);
    public static final Attribute f_22279_ = new Attribute("attribute.f_22279_", 0.0);
    public static final Attribute f_22281_ = new Attribute("attribute.f_22281_", 0.0);
    public static final Attribute f_22283_ = new Attribute("attribute.f_22283_", 0.0);
}
