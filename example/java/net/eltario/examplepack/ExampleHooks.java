/*
 * Hook classes the pack hands to the mod's login, familiar entity and data interfaces.
 * StardustDataHandler keeps a per-player stardust total in one static map.
 * ExampleAbilities.processStarfall adds to it, and LoginHook reads it to greet the player after
 * login. saveData and loadData copy it to and from the player's CompoundTag under the key
 * "stardust". SpriteEntityHandler only messages the owner when a sprite is set up or removed.
 */
package net.eltario.examplepack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsmod.familiars.util.interfaces.IFamiliarDataHandler;
import net.eltario.familiarsmod.familiars.util.interfaces.IFamiliarEntityHandler;
import net.eltario.familiarsmod.familiars.util.interfaces.IFamiliarLoginHandler;

/**
 * The pack's hooks into the mod: login, familiar entity setup, and its own saved data.
 */
public class ExampleHooks {
    public static class LoginHook implements IFamiliarLoginHandler {
        @Override
        public void onPreLogin(ServerPlayer serverPlayer) {
        }

        @Override
        public void onDataLoaded(ServerPlayer serverPlayer) {
        }

        @Override
        public void onPostLogin(ServerPlayer serverPlayer) {
            int stardust = StardustDataHandler.getStardust(serverPlayer.m_142081_());
            MethodCreationFactory.displayPlayerMessage(serverPlayer, "Example Pack ready. Stardust: " + stardust, ChatFormatting.GREEN);
        }
    }

    public static class SpriteEntityHandler implements IFamiliarEntityHandler {
        @Override
        public void onSetup(LivingEntity serverEntity, Player owner, UUID oldOwner, ResourceLocation familiarId) {
            MethodCreationFactory.displayPlayerMessage(owner, "Your sprite settles in beside you.", ChatFormatting.AQUA);
        }

        @Override
        public void onRemove(LivingEntity serverEntity, Player owner) {
            MethodCreationFactory.displayPlayerMessage(owner, "Your sprite fades away.", ChatFormatting.GRAY);
        }

        @Override
        public boolean canHandle(LivingEntity entity) {
            // Claims only SpriteFamiliar entities; an OwletFamiliar, for one, gives false.
            return entity instanceof SpriteFamiliar;
        }
    }

    /** Stardust collected from starfall, kept in the player's familiar data file. */
    public static class StardustDataHandler implements IFamiliarDataHandler {
        /**
         * Static, so every handler instance and the static accessors share one map keyed by player
         * UUID; an entry stays until loadData overwrites it.
         */
        private static final Map<UUID, Integer> stardust = new HashMap<>();

        public static int getStardust(UUID playerId) {
            return stardust.getOrDefault(playerId, 0);
        }

        public static int addStardust(UUID playerId, int amount) {
            // merge stores the amount for a player with no entry, otherwise adds it to the current
            // total, and returns the new total: a total of 2 plus 1 gives 3.
            return stardust.merge(playerId, amount, Integer::sum);
        }

        @Override
        public void saveData(ServerPlayer serverPlayer, CompoundTag compoundTag) {
            // Writes 0 for a player with no entry, since getStardust defaults to 0.
            compoundTag.m_128405_("stardust", getStardust(serverPlayer.m_142081_()));
        }

        @Override
        public void loadData(ServerPlayer serverPlayer, CompoundTag compoundTag) {
            // Replaces whatever value is held in memory with the one read from the tag.
            stardust.put(serverPlayer.m_142081_(), compoundTag.m_128451_("stardust"));
        }
    }
}
