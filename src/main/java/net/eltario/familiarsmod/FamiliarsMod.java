/*
 * Forge entry point for the mod. The constructor registers menu types on the mod event bus,
 * registers networking, initializes GeckoLib, hooks setup onto the mod bus and subscribes four
 * handler classes to the game event bus. Common setup then runs the remaining initialization
 * through enqueueWork.
 */
package net.eltario.familiarsmod;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsmod.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.handler.ServerEventHandler;
import net.eltario.familiarsmod.familiars.handler.TickEventHandler;
import net.eltario.familiarsmod.familiars.util.helper.RegistrationPrinter;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.ModMenuTypes;

import software.bernie.geckolib3.GeckoLib;

/**
 * Main mod class for the Familiars Mod.
 */
@Mod(FamiliarsMod.MOD_ID)
public class FamiliarsMod {
    public static final String MOD_ID = "familiarsmod";

    public FamiliarsMod() {
        // The mod event bus taken here receives both the menu type registrations and the setup
        // listener.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModMenuTypes.register(modEventBus);
        ModNetworking.register();
        GeckoLib.initialize();

        modEventBus.addListener(this::setup);
        // Subscribes four handler classes to the game event bus by class, so their static
        // @SubscribeEvent methods receive events.
        MinecraftForge.EVENT_BUS.register(FamiliarsModEventListener.class);
        MinecraftForge.EVENT_BUS.register(TickEventHandler.class);
        MinecraftForge.EVENT_BUS.register(ServerEventHandler.class);
        MinecraftForge.EVENT_BUS.register(FamiliarEventHandler.class);
    }

    private void setup(final FMLCommonSetupEvent event) {
        // The four initializers run inside enqueueWork, one after another in the order written.
        event.enqueueWork(() -> {
            RegistrationPrinter.printOverallTotals();
            AbilityActionManager.getInstance().initialize();
            FamiliarRegistryAPI.loadDisabledFamiliars();
            ItemQuestHandler.initialize();
        });
    }
}
