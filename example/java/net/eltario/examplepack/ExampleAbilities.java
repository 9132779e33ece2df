/*
 * Static ability methods whose annotations give each one its category, cooldown and links. glow,
 * chime and blink act at once, while starfall only stores an int[] countdown under the player's
 * UUID in FamiliarEffectRegistration.activeEffects. processStarfall expects that same array as its
 * state, counts it down, adds stardust through ExampleHooks.StardustDataHandler and reports
 * whether the effect goes on.
 */
package net.eltario.examplepack;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsmod.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsmod.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsmod.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsmod.familiars.util.annotation.LinkedAbilities;

/**
 * The example pack's abilities. Each annotated method is an ability whose id is the method name.
 */
public class ExampleAbilities {
    public static final String STARFALL_EFFECT = "examplepack:starfall";
    /**
     * Starting count for starfall: from 60, processStarfall awards stardust when the counter
     * reaches 40, 20 and 0, three stars in all, and ends on the call that reaches 0.
     */
    private static final int STARFALL_TICKS = 60;

    @AbilityCategory(value = "potion", potionEffect = "minecraft:glowing")
    public static void glow(Player player) {
        EffectCreationFactory.applyGlowingEffect(player, Integer.MAX_VALUE, 0);
    }

    /** Linked: while the familiar that chimes is out, its owner glows too. */
    @AbilityCategory(value = "ticking", ticking = true)
    @AbilityFormat(targetInt = 5, targetString = "seconds between chimes")
    @LinkedAbilities(primed = "glow")
    public static void chime(Player player) {
        // The "chime" cooldown gates the message: while it runs, calls return at once, so the
        // message shows at most once per cooldown however often the ticking ability fires.
        if (CooldownFactory.isOnCooldown(player, "chime")) return;
        CooldownFactory.setCooldown(player, "chime", 100);
        MethodCreationFactory.displayPlayerMessage(player, "Your owlet hoots softly.", ChatFormatting.AQUA);
    }

    @AbilityCategory(value = "hotkey", cooldown = 100)
    public static void blink(Player player) {
        EffectCreationFactory.sendItemActivationEffect(player, new ItemStack(Items.f_41940_));
        MethodCreationFactory.displayPlayerMessage(player, "Blink!", ChatFormatting.LIGHT_PURPLE);
    }

    @AbilityCategory(value = "ultimate", cooldown = 200)
    public static void starfall(Player player) {
        // Creates the player's effect map on first use; casting again replaces the array, so the
        // countdown restarts at 60 rather than stacking.
        FamiliarEffectRegistration.activeEffects
                .computeIfAbsent(player.m_142081_(), id -> new java.util.HashMap<>())
                .put(STARFALL_EFFECT, new int[]{STARFALL_TICKS});
        MethodCreationFactory.displayPlayerMessage(player, "Stars begin to fall!", ChatFormatting.GOLD);
    }

    /** Effect processor for starfall: a star every 20 ticks until the effect runs out. */
    public static Boolean processStarfall(Player player, Object state) {
        int[] ticksLeft = (int[]) state;
        // The array is changed in place, so the entry starfall stored carries the count from call
        // to call.
        ticksLeft[0]--;
        if (ticksLeft[0] % 20 == 0) {
            int stardust = ExampleHooks.StardustDataHandler.addStardust(player.m_142081_(), 1);
            MethodCreationFactory.displayPlayerMessage(player, "A star falls! Stardust: " + stardust, ChatFormatting.YELLOW);
        }
        // False once the count reaches 0 or below, which ends the effect.
        return ticksLeft[0] > 0;
    }
}
