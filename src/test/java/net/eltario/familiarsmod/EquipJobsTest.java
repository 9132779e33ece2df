/*
 * Checks three things: an equipped familiar is removed with its abilities on unequip, it survives
 * death and a quit and restart on the same world, and it follows the player between dimensions.
 * Each test summons the sprite through the menu clicks, then reads the `look` text and the event
 * handler's equipped state.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EquipJobsTest {
    @TempDir
    Path world;

    @Test
    void unequipThroughTheMenuRemovesTheFamiliarAndEndsItsAbilities() throws Exception {
        Main game = Main.start(world, "EquipUnequip");
        String summoned = Typed.run(game, "press e", "click 460 198", "click 480 370", "tick 5");
        assertTrue(summoned.contains("Your sprite settles in beside you."), summoned);
        // The 565,158 click hits the unequip button. Afterwards that button shows as inactive at
        // 560,152 with size 16x16, and the menu reads No Familiar Equipped.
        String gone = Typed.run(game, "click 565 158", "tick 5", "look");
        assertTrue(gone.contains("Your sprite fades away."), gone);
        assertFalse(gone.contains("SpriteFamiliar at"), gone);
        assertFalse(gone.contains("glowing"), gone);
        assertTrue(gone.contains("No Familiar Equipped"), gone);
        assertTrue(gone.contains("FamiliarsMenu$1 \"\" at 560,152 size 16x16 (inactive)"), gone);
        assertNull(FamiliarEventHandler.getEquippedFamiliar(game.player().m_142081_()));
        game.quit();
    }

    @Test
    void familiarIsKeptAcrossDeathAndAcrossQuitAndStartingAgain() throws Exception {
        Main game = Main.start(world, "EquipKeep");
        Typed.run(game, "press e", "click 460 198", "click 480 370", "press esc");
        // After /kill and respawn there must be exactly one sprite, not an old one plus a new one,
        // and its glow must still apply.
        String respawned = Typed.run(game, "/kill", "tick 5", "look");
        assertEquals(1, respawned.split("SpriteFamiliar at", -1).length - 1, respawned);
        assertTrue(respawned.contains("glowing"), respawned);
        game.quit();

        // Starting again with the same name on the same temporary world loads the saved state, so
        // the familiar returns without any menu clicks.
        Main again = Main.start(world, "EquipKeep");
        String restarted = Typed.run(again, "tick 5", "look");
        assertTrue(restarted.contains("SpriteFamiliar at"), restarted);
        assertTrue(restarted.contains("glowing"), restarted);
        again.quit();
    }

    @Test
    void familiarFollowsItsPlayerIntoAnotherDimensionAndBack() throws Exception {
        Main game = Main.start(world, "EquipTravel");
        Typed.run(game, "press e", "click 460 198", "click 480 370", "press esc");
        String nether = Typed.run(game, "travel minecraft:the_nether", "tick 5", "look");
        assertTrue(nether.contains("dimension: minecraft:the_nether"), nether);
        assertTrue(nether.contains("SpriteFamiliar at") && nether.contains("glowing"), nether);

        // After coming back, one sprite remains and the nether holds no entities, so the familiar
        // moved rather than being copied. The unknown dimension only prints an error.
        String back = Typed.run(game, "travel minecraft:overworld", "tick 5", "look", "travel minecraft:nope");
        assertEquals(1, back.split("SpriteFamiliar at", -1).length - 1, back);
        assertTrue(game.player().m_20194_().level(new ResourceLocation("minecraft:the_nether")).entitiesView().isEmpty());
        assertTrue(back.contains("No such dimension: minecraft:nope"), back);
        game.quit();
    }
}
