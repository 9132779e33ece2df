/*
 * Holds the settings of one ability as plain values, taken either from a category annotation and a
 * format annotation on an ability method, or passed in directly through createSyncedInstance for
 * client-server syncing. The public constructor copies the annotation fields into final fields and
 * uses fixed defaults for a missing annotation, so the value getters never depend on an annotation
 * being present. The synced path leaves the annotation and method references null. Every field is
 * final, so an instance does not change after construction.
 */
package net.eltario.familiarsmod.familiars.ability;

import java.lang.reflect.Method;

import net.eltario.familiarsmod.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsmod.familiars.util.annotation.AbilityFormat;

public class AbilityMetadata {
    private final String abilityId;
    /**
     * Null when the instance came from createSyncedInstance or when no category annotation was
     * supplied, so callers of getCategoryAnnotation must handle null.
     */
    private final AbilityCategory categoryAnnotation;
    private final AbilityFormat formatAnnotation;
    /**
     * Null on synced instances, so code that needs the ability's Method has to use an instance
     * built by the public constructor.
     */
    private final Method abilityMethod;

    // Cache the frequently accessed annotation values to avoid repeated lookups
    private final String categoryValue;
    private final boolean ticking;
    private final String potionEffect;
    private final int amplifier;
    private final int cooldown;
    private final String targetString;
    private final int targetInt;
    private final int color;
    private final boolean stringFirst;

    /**
     * Each annotation is checked on its own, so a method with only a format annotation still gets
     * its format values along with the default category values.
     */
    public AbilityMetadata(String abilityId, AbilityCategory categoryAnnotation, AbilityFormat formatAnnotation, Method abilityMethod) {
        this.abilityId = abilityId;
        this.categoryAnnotation = categoryAnnotation;
        this.formatAnnotation = formatAnnotation;
        this.abilityMethod = abilityMethod;

        // Cache values, falling back to defaults when an annotation is absent
        if (categoryAnnotation != null) {
            this.categoryValue = categoryAnnotation.value();
            this.ticking = categoryAnnotation.ticking();
            this.potionEffect = categoryAnnotation.potionEffect();
            this.amplifier = categoryAnnotation.amplifier();
            this.cooldown = categoryAnnotation.cooldown();
        } else {
            // Without a category annotation, the ability is treated as a non-ticking potion
            // ability that grants minecraft:resistance at amplifier 0 with no cooldown.
            this.categoryValue = "potion";
            this.ticking = false;
            this.potionEffect = "minecraft:resistance";
            this.amplifier = 0;
            this.cooldown = 0;
        }

        if (formatAnnotation != null) {
            this.targetString = formatAnnotation.targetString();
            this.targetInt = formatAnnotation.targetInt();
            this.color = formatAnnotation.color();
            this.stringFirst = formatAnnotation.stringFirst();
        } else {
            // These defaults apply only when no format annotation is given; a targetInt of -1 and
            // a targetString of "empty" are the values callers see in that case.
            this.targetString = "empty";
            this.targetInt = -1;
            this.color = 0xFFFFFF;
            this.stringFirst = false;
        }
    }

    // Factory for client-server synced values
    public static AbilityMetadata createSyncedInstance(
            String abilityId,
            String categoryValue,
            boolean ticking,
            String potionEffect,
            int amplifier,
            int cooldown,
            String targetString,
            int targetInt,
            int color,
            boolean stringFirst) {
        // Takes values that were already resolved elsewhere, so the result carries no annotations
        // and no Method: getCategoryAnnotation, getFormatAnnotation and getAbilityMethod all
        // return null on it.
        return new AbilityMetadata(
                abilityId,
                categoryValue,
                ticking,
                potionEffect,
                amplifier,
                cooldown,
                targetString,
                targetInt,
                color,
                stringFirst
        );
    }

    // Private constructor for synced instance
    private AbilityMetadata(
            String abilityId,
            String categoryValue,
            boolean ticking,
            String potionEffect,
            int amplifier,
            int cooldown,
            String targetString,
            int targetInt,
            int color,
            boolean stringFirst) {
        this.abilityId = abilityId;
        // Only the plain values below are set here, which is why the annotation and method getters
        // return null for synced instances.
        this.categoryAnnotation = null;
        this.formatAnnotation = null;
        this.abilityMethod = null;

        this.categoryValue = categoryValue;
        this.ticking = ticking;
        this.potionEffect = potionEffect;
        this.amplifier = amplifier;
        this.cooldown = cooldown;
        this.targetString = targetString;
        this.targetInt = targetInt;
        this.color = color;
        this.stringFirst = stringFirst;
    }

    public String getAbilityId() {
        return abilityId;
    }

    public String getCategoryValue() {
        return categoryValue;
    }

    /**
     * Returns null for synced instances and for those built without a category annotation, while
     * the cached getters such as getCategoryValue are filled in both cases.
     */
    public AbilityCategory getCategoryAnnotation() {
        return categoryAnnotation;
    }

    public AbilityFormat getFormatAnnotation() {
        return formatAnnotation;
    }

    public Method getAbilityMethod() {
        return abilityMethod;
    }

    public boolean isTicking() {
        return ticking;
    }

    public String getPotionEffect() {
        return potionEffect;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int getCooldown() {
        return cooldown;
    }

    public String getTargetString() {
        return targetString;
    }

    /**
     * Returns -1 when no format annotation was given, unless a synced instance was built with
     * another value.
     */
    public int getTargetInt() {
        return targetInt;
    }

    public int getColor() {
        return color;
    }

    public boolean isStringFirst() {
        return stringFirst;
    }
}
