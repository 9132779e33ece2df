package net.eltario.familiarsmod.familiars.api;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class FamiliarMetadataRegistration
{
    /**
     * Captured when the class initialises, so this class must first be used while
     * FMLJavaModLoadingContext.get() returns the mod's loading context.
     */
    static IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

    /**
     * Posts a quest registration event for the quest classes using the mod event bus.
     * 
     * @param clazz The class containing quest annotations to register
     */
    public static void registerCustomQuest(Class<?> clazz) {
        try {
            // Any exception from posting, including one thrown by a listener, is swallowed, so
            // callers are not told whether registration worked.
            modEventBus.post(new RegisterQuestEvent(clazz));
        } catch (Exception e) {
            // Exceptions are suppressed
        }
    }

    /**
     * Posts an ability registration event for the ability classes using the mod event bus.
     * 
     * @param clazz The class containing ability annotations to register
     */
    public static void registerCustomAbility(Class<?> clazz) {
        try {
            modEventBus.post(new RegisterAbilityEvent(clazz));
        } catch (Exception e) {
            // Exceptions are suppressed
        }
    }

    /**
     * Helper method to register a class with both ability and quest annotations.
     * This method registers the same class for both ability and quest processing.
     * 
     * @param clazz The class containing both ability and quest annotations
     */
    public static void registerBothTypes(Class<?> clazz) {
        // Register for abilities
        try {
            // The ability event is posted first. Each post has its own try, so a failure here
            // still lets the quest event be posted.
            modEventBus.post(new RegisterAbilityEvent(clazz));
        } catch (Exception e) {
            // Exceptions are suppressed
        }
        
        // Register for quests
        try {
            modEventBus.post(new RegisterQuestEvent(clazz));
        } catch (Exception e) {
            // Exceptions are suppressed
        }
    }
}
