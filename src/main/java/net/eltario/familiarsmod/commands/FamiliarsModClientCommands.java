/*
 * Registers a client-only command tree that edits a familiar's menu display values at runtime. The
 * familiar argument is a resource location, with suggestions drawn from the global familiar
 * registry. Under it, menu_scale sets a float scale in 1 to 100 and menu_yoffset sets an integer
 * y-offset in -100 to 100. Each branch looks up the global FamiliarData, overwrites the field, and
 * copies the same value into every player registry entry for that id. It then prints the old and
 * new values and a ready-to-paste registration fragment.
 */
package net.eltario.familiarsmod.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.eltario.familiarsmod.familiars.api.FamiliarRegistryAPI;

@Mod.EventBusSubscriber(modid = "familiarsmod", value = Dist.CLIENT)
public class FamiliarsModClientCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // On a dedicated server nothing is added to the dispatcher, so the command does not exist
        // there.
        if (FMLEnvironment.dist.isDedicatedServer()) {
            return;
        }

        dispatcher.register(Commands.m_82127_("familiarsmod_client")
                .then(Commands.m_82127_("menu")
                        .then(Commands.m_82129_("familiar", ResourceLocationArgument.m_106984_())
                                .suggests((context, builder) -> {
                                    // Every id known to the global registry is offered as text, so
                                    // suggestions reflect whatever is registered when the player
                                    // types.
                                    FamiliarRegistryAPI.getGlobalFamiliarNames()
                                            .forEach(familiar -> builder.suggest(familiar.toString()));
                                    return builder.buildFuture();
                                })
                                .then(Commands.m_82127_("menu_scale")
                                        .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(1, 100))
                                                .executes(context -> {
                                                    ResourceLocation familiarId = ResourceLocationArgument.m_107011_(context, "familiar");
                                                    float newScale = FloatArgumentType.getFloat(context, "scale");

                                                    // A null result means the id is not registered
                                                    // globally; the command then returns 0 and changes
                                                    // neither the global nor any player entry.
                                                    FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
                                                    if (data == null) {
                                                        context.getSource().m_81352_(new TextComponent("Familiar not found!"));
                                                        return 0;
                                                    }

                                                    // The previous value is read before the overwrite so
                                                    // it can be reported afterwards.
                                                    float oldScale = data.scale;
                                                    data.scale = newScale;

                                                    // Update player data
                                                    for (Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> playerData : FamiliarRegistryAPI.getPlayerRegistry().values()) {
                                                        // Only players whose map already holds this id are
                                                        // updated; no new player entries are created for
                                                        // players without the familiar.
                                                        FamiliarRegistryAPI.FamiliarData playerFamiliarData = playerData.get(familiarId);
                                                        if (playerFamiliarData != null) {
                                                            playerFamiliarData.scale = newScale;
                                                        }
                                                    }

                                                    // For example, changing a scale of 2.0 to 3.5 prints
                                                    // "Old scale: 2.0F", "New scale: 3.5F" and "Use this
                                                    // in registration: scale=3.5F".
                                                    context.getSource().m_81354_(new TextComponent("Scale adjusted for " + data.displayName)
                                                            .m_130940_(ChatFormatting.GREEN), true);
                                                    context.getSource().m_81354_(new TextComponent("Old scale: " + oldScale + "F")
                                                            .m_130940_(ChatFormatting.RED), true);
                                                    context.getSource().m_81354_(new TextComponent("New scale: " + newScale + "F")
                                                            .m_130940_(ChatFormatting.GREEN), true);
                                                    context.getSource().m_81354_(new TextComponent("Use this in registration: scale=" + newScale + "F")
                                                            .m_130940_(ChatFormatting.GOLD), true);

                                                    // Returning 1 reports success to the dispatcher,
                                                    // whereas the not-found path above returns 0.
                                                    return 1;
                                                })))
                                .then(Commands.m_82127_("menu_yoffset")
                                        .then(Commands.m_82129_("offset", IntegerArgumentType.integer(-100, 100))
                                                .executes(context -> {
                                                    ResourceLocation familiarId = ResourceLocationArgument.m_107011_(context, "familiar");
                                                    int newOffset = IntegerArgumentType.getInteger(context, "offset");

                                                    // Same lookup and failure path as the scale branch:
                                                    // an unknown id prints an error and returns 0
                                                    // without touching anything.
                                                    FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
                                                    if (data == null) {
                                                        context.getSource().m_81352_(new TextComponent("Familiar not found!"));
                                                        return 0;
                                                    }

                                                    int oldOffset = data.yOffset;
                                                    // Global data is written first and player copies
                                                    // afterwards, mirroring the scale branch.
                                                    data.yOffset = newOffset;

                                                    // Update player data
                                                    for (Map<ResourceLocation, FamiliarRegistryAPI.FamiliarData> playerData : FamiliarRegistryAPI.getPlayerRegistry().values()) {
                                                        // Player maps without this id are skipped, so only
                                                        // existing entries receive the new offset.
                                                        FamiliarRegistryAPI.FamiliarData playerFamiliarData = playerData.get(familiarId);
                                                        if (playerFamiliarData != null) {
                                                            playerFamiliarData.yOffset = newOffset;
                                                        }
                                                    }

                                                    context.getSource().m_81354_(new TextComponent("Y-Offset adjusted for " + data.displayName)
                                                            .m_130940_(ChatFormatting.GREEN), true);
                                                    context.getSource().m_81354_(new TextComponent("Old y-offset: " + oldOffset)
                                                            .m_130940_(ChatFormatting.RED), true);
                                                    context.getSource().m_81354_(new TextComponent("New y-offset: " + newOffset)
                                                            .m_130940_(ChatFormatting.GREEN), true);
                                                    // An offset of -5 prints "Use this in registration:
                                                    // yOffset=-5", with no suffix because the value is
                                                    // an int.
                                                    context.getSource().m_81354_(new TextComponent("Use this in registration: yOffset=" + newOffset)
                                                            .m_130940_(ChatFormatting.GOLD), true);

                                                    return 1;
                                                }))))));
    }
}
