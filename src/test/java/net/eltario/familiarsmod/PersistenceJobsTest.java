/*
 * Tests saving and loading a player's familiar data across a quit and a restart on the same
 * temporary world. This covers unlocks, slots, quest progress and completion, cooldowns, the
 * equipped familiar, quick-swap and a pack's own data value. Each test runs a first game, quits,
 * sometimes changes state outside the game, then starts again with the same name and world and
 * checks what came back. One test damages the saved file and checks that a later run leaves it
 * byte for byte the same.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.eltario.examplepack.ExampleHooks;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceJobsTest {
    private static final ResourceLocation OWLET = new ResourceLocation("examplepack", "owlet");

    @TempDir
    Path world;

    /**
     * Path of the per-player file under the world's playerdata folder, named by the player's UUID.
     */
    private Path playerFile(UUID id) {
        return world.resolve("playerdata/familiar_data/" + id + ".familiar.nbt");
    }

    // Job 13: unlocks, slots, quest progress, cooldowns, the equipped familiar and quick-swap slots come back
    // on the next start; closing the menu already saves the player's file. Job 12: the menu shows them after login.
    @Test
    void progressIsKeptBetweenRunsAndSyncedToTheMenuAtLogin() throws Exception {
        Main game = Main.start(world, "PersistKeep");
        UUID id = game.player().m_142081_();
        // Unlocks the owlet and its slot 1, right-clicks the sprite into quick-swap, then selects
        // and summons the owlet. Closing the menu is what writes the file checked next.
        Typed.run(game, "/cheats familiarsmod unlock_familiar examplepack:owlet",
                "/cheats familiarsmod unlock_slot examplepack:owlet 1",
                "press e", "click 460 198", "click 237 194 right", "click 277 194", "click 480 370", "press esc");
        assertTrue(Files.exists(playerFile(id)), "menu close saves the player file");
        // x fires Blink, which the owlet's menu lists beside Chime; this press starts the cooldown
        // that must still hold after the restart.
        String first = Typed.run(game, "tick 60", "press x");
        assertTrue(first.contains("Blink!"), first);
        game.quit();

        game = Main.start(world, "PersistKeep");
        String again = Typed.run(game, "tick 3", "look");
        assertTrue(again.contains("OwletFamiliar at"), again);
        assertTrue(FamiliarUnlockManager.getInstance().isFamiliarUnlocked(id, OWLET));
        assertTrue(AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(id, OWLET, 1));
        // The first run's 60 ticks with the owlet out left stargazerQuest at 3, and that count
        // must be reloaded.
        assertEquals(3, QuestProgressTracker.getCurrentProgressForFamiliar(id, OWLET, "stargazerQuest"));

        String cooldown = Typed.run(game, "press x");
        assertTrue(cooldown.contains("This ability is on cooldown!"), cooldown);
        // ] swaps to the sprite, the only familiar put into quick-swap in the first run.
        String swapped = Typed.run(game, "press ]", "tick 3", "look");
        assertTrue(swapped.contains("SpriteFamiliar at"), swapped);

        String menu = Typed.run(game, "press e", "click 460 198", "click 277 194", "look");
        assertFalse(menu.contains("LOCKED"), menu);
        assertTrue(menu.contains(") Chime\n") && menu.contains(") Blink\n"), menu);
        assertTrue(menu.contains("out: 3 of 10"), menu);
        game.quit();
    }

    // Job 13, completions: a completed ability slot quest is still completed after a restart.
    @Test
    void completedSlotQuestStaysCompleted() throws Exception {
        Main game = Main.start(world, "PersistDone");
        UUID id = game.player().m_142081_();
        Typed.run(game, "/cheats familiarsmod unlock_familiar examplepack:owlet",
                "press e", "click 460 198", "click 277 194", "click 480 370", "press esc", "tick 210");
        assertTrue(QuestActionManager.getInstance().isQuestCompleted(id, OWLET, "stargazerQuest"));
        game.quit();

        game = Main.start(world, "PersistDone");
        Typed.run(game, "tick 3");
        assertTrue(QuestActionManager.getInstance().isQuestCompleted(id, OWLET, "stargazerQuest"));
        game.quit();
    }

    // Job 13: a player file that can no longer be read is left as it is, not overwritten by the next save.
    @Test
    void unreadablePlayerFileIsNotOverwritten() throws Exception {
        Main game = Main.start(world, "PersistDamaged");
        UUID id = game.player().m_142081_();
        game.quit();
        // Cuts the saved file to its first 10 bytes. The next run opens and closes the menu, which
        // saves, so the equality check shows the save left the damaged file alone.
        byte[] damaged = Arrays.copyOf(Files.readAllBytes(playerFile(id)), 10);
        Files.write(playerFile(id), damaged);

        game = Main.start(world, "PersistDamaged");
        Typed.run(game, "press e", "click 460 198", "press esc");
        game.quit();
        assertArrayEquals(damaged, Files.readAllBytes(playerFile(id)));
    }

    // Job 23: the pack's IFamiliarDataHandler value (stardust from starfall) is saved to the player file and read
    // back, and its login hook shows it.
    @Test
    void packDataHandlerValueIsSavedAndReadBack() throws Exception {
        Main game = Main.start(world, "PersistStardust");
        UUID id = game.player().m_142081_();
        String stars = Typed.run(game, "/cheats familiarsmod unlock_slot examplepack:sprite 2",
                "press e", "click 460 198", "click 480 370", "press esc", "hold z", "tick 30", "release z", "tick 80");
        assertTrue(stars.contains("A star falls! Stardust: 3"), stars);
        game.quit();

        // Subtracts the 3 from the in-memory total between runs, so the 3 shown at the next login
        // can come only from the saved file.
        ExampleHooks.StardustDataHandler.addStardust(id, -3);
        game = Main.start(world, "PersistStardust");
        String again = Typed.run(game, "tick 5");
        assertTrue(again.contains("Example Pack ready. Stardust: 3"), again);
        game.quit();
    }
}
