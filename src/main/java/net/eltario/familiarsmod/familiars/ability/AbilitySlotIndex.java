package net.eltario.familiarsmod.familiars.ability;

/**
 * Utility class for the ability slot index.
 */
public class AbilitySlotIndex {
    /**
     * Gets the slot index for a category, or -1 if the category is not a slot.
     */
    public static int getSlotIndex(String category) {
        // Maps "slot1".."slot3" to zero-based 0..2. A null category throws NullPointerException,
        // as any String switch does.
        return switch (category) {
            case "slot1" -> 0;
            case "slot2" -> 1;
            case "slot3" -> 2;
            default -> -1;
        };
    }
}
