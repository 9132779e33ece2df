/*
 * Receives RegisterQuestEvent on the mod event bus and hands each carried class to
 * QuestActionManager one time, recording every class seen in a static set.
 * registerCustomQuestClass can also be called directly, and both routes share that set. Failures
 * are caught and passed to FamiliarsModLogger.logErrorOnce with their own keys, never thrown.
 */
package net.eltario.familiarsmod.familiars.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

@Mod.EventBusSubscriber(modid = "familiarsmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class QuestRegistry {

    private static final Set<Class<?>> registeredClasses = new HashSet<>();

    @SubscribeEvent
    public static void onRegisterQuests(RegisterQuestEvent event) {
        try {
            registerCustomQuestClass(event.getQuestClass());
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questregistry.onregisterquests.failed", "Error in onRegisterQuests", e);
        }
    }

    public static void registerCustomQuestClass(Class<?> questClass) {
        try {
            // add returns false for a repeat. The class is recorded before registration runs, so a
            // class whose registration throws stays marked as seen and is not tried again.
            if (registeredClasses.add(questClass)) {
                QuestActionManager.getInstance().registerQuestsFromClass(questClass);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questregistry.registerquestclass.failed", "Error registering custom quest class: " + questClass.getName(), e);
        }
    }

    /**
     * Returns a snapshot copy in HashSet order.
     */
    public static List<Class<?>> getRegisteredQuestClasses() {
        try {
            return new ArrayList<>(registeredClasses);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("questregistry.getregisteredquestclasses.failed", "Error getting registered quest classes", e);
            return new ArrayList<>();
        }
    }
}
