package net.eltario.familiarsmod.screen;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.eltario.familiarsmod.FamiliarsMod;

/**
 * Menu type registry for the Familiars Mod. The mod's screens are client-only,
 * so no container menus are registered here.
 */
public class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.CONTAINERS, FamiliarsMod.MOD_ID);

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
