/*
 * Sends one player's full set of unlocked ability slots, keyed by familiar id, and hands the whole
 * map to AbilitySlotUnlockManager.syncUnlockData. encode writes the map as a count followed by
 * entries, each with its own slot count and ints. decode rebuilds it into new HashMap and HashSet
 * instances. After the sync, an open FamiliarsMenu has its XP buttons refreshed.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

public class SyncAbilityUnlocksPacket {
    private final UUID playerId;
    private final Map<ResourceLocation, Set<Integer>> unlockedSlots;

    public SyncAbilityUnlocksPacket(UUID playerId, Map<ResourceLocation, Set<Integer>> unlockedSlots) {
        this.playerId = playerId;
        this.unlockedSlots = unlockedSlots;
    }

    public static void encode(SyncAbilityUnlocksPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.playerId);
        // The entry count comes first so decode knows how many familiars to read, and an empty map
        // writes just 0. For example, one familiar with slots 1 and 3 writes 1, the id, 2, 1, 3.
        buf.writeInt(packet.unlockedSlots.size());
        
        packet.unlockedSlots.forEach((familiarId, slots) -> {
            buf.m_130085_(familiarId);
            buf.writeInt(slots.size());
            slots.forEach(buf::writeInt);
        });
    }

    public static SyncAbilityUnlocksPacket decode(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        int mapSize = buf.readInt();
        Map<ResourceLocation, Set<Integer>> unlockedSlots = new HashMap<>();
        
        // Exactly mapSize entries are read. A repeated id overwrites the earlier set through put,
        // and repeated slot ints collapse inside the HashSet.
        for (int i = 0; i < mapSize; i++) {
            ResourceLocation familiarId = buf.m_130281_();
            int setSize = buf.readInt();
            Set<Integer> slots = new HashSet<>();
            
            for (int j = 0; j < setSize; j++) {
                slots.add(buf.readInt());
            }
            
            unlockedSlots.put(familiarId, slots);
        }
        
        return new SyncAbilityUnlocksPacket(playerId, unlockedSlots);
    }

    /**
     * There is no direction check here: syncUnlockData runs inside the queued work, and then the
     * client's current screen is inspected.
     */
    public static void handle(SyncAbilityUnlocksPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            AbilitySlotUnlockManager.getInstance().syncUnlockData(packet.playerId, packet.unlockedSlots);
            
            // Update UI if it's open
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen instanceof FamiliarsMenu menu) {
                menu.refreshXpButtons();
            }
        });
        context.get().setPacketHandled(true);
    }
}
