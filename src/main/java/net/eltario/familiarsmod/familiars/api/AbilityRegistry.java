package net.eltario.familiarsmod.familiars.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

/**
 * Listens on the mod bus, where FamiliarMetadataRegistration posts RegisterAbilityEvent.
 */
@Mod.EventBusSubscriber(modid = "familiarsmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class AbilityRegistry {
    /**
     * Records classes already handed to AbilityActionManager so that none is scanned twice. As a
     * HashSet, it keeps no order.
     */
    private static final Set<Class<?>> registeredClasses = new HashSet<>();

    /**
     * Fired by the mod event bus when addon code wants to register its ability classes.
     */
    @SubscribeEvent
    public static void onRegisterAbilities(RegisterAbilityEvent event) {
        // Failures are logged through logErrorOnce under a fixed key instead of being thrown out
        // of the event handler.
        try {
            registerCustomAbilityClass(event.getAbilityClass());
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityregistry.onregisterabilities.failed", "Error in onRegisterAbilities", e);
        }
    }

    /**
     * Register a custom ability class for scanning
     */
    public static void registerCustomAbilityClass(Class<?> abilityClass) {
        // add returns false for a class already present, which makes a repeat call a no-op. A
        // class stays in the set even if scanning it throws, so it is not retried.
        try {
            // Add to our list of registered classes if not already there
            if (registeredClasses.add(abilityClass)) {
                // Register the class with AbilityActionManager for scanning
                AbilityActionManager.getInstance().registerAbilityFromClass(abilityClass);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityregistry.registerabilityclass.failed", "Error registering custom ability class: " + abilityClass.getName(), e);
        }
    }

    /**
     * Get all registered ability classes, including custom ones
     */
    public static List<Class<?>> getRegisteredAbilityClasses() {
        try {
            // Returns a copy, so changing the list leaves the registry unchanged.
            return new ArrayList<>(registeredClasses);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("abilityregistry.getregisteredabilityclasses.failed", "Error getting registered ability classes", e);
            return new ArrayList<>();
        }
    }
}
