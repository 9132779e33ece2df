package net.eltario.familiarsmod.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it; it can only be placed on methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AbilityCategory {
    // Category of the ability
    String value();

    // Ticking Category Only
    boolean ticking() default false;

    // Potion Effect Category Only
    String potionEffect() default "";
    int amplifier() default 0;

    // Hotkey Ability Only
    int cooldown() default 0;
}
