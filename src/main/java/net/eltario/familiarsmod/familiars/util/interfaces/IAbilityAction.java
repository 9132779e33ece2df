/*
 * Functional interface for an action performed on a given player, usable as a lambda.
 */
package net.eltario.familiarsmod.familiars.util.interfaces;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IAbilityAction {
    void apply(Player player);
}
