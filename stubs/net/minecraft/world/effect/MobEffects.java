// Stand-in for Minecraft's MobEffects: only the members familiarsmod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** Mob effects, registered by name (so abilities can name them, e.g. minecraft:speed). */
public class MobEffects {
    /** glowing */
    public static final MobEffect f_19619_ = register("glowing");

    static {
        // effects a familiar pack may name in its abilities (@AbilityCategory potionEffect)
        for (String name : new String[] {"speed", "haste", "strength", "jump_boost", "regeneration", "resistance",
                "fire_resistance", "water_breathing", "invisibility", "night_vision", "luck"}) {
            register(name);
        }
    }

    private static MobEffect register(String name) {
        return Registry.f_122823_.register(new ResourceLocation("minecraft", name), new MobEffect("effect.minecraft." + name));
    }

    /** Runs this class's registrations (called when the effect registry is first read). */
    public static void bootstrap() {
    }
}
