/*
 * Carries, for one player, a map from familiar id to string key/value pairs, and passes it to
 * AbilityActionManager.updateFamiliarAbilities when received. encode writes the outer count, then
 * for each familiar its id, an inner count and alternating key and value strings. decode reads the
 * same layout into new HashMaps. The playerId is serialized, but the handler does not pass it on.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;

public class SyncFamiliarAbilitiesPacket {
    private final UUID playerId;
    private final Map<ResourceLocation, Map<String, String>> abilitiesMap;

    public SyncFamiliarAbilitiesPacket(UUID playerId, Map<ResourceLocation, Map<String, String>> abilitiesMap) {
        this.playerId = playerId;
        this.abilitiesMap = abilitiesMap;
    }

    public static void encode(SyncFamiliarAbilitiesPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.playerId);
        buf.writeInt(packet.abilitiesMap.size());
        
        for (Map.Entry<ResourceLocation, Map<String, String>> entry : packet.abilitiesMap.entrySet()) {
            buf.m_130085_(entry.getKey());
            Map<String, String> map = entry.getValue();
            // The inner count comes before the pairs so decode can loop. A familiar with 2 entries
            // writes 2, then key1, value1, key2, value2.
            buf.writeInt(map.size());
            
            for (Map.Entry<String, String> e : map.entrySet()) {
                buf.m_130070_(e.getKey());
                buf.m_130070_(e.getValue());
            }
        }
    }

    public static SyncFamiliarAbilitiesPacket decode(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        int size = buf.readInt();
        Map<ResourceLocation, Map<String, String>> abilitiesMap = new HashMap<>();
        
        for (int i = 0; i < size; i++) {
            ResourceLocation familiarId = buf.m_130281_();
            int mapSize = buf.readInt();
            Map<String, String> map = new HashMap<>();
            
            for (int j = 0; j < mapSize; j++) {
                // The key is read before the value, matching encode, so swapping the order on
                // either side would swap keys with values.
                String key = buf.m_130277_();
                String value = buf.m_130277_();
                map.put(key, value);
            }
            
            abilitiesMap.put(familiarId, map);
        }
        
        return new SyncFamiliarAbilitiesPacket(playerId, abilitiesMap);
    }

    public static void handle(SyncFamiliarAbilitiesPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Only the abilities map is handed over, and the manager update runs as queued work rather
        // than directly in the network handler.
        ctx.enqueueWork(() -> AbilityActionManager.getInstance().updateFamiliarAbilities(packet.abilitiesMap));
        ctx.setPacketHandled(true);
    }
}
