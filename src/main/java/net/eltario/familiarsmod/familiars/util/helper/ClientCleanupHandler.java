/*
 * Resets client-side static state: the familiars menu defaults and the client cooldown map.
 */
package net.eltario.familiarsmod.familiars.util.helper;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsmod.familiars.ability.AbilityActionManager;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

/**
 * Client-only class, so it must be reached through DistExecutor as FamiliarCleanupHandler does.
 */
@OnlyIn(Dist.CLIENT)
public class ClientCleanupHandler {

    public static void cleanup() {
        FamiliarsMenu.resetStaticDefaults();
        AbilityActionManager.clientCooldowns.clear();
    }
}
