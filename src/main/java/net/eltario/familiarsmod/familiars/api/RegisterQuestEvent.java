/*
 * Mod-bus event carrying one quest class; QuestRegistry.onRegisterQuests receives it and passes
 * getQuestClass() to registerCustomQuestClass.
 */
package net.eltario.familiarsmod.familiars.api;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterQuestEvent extends Event implements IModBusEvent {
    private final Class<?> questClass;
    public RegisterQuestEvent(Class<?> questClass) { this.questClass = questClass; }
    public Class<?> getQuestClass() { return questClass; }
}
