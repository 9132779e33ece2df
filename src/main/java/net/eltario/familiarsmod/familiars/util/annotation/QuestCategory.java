/*
 * Runtime-retained quest marker holding a category string, a title color (default 0xFFFFFF) and a
 * manual-completion flag.
 */
package net.eltario.familiarsmod.familiars.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface QuestCategory {
    String value();
    int titleColor() default 0xFFFFFF;
    boolean ManualCompletionCheckItemQuest() default false;
}
