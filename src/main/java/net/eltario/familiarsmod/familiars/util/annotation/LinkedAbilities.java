package net.eltario.familiarsmod.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Entries are plain method-name strings, so renaming a referenced method leaves them stale with no
 * compile error.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LinkedAbilities {
    // List of method names of abilities that this ability is linked to
    String[] value() default {};
    // List of method names of abilities that will gain primed charges while this ability is active
    String[] primed() default {};
}
