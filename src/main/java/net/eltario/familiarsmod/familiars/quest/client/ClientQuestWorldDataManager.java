package net.eltario.familiarsmod.familiars.quest.client;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsmod.familiars.quest.QuestWorldDataManager;

/**
 * Client-side manager for quest world data that syncs with the server.
 */
@OnlyIn(Dist.CLIENT)
public class ClientQuestWorldDataManager {
    
    /**
     * Updates the client's quest world data when received from the server.
     */
    public static void updateClientData(ResourceLocation familiarId, CompoundTag data) {
        // When f_91074_ is null the received data is dropped, not queued.
        Player clientPlayer = Minecraft.m_91087_().f_91074_;
        if (clientPlayer != null) {
            UUID playerId = clientPlayer.m_142081_();
            // Store in the client-side cache of QuestWorldDataManager
            QuestWorldDataManager.getInstance();
            // Keyed by the local player's UUID, then by familiar. A later update for the same
            // familiar replaces the stored tag.
            QuestWorldDataManager.clientQuestData
                .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                .put(familiarId, data);
        }
    }
}
