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
    void inventoryButtonOpensMenuAndSummonSpawnsFamiliar() throws Exception {
        Main game = Main.start(world, "MenuPlayer");
        String menu = Typed.run(game, "press e", "click 460 198", "look");
        assertTrue(menu.contains("screen: FamiliarsMenu"), menu);
        assertTrue(menu.contains("Sprite"), menu);

        String summoned = Typed.run(game, "click 480 370", "tick 5", "look");
        assertTrue(summoned.contains("SpriteFamiliar at"), summoned);
        assertTrue(summoned.contains("glowing"), summoned);
        game.quit();
    }
}
