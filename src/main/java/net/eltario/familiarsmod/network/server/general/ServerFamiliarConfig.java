/*
 * Keeps each player's sound on/off choice in a static map keyed by UUID. A player with no entry
 * counts as having sounds enabled.
 */
package net.eltario.familiarsmod.network.server.general;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServerFamiliarConfig
{
	private static final Map<UUID, Boolean> playerSoundPreferences = new  HashMap<>();

	public static boolean areSoundsEnabled(UUID playerUUID)
	{
		return playerSoundPreferences.getOrDefault(playerUUID, true);
	}

	public static void setSoundsEnabled(UUID playerUUID, boolean enabled)
	{
		playerSoundPreferences.put(playerUUID, enabled);
	}
}
