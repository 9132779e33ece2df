/*
 * Tests the Familiars menu's features by clicking fixed screen positions: buying a slot or
 * familiar with XP levels, adding familiars to quick-swap with right clicks and cycling them with
 * the bracket keys, changing skins by clicking the model, and the sound and HUD position buttons.
 * Checks read the `look` text, which prints elements with their coordinates, and the managers'
 * static state for the player's UUID.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quickswap.QuickSwapManager;
import net.eltario.familiarsmod.familiars.util.interfaces.ISkinnableFamiliar;
import net.eltario.familiarsmod.network.server.general.ServerFamiliarConfig;
import net.eltario.familiarsmod.screen.cooldownbaroverlay.CooldownBarRenderer;
import net.eltario.familiarsmod.screen.quickswapoverlay.QuickSwapHudOverlay;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5, 8, 10 and 11: XP unlocks, quick-swap, skins, sound and HUD position, all from the Familiars menu. */
class MenuFeatureJobsTest {
    private static final ResourceLocation SPRITE = new ResourceLocation("examplepack", "sprite");
    private static final ResourceLocation OWLET = new ResourceLocation("examplepack", "owlet");
    // Menu positions taken from `look` (GUI 960x540)
    private static final String OPEN_MENU = "click 460 198";
    private static final String SPRITE_ENTRY = "click 237 194";
    private static final String OWLET_ENTRY = "click 277 194";
    /**
     * XP button beside the selected familiar; the one at 738,317 in the same column buys ability
     * slot 3.
     */
    private static final String FAMILIAR_XP = "click 738 160";
    private static final String SLOT3_XP = "click 738 317";
    private static final String SUMMON = "click 480 370";

    @TempDir
    Path world;

    @Test
    void xpButtonUnlocksAbilitySlotAndSpendsLevels() throws Exception {
        Main game = Main.start(world, "FeatureXp");
        // With 30 levels, buying slot 3 succeeds, Starfall fills the slot and the level display
        // drops to 25, so the slot cost 5 levels.
        String slot = Typed.run(game, "/xp 30", "press e", OPEN_MENU, SLOT3_XP, "tick 3", "look");
        assertTrue(slot.contains("Ability slot 3 unlocked for sprite"), slot);
        assertTrue(slot.contains(") Starfall\n"), slot);
        assertTrue(slot.contains(") 25\n"), slot);
        game.quit();
    }

    @Test
    void slotStaysLockedWithoutEnoughLevels() throws Exception {
        Main game = Main.start(world, "FeatureXpShort");
        // With 3 levels, below the cost of 5, the purchase is refused and the level display stays
        // at 3.
        String refused = Typed.run(game, "/xp 3", "press e", OPEN_MENU, SLOT3_XP, "tick 3", "look");
        assertTrue(refused.contains("[chat] You don't have enough XP levels for that."), refused);
        assertFalse(refused.contains(") Starfall\n"), refused);
        assertTrue(refused.contains(") 3\n"), refused);
        game.quit();
    }

    @Test
    void rightClickedFamiliarsAreCycledWithBrackets() throws Exception {
        Main game = Main.start(world, "FeatureSwap");
        // The owlet is bought first so that both familiars can be right-clicked into quick-swap,
        // sprite then owlet, which sets the cycle order.
        Typed.run(game, "/xp 30", "press e", OPEN_MENU, OWLET_ENTRY, FAMILIAR_XP, "tick 3",
                SPRITE_ENTRY + " right", OWLET_ENTRY + " right", "tick 2", "press esc");
        // ] steps forward, first to the sprite and then to the owlet, which replaces it; [ steps
        // back to the sprite. Only one familiar is present at a time.
        String first = Typed.run(game, "press ]", "tick 3", "look");
        assertTrue(first.contains("SpriteFamiliar at"), first);
        String second = Typed.run(game, "press ]", "tick 3", "look");
        assertTrue(second.contains("OwletFamiliar at") && !second.contains("SpriteFamiliar at"), second);
        String back = Typed.run(game, "press [", "tick 3", "look");
        assertTrue(back.contains("SpriteFamiliar at") && !back.contains("OwletFamiliar at"), back);
        game.quit();
    }

    @Test
    void secondRightClickTakesFamiliarOutOfQuickSwap() throws Exception {
        Main game = Main.start(world, "FeatureSwapOff");
        UUID id = game.player().m_142081_();
        // A right click toggles membership: the first adds the sprite to quick-swap, and a second
        // on the same entry removes it.
        Typed.run(game, "press e", OPEN_MENU, SPRITE_ENTRY + " right", "tick 2");
        assertTrue(QuickSwapManager.getInstance().isFamiliarInQuickSwap(id, SPRITE));
        Typed.run(game, SPRITE_ENTRY + " right", "tick 2");
        assertFalse(QuickSwapManager.getInstance().isFamiliarInQuickSwap(id, SPRITE));
        game.quit();
    }

    @Test
    void clickingTheModelChangesTheSummonedFamiliarsSkin() throws Exception {
        Main game = Main.start(world, "FeatureSkin");
        // The model at 480,260 is clicked after summoning. A left click leaves skin index 1, and a
        // right click returns it to 0.
        Typed.run(game, "press e", OPEN_MENU, SUMMON, "tick 3", "click 480 260", "tick 2");
        ISkinnableFamiliar sprite = (ISkinnableFamiliar) FamiliarEventHandler.getActiveFamiliar(game.player());
        assertEquals(1, sprite.getSkinIndex());
        Typed.run(game, "click 480 260 right", "tick 2");
        assertEquals(0, sprite.getSkinIndex());
        game.quit();
    }

    @Test
    void soundButtonTogglesAndHudButtonMovesOverlays() throws Exception {
        Main game = Main.start(world, "FeatureHud");
        String hudButton = "click 553 160";
        // The 407,160 button turns sounds off, and one click of the HUD button moves both
        // overlays' x position to 160.
        Typed.run(game, "press e", OPEN_MENU, "click 407 160", hudButton, "press esc");
        assertFalse(ServerFamiliarConfig.areSoundsEnabled(game.player().m_142081_()));
        try {
            assertEquals(160, QuickSwapHudOverlay.getPositionX());
            assertEquals(160, CooldownBarRenderer.getPositionX());
            // Three poppies should put the Flower Picker quest line on the overlay, so its drawn
            // position can be checked.
            String overlay = Typed.run(game, "/give minecraft:poppy 3", "tick 25", "look");
            // centred at 640 (was 320); lower if another quest is still shown above it
            assertTrue(overlay.matches("(?s).*\\(601,\\d+\\) Flower Picker\\n.*"), overlay);
        } finally {
            // back round to DEFAULT: the positions are shared by every game in this JVM
            Typed.run(game, "press e", OPEN_MENU, hudButton, hudButton, hudButton, hudButton, hudButton, "press esc");
        }
        // Five more clicks return the position to -160, so the HUD button cycles through six
        // positions in all.
        assertEquals(-160, QuickSwapHudOverlay.getPositionX());
        game.quit();
    }
}
