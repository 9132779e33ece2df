/*
 * Checks that the example pack's familiars appear in the menu with the names, descriptions,
 * abilities, quests and costs from their definitions. The sprite, selected when the menu opens,
 * shows Glow and Blink and a locked third slot costing 5. The owlet, selected next, shows as
 * locked with a cost of 10 and its Flower Picker quest.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 19 and 20: the example pack's registered familiars and its familiars_definition.json. */
class PackApiJobsTest {
    private static final String OPEN_MENU = "click 460 198";
    private static final String OWLET_ENTRY = "click 277 194";

    @TempDir
    Path world;

    @Test
    void registeredFamiliarsAreListedWithTheDefinitionsPrerequisitesAndSlots() throws Exception {
        Main game = Main.start(world, "PackApiRegister");
        String sprite = Typed.run(game, "press e", OPEN_MENU, "look");
        assertTrue(sprite.contains(") Sprite\n") && sprite.contains("A cheerful light"), sprite);
        assertTrue(sprite.contains(") Glow\n"), sprite);
        assertTrue(sprite.contains(") Blink\n"), sprite);
        assertFalse(sprite.contains(") Starfall\n"), sprite);
        assertTrue(sprite.contains("(737,315) 5\n"), sprite);

        String owlet = Typed.run(game, OWLET_ENTRY, "look");
        assertTrue(owlet.contains("Locked Familiar") && owlet.contains("(735,158) 10\n"), owlet);
        assertTrue(owlet.contains(") Flower Picker\n"), owlet);
        game.quit();
    }
}
