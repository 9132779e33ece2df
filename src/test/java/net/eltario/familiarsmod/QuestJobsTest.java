/*
 * Each test starts a game in a fresh temporary world and drives it through Typed.run, which sends
 * chat commands, ticks, key presses and clicks and returns what the game printed. The tests check
 * that printed overlay, menu and chat text. They then query the unlock and quest manager
 * singletons directly, using the player's UUID and the owlet's id.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestJobsTest {
    /**
     * The id the managers key the owlet by, the same examplepack:owlet that the cheats commands
     * type.
     */
    private static final ResourceLocation OWLET = new ResourceLocation("examplepack", "owlet");

    /**
     * JUnit injects a new temporary directory before each test and removes it afterwards, so each
     * Main.start begins in an empty folder.
     */
    @TempDir
    Path world;

    // Job 9 (item quest) and job 22 (ItemQuestHandler): flowers in the inventory advance flowerQuest,
    // shown in the overlay and the menu; five complete it and unlock the owlet.
    @Test
    void flowersAdvanceItemQuestAndUnlockOwlet() throws Exception {
        Main game = Main.start(world, "QuestFlowers");
        // Four poppies and 25 ticks put the quest at four of its five flowers, which gives the 4/5
        // checked below.
        String overlay = Typed.run(game, "/give minecraft:poppy 4", "tick 25", "look");
        // The trailing newline makes this match the whole quest title, not a longer title that
        // starts with these words.
        assertTrue(overlay.contains(") Flower Picker\n"), overlay);
        assertTrue(overlay.contains("4/5"), overlay);

        // This press and these clicks are at GUI coordinates in the 960x540 scaled window:
        // inventory, familiars button, then the owlet's entry.
        String menu = Typed.run(game, "press e", "click 460 198", "click 277 194", "look");
        assertTrue(menu.contains("LOCKED"), menu);
        // At four flowers the owlet stays locked, and the menu shows both the count carried and
        // the target of five.
        assertTrue(menu.contains("Carry flowers: 4") && menu.contains("of 5 flowers"), menu);

        // The fifth poppy plus another 25 ticks completes the quest; done holds only this batch's
        // output, so the unlock message must be printed by these steps.
        String done = Typed.run(game, "press esc", "/give minecraft:poppy 1", "tick 25");
        assertTrue(done.contains("[chat] You unlocked Owlet!"), done);
        assertTrue(FamiliarUnlockManager.getInstance().isFamiliarUnlocked(game.player().m_142081_(), OWLET));
        // Completion is recorded apart from the unlock, under the quest id flowerQuest for this
        // player and familiar.
        assertTrue(QuestActionManager.getInstance().isQuestCompleted(game.player().m_142081_(), OWLET, "flowerQuest"));
        game.quit();
    }

    // Job 9 (tracker quest) and job 22 (FamiliarDataFactory tracker): the pack's event handler advances
    // stargazerQuest while the owlet is out; completing it unlocks slot 3 only, not the XP-bound slot 2.
    @Test
    void trackerQuestAdvancesWhileOwletOutAndUnlocksItsSlot() throws Exception {
        Main game = Main.start(world, "QuestStargazer");
        UUID id = game.player().m_142081_();
        // The cheat unlocks the owlet without its quest; the clicks then open its entry and press
        // 480,370, which the test relies on to have the owlet out before ticking.
        Typed.run(game, "/cheats familiarsmod unlock_familiar examplepack:owlet",
                "press e", "click 460 198", "click 277 194", "click 480 370", "press esc");
        // After 97 ticks the tracker stands at 5 of 10; the further 110 ticks below are enough to
        // finish it.
        String half = Typed.run(game, "tick 97", "look");
        assertTrue(half.contains(") Stargazer\n"), half);
        assertTrue(half.contains("5/10"), half);

        String done = Typed.run(game, "tick 110");
        assertTrue(done.contains("[chat] Owlet has a new ability slot!"), done);
        // Slot indices here are zero-based: index 2 is the third slot, index 1 the XP-bound second
        // slot that must stay locked.
        assertTrue(AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(id, OWLET, 2));
        assertFalse(AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(id, OWLET, 1));
        game.quit();
    }

    // Job 15: reset_quest clears progress; resetting an ability slot quest leaves the owlet's unlock quest alone;
    // an unknown quest is refused.
    @Test
    void resetQuestClearsProgressAndKeepsUnlockQuest() throws Exception {
        Main game = Main.start(world, "QuestReset");
        UUID id = game.player().m_142081_();
        // Two poppies give flowerQuest some progress for the reset to clear.
        Typed.run(game, "/give minecraft:poppy 2", "tick 25");
        String reset = Typed.run(game, "/cheats familiarsmod reset_quest flowerQuest", "look");
        // The reset counts one familiar with flowerQuest in this world.
        assertTrue(reset.contains("Successfully reset quest flowerQuest for 1 familiars"), reset);
        // No tick runs between the reset and look, so 0/5 is read before the game could count the
        // poppies still carried.
        assertTrue(reset.contains("0/5"), reset);

        Typed.run(game, "/cheats familiarsmod reset_quest stargazerQuest");
        // Resetting the slot quest must leave the owlet's unlock requirement naming flowerQuest.
        assertEquals("flowerQuest", FamiliarUnlockManager.getInstance().getUnlockRequirement(id, OWLET).requiredQuestId);

        String unknown = Typed.run(game, "/cheats familiarsmod reset_quest noSuchQuest");
        assertTrue(unknown.contains("No familiars found with quest: noSuchQuest"), unknown);
        game.quit();
    }
}
