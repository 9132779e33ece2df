/*
 * Clicks through the familiars settings screens at fixed GUI coordinates and checks the screen
 * name and widget text that look prints. The tests cover going from the gear to Server Settings
 * and back. They cover editing a familiar's ability and requirements there, and that such edits
 * are read again when the same world is started a second time.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerSettingsJobsTest {
    // inventory button, gear button, "Server Settings" button
    private static final String[] TO_SERVER_SETTINGS = {"press e", "click 460 198", "click 758 152", "click 480 270"};

    @TempDir
    Path world;

    @Test
    void gearOpensSettingsWhichLeadsToServerSettingsAndBack() throws Exception {
        Main game = Main.start(world, "SettingsNav");
        String settings = Typed.run(game, "press e", "click 460 198", "click 758 152", "look");
        assertTrue(settings.contains("screen: FamiliarsMenuSettingsMenu"), settings);
        assertTrue(settings.contains("\"Server Settings\" at 420,260"), settings);

        String server = Typed.run(game, "click 480 270", "look");
        assertTrue(server.contains("screen: FamiliarsServerSettingsMenu"), server);

        // The same point, 480,378, acts as the back button on both screens: first back to
        // settings, then back to the main familiars menu.
        String back = Typed.run(game, "click 480 378", "tick", "look");
        assertTrue(back.contains("screen: FamiliarsMenuSettingsMenu"), back);
        String menu = Typed.run(game, "click 480 378", "look");
        // The newline keeps this from matching the longer name FamiliarsMenuSettingsMenu.
        assertTrue(menu.contains("screen: FamiliarsMenu\n"), menu);
        String esc = Typed.run(game, "click 758 152", "press esc", "look");
        // Escape on the settings screen returns to FamiliarsMenu rather than leaving the menus.
        assertTrue(esc.contains("screen: FamiliarsMenu\n"), esc);
        game.quit();
    }

    @Test
    void serverSettingsReassignAbilityAndSetRequirements() throws Exception {
        Main game = Main.start(world, "SettingsEdit");
        Typed.run(game, TO_SERVER_SETTINGS);
        // Sprite (selected): slot 1's ability from glow to chime, familiar XP cost up by one
        String edited = Typed.run(game, "click 650 220", "click 640 325", "click 738 168", "tick 2", "look");
        assertTrue(edited.contains(") Chime\n"), edited);
        // The familiar XP cost is shown at 737,166, next to the 738,168 click that raised it, and
        // reads 1 after that one raise.
        assertTrue(edited.contains("(737,166) 1\n"), edited);

        // Owlet: quest requirement from flowerQuest to stargazerQuest, shown in the player's menu
        Typed.run(game, "click 277 198", "click 650 170 right", "click 650 170", "click 650 270", "tick 2");
        String menu = Typed.run(game, "press esc", "press e", "click 460 198", "click 480 370", "click 277 194", "tick 5", "look");
        // Stargazer and the hoot text appear in the player's own menu, reached afresh through the
        // inventory, so the new requirement reached the player's view.
        assertTrue(menu.contains(") Stargazer\n"), menu);
        assertTrue(menu.contains("Your owlet hoots softly."), menu);
        game.quit();
    }

    @Test
    void serverCustomisationsAreLoadedOnTheNextStart() throws Exception {
        Main game = Main.start(world, "SettingsKeep");
        Typed.run(game, TO_SERVER_SETTINGS);
        // right-click Owlet's grid button (disable), then Sprite's slot 1 from glow to chime
        Typed.run(game, "click 277 198 right", "click 650 220", "click 640 325", "tick 2", "press esc");
        game.quit();

        // Same folder and world name, so this start must load what the first run saved before
        // quit.
        game = Main.start(world, "SettingsKeep");
        String refused = Typed.run(game, "/cheats familiarsmod unlock_familiar examplepack:owlet");
        // Owlet's disabled flag survived the restart, so the unlock cheat is refused.
        assertTrue(refused.contains("Familiar is disabled: examplepack:owlet"), refused);
        Typed.run(game, TO_SERVER_SETTINGS);
        String reopened = Typed.run(game, "look");
        assertTrue(reopened.contains("(340,126) 1"), reopened);
        // The reopened screen still shows Chime for Sprite's edited slot.
        assertTrue(reopened.contains(") Chime\n"), reopened);
        game.quit();
    }
}
