package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12, 19 and 20: login sync, the example pack's registered familiars and its familiars_definition.json. */
class PackApiJobsTest {
    private static final ResourceLocation OWLET = new ResourceLocation("examplepack", "owlet");
    private static final String OPEN_MENU = "click 460 198";
    private static final String OWLET_ENTRY = "click 277 194";

    @TempDir
    Path world;

    @Test
    void loginSyncGivesTheMenuSavedUnlocksAndQuestProgress() throws Exception {
        Main game = Main.start(world, "PackApiSync");
        // buy the owlet, summon it and let the pack's tracker quest count three seconds
        Typed.run(game, "/xp 30", "press e", OPEN_MENU, OWLET_ENTRY, "click 738 160", "tick 2", "click 480 370",
                "press esc", "tick 60");
        game.quit();

        game = Main.start(world, "PackApiSync");
        String menu = Typed.run(game, "press e", OPEN_MENU, OWLET_ENTRY, "look");
        assertFalse(menu.contains("LOCKED"), menu);
        assertTrue(menu.contains(") Chime\n"), menu);
        assertTrue(menu.contains("out: 3 of 10"), menu);
        game.quit();
    }

    @Test
    void registeredFamiliarsAreListedWithTheirNamesAndDescriptions() throws Exception {
        Main game = Main.start(world, "PackApiRegister");
        String sprite = Typed.run(game, "press e", OPEN_MENU, "look");
        assertTrue(sprite.contains(") Sprite\n") && sprite.contains("A cheerful light"), sprite);
        String owlet = Typed.run(game, OWLET_ENTRY, "look");
        assertTrue(owlet.contains("Locked Familiar"), owlet);
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getFamiliarData(game.player().m_142081_(), OWLET);
        assertEquals(FamiliarRarity.RARE, data.getRarity());
        assertEquals("Example Pack", data.getPackName());
        game.quit();
    }

    @Test
    void definitionJsonSetsUnlockPrerequisitesAndSlots() throws Exception {
        Main game = Main.start(world, "PackApiJson");
        String sprite = Typed.run(game, "press e", OPEN_MENU, "look");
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
