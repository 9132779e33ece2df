/*
 * Keeps per-player ability cooldowns as absolute end times in the per-UUID map held by
 * AbilityActionManager. Writes read the map, change it and store it back through
 * setAbilityCooldowns. Only setCooldown tells a client, and only when the player is a
 * ServerPlayer. Remaining time is the stored end minus the level's current time value.
 */
package net.eltario.factory;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.CooldownSyncPacket;

public class CooldownFactory {

    public static boolean isOnCooldown(Player player, String abilityId) {
        return AbilityActionManager.getInstance().isAbilityOnCooldown(player, abilityId);
    }

    /**
     * Stores currentTime + durationTicks, so a call at time 1000 with 100 ticks records 1100. The
     * packet carries the duration, not that end time.
     */
    public static void setCooldown(Player player, String abilityId, int durationTicks) {
        UUID playerUUID = player.m_142081_();
        long currentTime = player.f_19853_.m_46467_();

        Map<String, Long> abilityCooldowns = AbilityActionManager.getInstance().getAbilityCooldowns(playerUUID);
        abilityCooldowns.put(abilityId, currentTime + durationTicks);

        AbilityActionManager.getInstance().setAbilityCooldowns(playerUUID, abilityCooldowns);
        
        // Send cooldown sync packet to client if we're on the server side
        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            ModNetworking.INSTANCE.sendTo(
                new CooldownSyncPacket(abilityId, durationTicks, playerUUID),
                serverPlayer.f_8906_.m_6198_(),
                NetworkDirection.PLAY_TO_CLIENT
            );
        }
    }

    /**
     * Only the map held by AbilityActionManager changes; nothing is sent to a client here.
     */
    public static void clearCooldown(Player player, String abilityId) {
        UUID playerUUID = player.m_142081_();

        Map<String, Long> abilityCooldowns = AbilityActionManager.getInstance().getAbilityCooldowns(playerUUID);
        abilityCooldowns.remove(abilityId);

        AbilityActionManager.getInstance().setAbilityCooldowns(playerUUID, abilityCooldowns);
    }

    /**
     * An absent entry defaults to 0, which gives a negative difference, so the result is clamped
     * to 0. For an end of 1200 at time 1150, the result is 50.
     */
    public static long getRemainingCooldown(Player player, String abilityId) {
        UUID playerUUID = player.m_142081_();
        long currentTime = player.f_19853_.m_46467_();

        Map<String, Long> abilityCooldowns = AbilityActionManager.getInstance().getAbilityCooldowns(playerUUID);
        long cooldownEnd = abilityCooldowns.getOrDefault(abilityId, 0L);

        return Math.max(0, cooldownEnd - currentTime);
    }
}
