/*
 * Carries one player's familiar list and its unlock requirements in a single packet, and installs
 * them into the familiar registry and the two unlock managers on the receiving side. The
 * constructor collects requirements from both managers, including up to three ability-slot
 * requirements per familiar, into one map. encode writes the player id, the familiar entries and
 * then the requirements, and decode reads them back in exactly that order. decode already writes
 * the familiars into the player registry and registers each requirement. handle then repeats that
 * installation on the main thread.
 */
package net.eltario.familiarsmod.network.server.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;

public class SyncPlayerFamiliarDataPacket {

    private final Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> familiarDataMap;
    private final UUID playerId;
    /**
     * Keyed both by familiar ids and by derived ability-slot ids, so one map carries both kinds of
     * requirement.
     */
    private final Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> requirementsMap;

    /**
     * Requirements are looked up for the given player at construction time; familiars with no
     * requirement in either manager simply get no entry.
     */
    public SyncPlayerFamiliarDataPacket(Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> familiarDataMap, UUID playerId) {
        this.familiarDataMap = familiarDataMap;
        this.playerId = playerId;

        // Get the corresponding unlock requirements
        Map<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> reqs = new HashMap<>();
        for (ResourceLocation id : familiarDataMap.keySet()) {
            // Get familiar unlock requirement
            FamiliarUnlockManager.UnlockRequirement req = FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, id);
            if (req != null) {
                reqs.put(id, req);
            }

            // Also get ability slot requirements and send them with the familiar data
            for (int slotIndex = 1; slotIndex <= 3; slotIndex++) {
                ResourceLocation slotId = new ResourceLocation(id.m_135827_(), id.m_135815_() + "_slot" + slotIndex);
                AbilitySlotUnlockManager.UnlockRequirement slotReq = AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotId);
                if (slotReq != null) {
                    // Convert to UnlockRequirement format for compatibility
                    reqs.put(slotId, new FamiliarUnlockManager.UnlockRequirement(slotReq.xpLevel, slotReq.questId));
                }
            }
        }
        this.requirementsMap = reqs;
    }

    /**
     * The write order here must match the read order in decode exactly; each list and map is
     * preceded by its size so the reader knows how many entries follow.
     */
    public static void encode(SyncPlayerFamiliarDataPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.writeInt(msg.familiarDataMap.size());

        msg.familiarDataMap.forEach((key, data) -> {
            buf.m_130085_(key);
            buf.m_130070_(data.getDisplayName());
            buf.m_130070_(data.getRarity().name());
            buf.writeFloat(data.scale);
            buf.writeInt(data.getYOffset());
            buf.writeBoolean(data.isUnlocked());
            buf.m_130070_(data.getPackName());
            // Serialize menu skins list
            buf.writeInt(data.getMenuSkins().size());
            data.getMenuSkins().forEach(skin -> buf.m_130085_(skin));
            // The description comes after the skin list, so decode must read all skinCount entries
            // before reading it.
            buf.m_130070_(data.getDescription());
            // Only the entity type's id is sent; decode turns it back into a registry reference by
            // that key.
            buf.m_130085_(data.entityType.getId());
        });

        // Serialize unlock requirements including ability slot requirements
        buf.writeInt(msg.requirementsMap.size());
        msg.requirementsMap.forEach((resourceId, requirement) -> {
            buf.m_130085_(resourceId);
            buf.writeInt(requirement.getRequiredXpLevel());
            // A null quest id is written as an empty string, and decode maps an empty string back
            // to null.
            buf.m_130070_(requirement.requiredQuestId != null ? requirement.requiredQuestId : "");
        });
    }

    /**
     * Besides building the packet, decode installs its data at once: the familiar map goes into
     * the player registry and every requirement is registered before the packet object exists.
     */
    public static SyncPlayerFamiliarDataPacket decode(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        int size = buf.readInt();
        Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> map = new HashMap<>();

        for (int i = 0; i < size; i++) {
            ResourceLocation key = buf.m_130281_();
            String displayName = buf.m_130136_(32767);
            // Rarity travels as the enum constant name, so a name the receiver's FamiliarRarity
            // lacks makes valueOf throw and decoding fails.
            FamiliarRarity rarity = FamiliarRarity.valueOf(buf.m_130136_(32767));
            float scale = buf.readFloat();
            int yOffset = buf.readInt();
            boolean isUnlocked = buf.readBoolean();
            String packName = buf.m_130136_(32767);

            // Deserialize menu skins list
            int skinCount = buf.readInt();
            List<ResourceLocation> skins = new ArrayList<>();
            for (int j = 0; j < skinCount; j++) {
                skins.add(buf.m_130281_());
            }

            String description = buf.m_130136_(32767);
            ResourceLocation entityTypeKey = buf.m_130281_();

            RegistryObject<EntityType<?>> entityType = RegistryObject.create(entityTypeKey, ForgeRegistries.ENTITIES);

            FamiliarRegistryAPI.FamiliarData data = new FamiliarRegistryAPI.FamiliarData(entityType, displayName, rarity, scale, yOffset, packName, skins, description);
            // The unlocked flag is not a constructor argument, so it is applied after the data
            // object is built.
            data.setUnlocked(isUnlocked);
            map.put(key, data);
        }

        FamiliarRegistryAPI.getPlayerRegistry().put(playerId, map);

        // Process unlock requirements including ability slot requirements
        int reqSize = buf.readInt();
        for (int i = 0; i < reqSize; i++) {
            ResourceLocation resourceId = buf.m_130281_();
            int xpLevel = buf.readInt();
            String rawQuestId = buf.m_130277_();
            String questId = rawQuestId.isEmpty() ? null : rawQuestId;

            // Check if this is an ability slot requirement (contains "_slot" in the path)
            if (resourceId.m_135815_().contains("_slot")) {
                // Register this as an ability slot requirement on the client side
                AbilitySlotUnlockManager.getInstance().registerAbilityUnlockRequirement(
                        playerId, resourceId, questId, xpLevel);
            } else {
                // Regular familiar requirement
                FamiliarUnlockManager.getInstance().registerUnlockRequirements(
                        playerId, resourceId, questId, xpLevel, false);
            }
        }

        // Because the requirements were registered just above, the constructor's lookups for this
        // player find them and rebuild requirementsMap from the managers.
        return new SyncPlayerFamiliarDataPacket(map, playerId);
    }

    public static void handle(SyncPlayerFamiliarDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued rather than run inline; setPacketHandled below is called right away,
        // without waiting for it.
        ctx.get().enqueueWork(() -> {
            try {
                // Replaces any familiar map previously stored for this player with the packet's
                // map.
                FamiliarRegistryAPI.getPlayerRegistry().put(msg.playerId, msg.familiarDataMap);

                // Make sure we have all unlock requirements, especially ability slot requirements
                if (msg.requirementsMap != null) {
                    for (Map.Entry<ResourceLocation, FamiliarUnlockManager.UnlockRequirement> entry : msg.requirementsMap.entrySet()) {
                        ResourceLocation resourceId = entry.getKey();
                        FamiliarUnlockManager.UnlockRequirement requirement = entry.getValue();

                        // Check if this is an ability slot requirement
                        if (resourceId.m_135815_().contains("_slot")) {
                            // Register as ability slot requirement
                            AbilitySlotUnlockManager.getInstance().registerAbilityUnlockRequirement(
                                    msg.playerId, resourceId, requirement.requiredQuestId, requirement.getRequiredXpLevel());
                        } else {
                            // Regular familiar requirement
                            FamiliarUnlockManager.getInstance().registerUnlockRequirements(
                                    msg.playerId, resourceId, requirement.requiredQuestId, requirement.getRequiredXpLevel(), false);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are only printed, so a bad entry stops the remaining registrations
                // without any error reaching the network layer.
                System.err.println("[SyncPlayerFamiliarDataPacket] Error handling packet: " + e.getMessage());
                e.printStackTrace();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
