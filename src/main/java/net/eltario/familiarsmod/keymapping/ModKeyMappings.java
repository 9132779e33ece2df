/*
 * Declares the mod's four client key mappings, all in one category, and registers them during
 * client setup on the mod event bus. ClientKeyInputHandler reads these same static instances each
 * tick. A mapping declared here but not registered would still be polled, but would not appear in
 * the controls menu for rebinding.
 */
package net.eltario.familiarsmod.keymapping;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ClientRegistry;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "familiarsmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModKeyMappings {
    
    // Hotkey ability key - X by default, used for regular uses of selected familiar ability
    public static final KeyMapping HOTKEY_ABILITY_KEY = new KeyMapping(
        "key.familiarsmod.hotkey_ability",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_X,
        "key.category.familiarsmod"
    );
    
    // Ultimate ability key - Z by default, used for ultimate abilities
    public static final KeyMapping ULTIMATE_ABILITY_KEY = new KeyMapping(
        "key.familiarsmod.ultimate_ability", 
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_Z,
        "key.category.familiarsmod"
    );

    // Quick-swap cycle keys
    public static final KeyMapping QUICKSWAP_NEXT_KEY = new KeyMapping(
        "key.familiarsmod.quickswap_next",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_RIGHT_BRACKET,
        "key.category.familiarsmod"
    );
    
    /**
     * Default keys are [ for previous and ] for next. Each first argument is a translation key,
     * and the shared last argument groups all four in one controls category.
     */
    public static final KeyMapping QUICKSWAP_PREV_KEY = new KeyMapping(
        "key.familiarsmod.quickswap_prev",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_LEFT_BRACKET,
        "key.category.familiarsmod"
    );
    
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Each mapping needs its own call here, so a newly added field must also be registered
        // before players can rebind it.
        ClientRegistry.registerKeyBinding(HOTKEY_ABILITY_KEY);
        ClientRegistry.registerKeyBinding(ULTIMATE_ABILITY_KEY);
        ClientRegistry.registerKeyBinding(QUICKSWAP_NEXT_KEY);
        ClientRegistry.registerKeyBinding(QUICKSWAP_PREV_KEY);
    }
    
}
