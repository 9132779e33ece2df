package net.eltario.familiarsmod.familiars.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime. The two flags below are independent booleans and both default to false.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface QuestProgress {
    int currentInt() default 0;
    int targetInt() default -1;
    String targetString() default "";

    // Flags to determine how to handle the progress bar
    boolean IntxInt_String() default false;
    boolean String_IntxInt() default false;
}
