/*
 * Mod-bus event that carries everything needed to describe one familiar: its id, entity type,
 * display name, rarity, scale, vertical offset, pack name, skins and description. Every field is
 * final and has a matching getter, and the values are held exactly as passed except the skins,
 * which are copied. The constructor's parameters mirror those of
 * FamiliarRegistryAPI.registerFamiliar.
 */
package net.eltario.familiarsmod.familiars.api;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsmod.familiars.util.enums.FamiliarRarity;

public class RegisterFamiliarEvent extends Event implements IModBusEvent {
    private final ResourceLocation familiarId;
    private final RegistryObject<EntityType<?>> entityType;
    private final String displayName;
    private final FamiliarRarity rarity;
    private final float scale;
    private final int yOffset;
    private final String packName;
    private final List<ResourceLocation> skins;
    private final String description;

    public RegisterFamiliarEvent(ResourceLocation familiarId,
                                 RegistryObject<? extends EntityType<?>> entityType,
                                 String displayName,
                                 FamiliarRarity rarity,
                                 float scale,
                                 int yOffset,
                                 String packName,
                                 List<ResourceLocation> skins,
                                 String description) {
        this.familiarId = familiarId;
        // The unchecked cast only narrows the wildcard type; a null entity type stays null.
        this.entityType = entityType == null ? null : (RegistryObject<EntityType<?>>) entityType;
        this.displayName = displayName;
        this.rarity = rarity;
        this.scale = scale;
        this.yOffset = yOffset;
        this.packName = packName;
        // List.copyOf gives an immutable snapshot, so later changes to the caller's list are not
        // seen, and it throws NullPointerException if any skin in the list is null; a null list
        // becomes an empty one.
        this.skins = skins != null ? List.copyOf(skins) : List.of();
        this.description = description;
    }


    public int getYOffset() { return yOffset; }

    public ResourceLocation getFamiliarId() { return familiarId; }

    public RegistryObject<EntityType<?>> getEntityType() { return entityType; }

    public String getDisplayName() { return displayName; }

    public FamiliarRarity getRarity() { return rarity; }

    public float getScale() { return scale; }

    public String getPackName() { return packName; }

    public List<ResourceLocation> getSkins() { return skins; }

    public String getDescription() {
        return description;
    }
}
