/*
 * Mod-bus event carrying a single ability class for listeners to act on; the constructor accepts
 * the class as given, including null.
 */
package net.eltario.familiarsmod.familiars.api;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterAbilityEvent extends Event implements IModBusEvent {
    private final Class<?> abilityClass;

    public RegisterAbilityEvent(Class<?> abilityClass) {
        this.abilityClass = abilityClass;
    }

    public Class<?> getAbilityClass() {
        return abilityClass;
    }
}
