/*
 * Walks the basic menu path: the inventory button opens the Familiars menu, the summon button
 * spawns the sprite with its glow, and the XP button unlocks the owlet. Each step is checked
 * against the `look` text.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuJobsTest {
    @TempDir
    Path world;

    @Test
    void inventoryButtonOpensMenuWhereSummonSpawnsAndXpUnlocksFamiliars() throws Exception {
        Main game = Main.start(world, "MenuPlayer");
        String menu = Typed.run(game, "press e", "click 460 198", "look");
        assertTrue(menu.contains("screen: FamiliarsMenu"), menu);
        assertTrue(menu.contains(") Familiars\n"), menu);
        assertTrue(menu.contains("Sprite"), menu);

        // No entry is clicked first, so the summon acts on the sprite, which is selected when the
        // menu opens.
        String summoned = Typed.run(game, "click 480 370", "tick 5", "look");
        assertTrue(summoned.contains("SpriteFamiliar at"), summoned);
        assertTrue(summoned.contains("glowing"), summoned);

        // the owlet bought with XP levels: the unlock message names it, and the menu spends ten levels
        String owlet = Typed.run(game, "/xp 30", "click 277 194", "click 738 160", "tick 3", "look");
        assertTrue(owlet.contains("[chat] You unlocked Owlet!"), owlet);
        assertTrue(owlet.contains(") Chime\n") && owlet.contains(") 20\n"), owlet);
        game.quit();
    }
}
