/*
 * Lets registered handlers save and load their own per-player data inside one nested compound tag
 * under the key "addon_familiar_data", with each handler's data stored under the string form of
 * its id. Saving gives each handler a fresh tag, and loading hands each handler only its own
 * sub-tag. Handlers are kept one per id in a HashMap, so registering the same id again replaces
 * the earlier handler.
 */
package net.eltario.familiarsmod.familiars.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.eltario.familiarsmod.familiars.util.interfaces.IFamiliarDataHandler;

public class FamiliarDataHandlerRegistry {
    private static final Map<ResourceLocation, IFamiliarDataHandler> handlers = new HashMap<>();

    public static void registerHandler(ResourceLocation id, IFamiliarDataHandler handler) {
        handlers.put(id, handler);
    }

    public static void saveAllData(ServerPlayer player, CompoundTag tag) {
        CompoundTag addonData = new CompoundTag();
        for (Map.Entry<ResourceLocation, IFamiliarDataHandler> entry : handlers.entrySet()) {
            CompoundTag handlerData = new CompoundTag();
            entry.getValue().saveData(player, handlerData);
            // A handler's tag is added only when the m_128456_ check fails on it, and the outer
            // key is written only when the same check fails on the combined tag.
            if (!handlerData.m_128456_()) {
                addonData.m_128365_(entry.getKey().toString(), handlerData);
            }
        }
        if (!addonData.m_128456_()) {
            tag.m_128365_("addon_familiar_data", addonData);
        }
    }

    public static void loadAllData(ServerPlayer player, CompoundTag tag) {
        if (tag.m_128441_("addon_familiar_data")) {
            CompoundTag addonData = tag.m_128469_("addon_familiar_data");
            for (Map.Entry<ResourceLocation, IFamiliarDataHandler> entry : handlers.entrySet()) {
                String key = entry.getKey().toString();
                if (addonData.m_128441_(key)) {
                    entry.getValue().loadData(player, addonData.m_128469_(key));
                }
            }
        }
    }
}
