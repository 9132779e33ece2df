package net.eltario.familiarsmod.familiars.util.interfaces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles reading and writing data from NBT (Named Binary Tag).
 */
public interface IFamiliarDataHandler {
    /**
     * Saves familiar data to a compound tag
     * @param serverPlayer the player to save data for
     * @param compoundTag the tag to write data to
     */
    void saveData(ServerPlayer serverPlayer, CompoundTag compoundTag);

    /**
     * Loads familiar data from a compound tag
     * @param serverPlayer the player to load data for
     * @param compoundTag the tag to read data from
     */
    void loadData(ServerPlayer serverPlayer, CompoundTag compoundTag);
}
