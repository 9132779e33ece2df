/*
 * Builds and logs a one-time banner with the counts of registered familiars, quests and abilities,
 * each read from its manager. Any exception raised while counting or formatting is logged instead
 * of propagating to the caller.
 */
package net.eltario.familiarsmod.familiars.util.helper;

import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;

public class RegistrationPrinter {

    public static void printOverallTotals() {
        try {
            int totalFamiliars = FamiliarRegistryAPI.getAllGlobalFamiliars();
            // The quest total is the size of the metadata map, so it counts distinct keys in that
            // map.
            int totalQuests = QuestActionManager.getInstance().questMetadataMap.size();
            int totalAbilities = AbilityActionManager.getInstance().getTotalRegisteredAbilities();

            // The banner is four blank lines, a 100-dash rule, the title indented 40 spaces, each
            // count indented 45, then the rule again and four more blank lines.
            String summary = "\n\n\n\n" + "-".repeat(100) + "\n" +
                    " ".repeat(40) + "Tuna's Familiars Registration Summary:\n\n" +
                    " ".repeat(45) + "Total Familiars Registered: " + totalFamiliars + "\n" +
                    " ".repeat(45) + "Total Quests Registered: " + totalQuests + "\n" +
                    " ".repeat(45) + "Total Abilities Registered: " + totalAbilities + "\n" +
                    "-".repeat(100) + "\n\n\n\n";

            // Log the summary using our custom logger
            FamiliarsModLogger.logInfo(summary);
        } catch (Exception e) {
            // This literal key is not among the FamiliarsModLogger key classes. A second failure
            // in the same JVM run is not logged.
            FamiliarsModLogger.logErrorOnce("registration.summary.failed", "Failed to print registration summary", e);
        }
    }
}
