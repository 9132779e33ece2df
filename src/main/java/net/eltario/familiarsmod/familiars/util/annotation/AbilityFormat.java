package net.eltario.familiarsmod.familiars.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AbilityFormat {
    // String for the target
    String targetString() default "";

    // Int for the target
    int targetInt() default -1;

    // Color of the int value
    int color() default 0xFFFFFF;

    boolean stringFirst() default false;
}
