/*
 * Tests the server cheat commands that lock and unlock familiars and ability slots, one at a time
 * or in bulk, and the client command that changes a familiar's menu scale and y-offset. Each test
 * types commands through Typed.run and reads the printed chat and error lines. It then checks the
 * unlock managers and registry data for the player's UUID directly.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminJobsTest {
    private static final ResourceLocation SPRITE = new ResourceLocation("examplepack:sprite");
    private static final ResourceLocation OWLET = new ResourceLocation("examplepack:owlet");

    @TempDir
    Path world;

    @Test
    void cheatsUnlockFamiliarAndSlotAndRefuseUnknownOrLocked() throws Exception {
        Main game = Main.start(world, "AdminCheats");
        UUID id = game.player().m_142081_();
        // Three refusals: an unknown familiar id, a slot of a familiar that is not yet unlocked,
        // and slot 3, which the argument bound rejects because slots run 0 to 2.
        String refused = Typed.run(game,
                "/cheats familiarsmod unlock_familiar examplepack:nope",
                "/cheats familiarsmod unlock_slot examplepack:owlet 1",
                "/cheats familiarsmod unlock_slot examplepack:sprite 3");
        assertTrue(refused.contains("Familiar does not exist: examplepack:nope"), refused);
        assertTrue(refused.contains("Familiar is not unlocked: examplepack:owlet"), refused);
        assertTrue(refused.contains("[error] Integer must not be more than 2"), refused);

        // Order matters here, because the owlet must be unlocked before its slot 2 can be.
        String done = Typed.run(game,
                "/cheats familiarsmod unlock_familiar examplepack:owlet",
                "/cheats familiarsmod unlock_slot examplepack:owlet 2");
        assertTrue(done.contains("Successfully unlocked familiar examplepack:owlet"), done);
        assertTrue(FamiliarRegistryAPI.getFamiliarData(id, OWLET).isUnlocked());
        assertTrue(AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(id, OWLET, 2));

        // Locks the slot first and the familiar second, undoing the unlocks above in reverse
        // order.
        Typed.run(game, "/cheats familiarsmod lock_slot examplepack:owlet 2",
                "/cheats familiarsmod lock_familiar examplepack:owlet");
        assertFalse(AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(id, OWLET, 2));
        assertFalse(FamiliarRegistryAPI.getFamiliarData(id, OWLET).isUnlocked());
        game.quit();
    }

    @Test
    void relockAllRemovesTheSummonedFamiliarAndBulkUnlocksOpenFamiliarsAndSlots() throws Exception {
        Main game = Main.start(world, "AdminBulk");
        UUID id = game.player().m_142081_();
        // Summons the sprite with its glow; relock_all must also remove the summoned entity and
        // end the glow. The count of 1 shows the sprite was the only unlocked familiar at that
        // point.
        Typed.run(game, "press e", "click 460 198", "click 480 370", "press esc", "tick 5");
        String relocked = Typed.run(game, "/cheats familiarsmod relock_all", "tick 5", "look");
        assertTrue(relocked.contains("Successfully relocked 1 familiars"), relocked);
        assertFalse(relocked.contains("SpriteFamiliar at"), relocked);
        assertFalse(relocked.contains("glowing"), relocked);
        assertFalse(FamiliarRegistryAPI.getFamiliarData(id, SPRITE).isUnlocked());

        // The bulk familiar unlock opens both example familiars but no slots, so owlet slot 1
        // stays locked.
        String familiars = Typed.run(game, "/cheats familiarsmod unlock_all_familiars");
        assertTrue(familiars.contains("Successfully unlocked 2 familiars"), familiars);
        assertTrue(FamiliarRegistryAPI.getFamiliarData(id, SPRITE).isUnlocked());
        assertTrue(FamiliarRegistryAPI.getFamiliarData(id, OWLET).isUnlocked());
        assertFalse(AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(id, OWLET, 1));

        // sprite's slot 3 and owlet's slots 2 and 3 were locked
        String slots = Typed.run(game, "/cheats familiarsmod unlock_all_slots");
        assertTrue(slots.contains("Successfully unlocked 3 ability slots"), slots);
        // Checks all three slots, 0 to 2, on both familiars after the bulk slot unlock.
        for (ResourceLocation familiar : new ResourceLocation[] {SPRITE, OWLET}) {
            for (int slot = 0; slot < 3; slot++) {
                assertTrue(AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(id, familiar, slot));
            }
        }

        // grand_unlock after a fresh relock_all reports both familiars unlocked again.
        String grand = Typed.run(game, "/cheats familiarsmod relock_all", "/cheats familiarsmod grand_unlock");
        assertTrue(grand.contains("Successfully unlocked 2 familiars"), grand);
        assertTrue(FamiliarRegistryAPI.getFamiliarData(id, OWLET).isUnlocked());
        game.quit();
    }

    @Test
    void clientCommandsSetMenuScaleAndOffsetWithinBounds() throws Exception {
        Main game = Main.start(world, "AdminClient");
        // The later assertions read the new values through this same reference, so the commands
        // change this shared object. The old values are kept so they can be restored.
        FamiliarRegistryAPI.FamiliarData sprite = FamiliarRegistryAPI.getGlobalFamiliarData(SPRITE);
        float scale = sprite.scale;
        int yOffset = sprite.yOffset;
        // The edge values 50 and -100 are accepted. 101 and -101 fall outside the bounds of 100.0
        // and -100 and are refused by the argument parser, while the unknown id reaches the
        // command, which reports it.
        String printed = Typed.run(game,
                "/familiarsmod_client menu examplepack:sprite menu_scale 50",
                "/familiarsmod_client menu examplepack:sprite menu_yoffset -100",
                "/familiarsmod_client menu examplepack:sprite menu_scale 101",
                "/familiarsmod_client menu examplepack:sprite menu_yoffset -101",
                "/familiarsmod_client menu examplepack:nope menu_scale 5");
        assertTrue(printed.contains("New scale: 50.0F"), printed);
        assertTrue(printed.contains("New y-offset: -100"), printed);
        assertTrue(printed.contains("[error] Float must not be more than 100.0"), printed);
        assertTrue(printed.contains("[error] Integer must not be less than -100"), printed);
        assertTrue(printed.contains("[error] Familiar not found!"), printed);
        assertEquals(50.0F, sprite.scale);
        assertEquals(-100, sprite.yOffset);
        // Puts the shared values back so that later tests start from the originals.
        sprite.scale = scale;
        sprite.yOffset = yOffset;
        game.quit();
    }
}
