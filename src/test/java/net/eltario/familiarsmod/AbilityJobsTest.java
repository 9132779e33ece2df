package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarEffectRegistration;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbilityJobsTest {
    private static final String OWLET_UNLOCK = "/cheats familiarsmod unlock_familiar examplepack:owlet";

    @TempDir
    Path world;

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    // Job 6, and job 21's @LinkedAbilities: the owlet's chime primes glow, which none of the owlet's slots hold.
    @Test
    void tickingChimeAndItsLinkedGlowRunUntilUnequipped() throws Exception {
        Main game = Main.start(world, "AbilityPassive");
        String owlet = Typed.run(game, OWLET_UNLOCK, "press e", "click 460 198", "click 277 194", "click 480 370", "tick 105", "look");
        assertTrue(owlet.contains("glowing"), owlet);
        assertEquals(2, count(owlet, "Your owlet hoots softly."), owlet);

        String unequipped = Typed.run(game, "click 565 158", "tick 120", "look");
        assertFalse(unequipped.contains("hoots"), unequipped);
        assertFalse(unequipped.contains("glowing"), unequipped);
        game.quit();
    }

    @Test
    void hotkeyRunsOnPressAndWaitsOutItsCooldownWhileLockedUltimateStaysSilent() throws Exception {
        Main game = Main.start(world, "AbilityHotkey");
        Typed.run(game, "press e", "click 460 198", "click 480 370", "press esc", "tick 5");
        String first = Typed.run(game, "press x");
        assertTrue(first.contains("Blink!"), first);
        assertTrue(AbilityActionManager.clientCooldowns.getOrDefault("blink", 0L) > 0, "cooldown bar data for blink");

        String again = Typed.run(game, "press x");
        assertTrue(again.contains("This ability is on cooldown!"), again);
        assertFalse(again.contains("Blink!"), again);

        String ultimate = Typed.run(game, "hold z", "tick 5", "release z");
        assertFalse(ultimate.contains("Stars begin to fall!"), ultimate);

        String later = Typed.run(game, "tick 100", "press x");
        assertTrue(later.contains("Blink!"), later);
        game.quit();
    }

    @Test
    void ultimateStartsStarfallWhoseEffectProcessorRunsUntilItsStateRunsOut() throws Exception {
        Main game = Main.start(world, "AbilityStarfall");
        Typed.run(game, "/cheats familiarsmod unlock_slot examplepack:sprite 2",
                "press e", "click 460 198", "click 480 370", "press esc", "tick 5");
        String started = Typed.run(game, "hold z", "release z");
        assertTrue(started.contains("Stars begin to fall!"), started);

        String stars = Typed.run(game, "tick 80");
        assertEquals(3, count(stars, "A star falls!"), stars);
        assertTrue(stars.contains("Stardust: 3"), stars);
        assertFalse(FamiliarEffectRegistration.activeEffects.containsKey(game.player().m_142081_()));
        game.quit();
    }
}
