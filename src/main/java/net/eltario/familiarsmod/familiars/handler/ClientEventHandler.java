package net.eltario.familiarsmod.familiars.handler;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.commands.FamiliarsModClientCommands;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

/**
 * Subscribes only on the client dist, so this handler is never registered on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "familiarsmod", value = Dist.CLIENT)
public class ClientEventHandler {

    /**
     * Registers client-side commands when the RegisterClientCommandsEvent is fired.
     * Errors during registration are logged.
     *
     * @param event Client command registration event used to register all custom commands.
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Any exception from registration is caught and logged here instead of escaping the event
        // handler.
        try {
            CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
            FamiliarsModClientCommands.register(dispatcher);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("servereventhandler.registercommands.failed", "Error registering client commands", e);
        }
    }
}
