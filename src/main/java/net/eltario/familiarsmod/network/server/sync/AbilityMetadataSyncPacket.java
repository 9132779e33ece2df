/*
 * Carries a table of ability metadata from server to client. fromServerData flattens each
 * AbilityMetadata into an AbilityMetadataSnapshot of plain strings, ints and booleans. encode
 * writes the entry count and then each snapshot's fields, and decode reads them back in the same
 * order into a new HashMap. On the client, handle rebuilds an AbilityMetadata for each entry
 * through createSyncedInstance and registers it with ClientAbilityMetadataHandler under the same
 * ability id. The buffer carries no field names, so encode and decode must list the same fields in
 * exactly the same order and with the same types.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.ability.AbilityMetadata;
import net.eltario.familiarsmod.familiars.ability.client.ClientAbilityMetadataHandler;

/**
 * Packet for syncing ability metadata from server to client
 */
public class AbilityMetadataSyncPacket {
    /**
     * Keyed by ability id. Each snapshot repeats that id in its abilityId field, but only the map
     * key is written to the buffer, and decode fills both from that key.
     */
    private final Map<String, AbilityMetadataSnapshot> metadataMap;
    
    public AbilityMetadataSyncPacket(Map<String, AbilityMetadataSnapshot> metadataMap) {
        this.metadataMap = metadataMap;
    }
    
    /**
     * Encodes a metadata sync packet to send to clients
     */
    public static void encode(AbilityMetadataSyncPacket packet, FriendlyByteBuf buf) {
        // The count goes first so decode knows how many entries to read. An empty map writes only
        // a zero and decodes to an empty map.
        buf.writeInt(packet.metadataMap.size());
        
        // Iteration order does not matter because each entry carries its own key. Per entry the
        // order is key, category, ticking, potion effect, amplifier, cooldown, target string,
        // target int, colour, stringFirst.
        for (Map.Entry<String, AbilityMetadataSnapshot> entry : packet.metadataMap.entrySet()) {
            buf.m_130070_(entry.getKey());
            
            AbilityMetadataSnapshot snapshot = entry.getValue();
            buf.m_130070_(snapshot.categoryValue);
            
            buf.writeBoolean(snapshot.ticking);
            buf.m_130070_(snapshot.potionEffect);
            buf.writeInt(snapshot.amplifier);
            buf.writeInt(snapshot.cooldown);
            buf.m_130070_(snapshot.targetString);
            buf.writeInt(snapshot.targetInt);
            buf.writeInt(snapshot.color);
            buf.writeBoolean(snapshot.stringFirst);
        }
    }
    
    /**
     * Decodes a metadata sync packet received from the server
     */
    public static AbilityMetadataSyncPacket decode(FriendlyByteBuf buf) {
        // With a count of zero the loop never runs and an empty packet is returned.
        int size = buf.readInt();
        Map<String, AbilityMetadataSnapshot> map = new HashMap<>();
        
        for (int i = 0; i < size; i++) {
            // These reads mirror encode one for one. Swapping any two would misalign this field,
            // every later field and every later entry.
            String abilityId = buf.m_130277_();
            String categoryValue = buf.m_130277_();
            
            boolean ticking = buf.readBoolean();
            String potionEffect = buf.m_130277_();
            int amplifier = buf.readInt();
            int cooldown = buf.readInt();
            String targetString = buf.m_130277_();
            int targetInt = buf.readInt();
            int color = buf.readInt();
            boolean stringFirst = buf.readBoolean();
            
            // A repeated id would overwrite the earlier entry, but the keys come from encode's map
            // and are unique there.
            map.put(abilityId, new AbilityMetadataSnapshot(
                abilityId, categoryValue, ticking, potionEffect, amplifier, cooldown,
                targetString, targetInt, color, stringFirst
            ));
        }
        
        return new AbilityMetadataSyncPacket(map);
    }
    
    /**
     * Handles the packet on the client side
     */
    public static void handle(AbilityMetadataSyncPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork runs the registration on the main thread instead of the network thread. Each
        // id's entry in ClientAbilityMetadataHandler is replaced by a freshly built instance.
        ctx.enqueueWork(() -> {
            packet.metadataMap.forEach((abilityId, snapshot) -> {
                // Create a new metadata instance for each snapshot
                AbilityMetadata metadata = AbilityMetadata.createSyncedInstance(
                    abilityId, snapshot.categoryValue, snapshot.ticking, snapshot.potionEffect,
                    snapshot.amplifier, snapshot.cooldown, snapshot.targetString,
                    snapshot.targetInt, snapshot.color, snapshot.stringFirst
                );
                
                // Register the metadata with the client handler
                ClientAbilityMetadataHandler.setAbilityMetadata(abilityId, metadata);
            });
        });
        // The packet is marked handled at once; the queued work runs later.
        ctx.setPacketHandled(true);
    }
    
    /**
     * Create a packet from a map of ability metadata
     */
    public static AbilityMetadataSyncPacket fromServerData(Map<String, AbilityMetadata> serverData) {
        // The category is reduced to the value() of its annotation, and that string is all the
        // client receives of it.
        Map<String, AbilityMetadataSnapshot> snapshotMap = new HashMap<>();
        
        serverData.forEach((abilityId, meta) -> {
            snapshotMap.put(abilityId, new AbilityMetadataSnapshot(
                abilityId,
                meta.getCategoryAnnotation().value(),
                meta.isTicking(),
                meta.getPotionEffect(),
                meta.getAmplifier(),
                meta.getCooldown(),
                meta.getTargetString(),
                meta.getTargetInt(),
                meta.getColor(),
                meta.isStringFirst()
            ));
        });
        
        return new AbilityMetadataSyncPacket(snapshotMap);
    }
    
    /**
     * Simple data class to hold the serialized metadata
     */
    public static class AbilityMetadataSnapshot {
        /**
         * All fields are final and public so that encode and handle can read them directly.
         */
        public final String abilityId;
        public final String categoryValue;
        public final boolean ticking;
        public final String potionEffect;
        public final int amplifier;
        public final int cooldown;
        public final String targetString;
        public final int targetInt;
        public final int color;
        public final boolean stringFirst;
        
        public AbilityMetadataSnapshot(String abilityId, String categoryValue, boolean ticking,
                                     String potionEffect, int amplifier, int cooldown,
                                     String targetString, int targetInt, int color, boolean stringFirst) {
            this.abilityId = abilityId;
            this.categoryValue = categoryValue;
            this.ticking = ticking;
            this.potionEffect = potionEffect;
            this.amplifier = amplifier;
            this.cooldown = cooldown;
            this.targetString = targetString;
            this.targetInt = targetInt;
            this.color = color;
            this.stringFirst = stringFirst;
        }
    }
}
