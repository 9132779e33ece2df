/*
 * Drives a started game through Typed.run scripts of key presses, clicks, ticks and commands, then
 * checks the printed text and static mod state. The tests cover a ticking passive and its linked
 * effect, a hotkey with a cooldown, a locked ultimate, a starfall effect whose state runs out, and
 * the toolkit's timed, item and clone helpers. Each test starts its own game on the per-test
 * temporary world and quits it at the end. The toolkit tests call the factories directly on the
 * server level and player taken from that game.
 */
package net.eltario.familiarsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarEffectRegistration;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbilityJobsTest {
    /**
     * Cheat command that unlocks the owlet; it must run before the owlet's menu entry can be
     * summoned.
     */
    private static final String OWLET_UNLOCK = "/cheats familiarsmod unlock_familiar examplepack:owlet";
    /** A pack's own entity kinds for the toolkit: a plain entity and a mob. */
    private static final EntityType<Entity> MARKER = EntityType.Builder.<Entity>m_20704_((type, level) -> new Entity(type, level) { },
            MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20712_("marker");
    private static final EntityType<Mob> WALKER = EntityType.Builder.<Mob>m_20704_((type, level) -> new Mob(type, level) { },
            MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20712_("walker");

    /**
     * JUnit makes a fresh directory for each test, so every Main.start in a test begins from an
     * empty world unless the same test starts it again.
     */
    @TempDir
    Path world;

    /**
     * Counts how often part occurs in text by splitting on it as a literal. The -1 limit keeps
     * trailing empty pieces, so a match at the very end still counts: "a,b," split on "," gives 3
     * pieces and a count of 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    // Job 6, and job 21's @LinkedAbilities: the owlet's chime primes glow, which none of the owlet's slots hold.
    @Test
    void tickingChimeAndItsLinkedGlowRunUntilUnequipped() throws Exception {
        Main game = Main.start(world, "AbilityPassive");
        // The clicks open the menu, pick the owlet entry and summon it; the assertion below pins
        // the chime at exactly two hoots within these 105 ticks.
        String owlet = Typed.run(game, OWLET_UNLOCK, "press e", "click 460 198", "click 277 194", "click 480 370", "tick 105", "look");
        assertTrue(owlet.contains("glowing"), owlet);
        assertEquals(2, count(owlet, "Your owlet hoots softly."), owlet);

        // The 565,158 click unequips the owlet. Since 105 ticks gave two hoots, 120 ticks would
        // show at least one more if the chime still ran, so neither the hoot nor the linked glow
        // may appear.
        String unequipped = Typed.run(game, "click 565 158", "tick 120", "look");
        assertFalse(unequipped.contains("hoots"), unequipped);
        assertFalse(unequipped.contains("glowing"), unequipped);
        game.quit();
    }

    @Test
    void hotkeyRunsOnPressAndWaitsOutItsCooldownWhileLockedUltimateStaysSilent() throws Exception {
        Main game = Main.start(world, "AbilityHotkey");
        // No entry is clicked, so the summon acts on the first selected familiar. Escape closes
        // the menu so that later key presses reach the game, and 5 ticks let the familiar spawn.
        Typed.run(game, "press e", "click 460 198", "click 480 370", "press esc", "tick 5");
        String first = Typed.run(game, "press x");
        assertTrue(first.contains("Blink!"), first);
        // clientCooldowns is the client's copy of the blink cooldown; a value above zero shows the
        // server's cooldown reached the client for the cooldown bar.
        assertTrue(AbilityActionManager.clientCooldowns.getOrDefault("blink", 0L) > 0, "cooldown bar data for blink");

        // A second press with no ticks in between falls inside the cooldown and must give only the
        // refusal.
        String again = Typed.run(game, "press x");
        assertTrue(again.contains("This ability is on cooldown!"), again);
        assertFalse(again.contains("Blink!"), again);

        // Slot 2 is not unlocked in this test, unlike the starfall test, so holding and releasing
        // z must not start the ultimate.
        String ultimate = Typed.run(game, "hold z", "tick 5", "release z");
        assertFalse(ultimate.contains("Stars begin to fall!"), ultimate);

        // After 100 more ticks the cooldown has run out, so blink fires again.
        String later = Typed.run(game, "tick 100", "press x");
        assertTrue(later.contains("Blink!"), later);
        game.quit();
    }

    @Test
    void ultimateStartsStarfallWhoseEffectProcessorRunsUntilItsStateRunsOut() throws Exception {
        Main game = Main.start(world, "AbilityStarfall");
        // Unlocking sprite slot 2 first is what lets the z hold below start the ultimate.
        Typed.run(game, "/cheats familiarsmod unlock_slot examplepack:sprite 2",
                "press e", "click 460 198", "click 480 370", "press esc", "tick 5");
        String started = Typed.run(game, "hold z", "release z");
        assertTrue(started.contains("Stars begin to fall!"), started);

        // Over 80 ticks the starfall state yields three falling stars and a stardust total of 3.
        // Afterwards activeEffects must hold no entry for the player's UUID, so the processor was
        // dropped once its state ran out.
        String stars = Typed.run(game, "tick 80");
        assertEquals(3, count(stars, "A star falls!"), stars);
        assertTrue(stars.contains("Stardust: 3"), stars);
        assertFalse(FamiliarEffectRegistration.activeEffects.containsKey(game.player().m_142081_()));
        game.quit();
    }

    // Job 25: the toolkit's delays count from now on a server that has run a while; the follower follows its target.
    @Test
    void toolkitTimedHelpersWaitTheirTicksOnAServerThatHasRunAWhile() throws Exception {
        Main game = Main.start(world, "ToolkitTimed");
        // The 200 ticks move the server clock well away from zero, so each 40-tick lifetime or
        // delay below must be measured from this point.
        Typed.run(game, "tick 200");
        ServerPlayer player = game.player();
        ServerLevel level = (ServerLevel) player.f_19853_;
        BlockPos ice = player.m_142538_().m_142082_(0, 3, 0);
        Vec3 spot = player.m_20182_().m_82520_(20, 0, 0);
        // One-element arrays let the callback lambdas, which can capture only effectively final
        // locals, hand back the spawned entities.
        Entity[] temporary = new Entity[1];
        Entity[] delayed = new Entity[1];
        // Every helper here gets a 40-tick lifetime or delay. The check at 20 ticks must see them
        // active or pending, and the check at 50 ticks must see them over.
        MethodCreationFactory.createTemporaryBlock(level, ice, Blocks.f_50126_.m_49966_(), 40);
        MethodCreationFactory.createTemporaryLightSource(level, ice.m_7494_(), 15, 40);
        MethodCreationFactory.spawnTemporaryEntity(MARKER, level, spot, 40, entity -> temporary[0] = entity);
        MethodCreationFactory.spawnEntityDelayed(MARKER, level, spot, 40, entity -> delayed[0] = entity);
        MethodCreationFactory.applyKnockbackImmunity(player, 40);
        MethodCreationFactory.spawnFollowingEntity(WALKER, level, player, 2, 40);
        // The teleport comes after the follower spawns, so the later distance check shows the
        // follower has kept up with the moved player.
        MethodCreationFactory.teleportEntityTo(player, player.m_20182_().m_82520_(5, 0, 0));

        Typed.run(game, "tick 20");
        // At 20 ticks the temporary block and the light source above it are still in place, the
        // temporary entity is alive and the delayed one has not appeared.
        assertTrue(level.m_8055_(ice).m_60713_(Blocks.f_50126_) && level.m_8055_(ice.m_7494_()).m_60713_(Blocks.f_152480_));
        assertTrue(temporary[0].m_6084_() && delayed[0] == null);
        // The attribute changed by applyKnockbackImmunity reads 1.0 inside its 40 ticks and 0.0
        // after them.
        assertEquals(1.0, player.m_21051_(Attributes.f_22278_).m_22135_());
        Mob walker = level.m_143280_(WALKER, mob -> true).get(0);
        assertTrue(walker.m_20280_(player) <= 4.0, "follower at " + walker.m_20182_());

        // 30 more ticks bring the total to 50, past the 40-tick end of every helper. The block and
        // light are gone, the temporary entity is dead, the delayed entity is now in the world and
        // the follower has been removed.
        Typed.run(game, "tick 30");
        assertTrue(level.m_8055_(ice).m_60795_() && level.m_8055_(ice.m_7494_()).m_60795_());
        assertTrue(!temporary[0].m_6084_() && delayed[0].isAddedToWorld());
        assertEquals(0.0, player.m_21051_(Attributes.f_22278_).m_22135_());
        assertTrue(level.m_143280_(WALKER, mob -> true).isEmpty());
        game.quit();
    }

    // Job 25: an exchange takes nothing when too few items are held, and drops what a full inventory cannot take;
    // a clone gets a UUID of its own, so the level takes it.
    @Test
    void toolkitExchangeKeepsItemsItCannotTradeAndClonesAppear() throws Exception {
        Main game = Main.start(world, "ToolkitItems");
        ServerPlayer player = game.player();
        ServerLevel level = (ServerLevel) player.f_19853_;
        ItemStack poppy = new ItemStack(Items.f_41940_);
        ItemStack dandelion = new ItemStack(Items.f_41939_);
        Typed.run(game, "/give minecraft:poppy 3");
        // With only 3 poppies held, an exchange costing 5 fails and leaves all 3 in the inventory.
        assertFalse(EffectCreationFactory.exchangeItems(player, poppy, dandelion, 5));
        assertEquals(3, MethodCreationFactory.countItemsInInventory(player, Items.f_41940_));

        // 3 + 2301 = 2304 poppies fill all 36 main slots at 64 each. Taking 5 leaves one stack of
        // 59 and no empty slot, so the dandelion cannot be added and is dropped as the one item
        // entity near the player.
        Typed.run(game, "/give minecraft:poppy 2301");
        assertTrue(EffectCreationFactory.exchangeItems(player, poppy, dandelion, 5));
        assertEquals(1, level.m_45976_(ItemEntity.class, player.m_142469_().m_82400_(1.0)).size());

        Entity original = MethodCreationFactory.spawnEntity(MARKER, level, player.m_20182_().m_82520_(3, 0, 0));
        // The clone stands one block past the original. Being in the world and making a count of
        // two shows it did not clash with the original's UUID.
        Entity clone = MethodCreationFactory.cloneEntity(original, player.m_20182_().m_82520_(4, 0, 0));
        assertTrue(clone.isAddedToWorld());
        assertEquals(2, level.m_143280_(MARKER, entity -> true).size());
        game.quit();
    }
}
