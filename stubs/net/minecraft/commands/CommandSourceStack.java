// Stand-in for Minecraft's CommandSourceStack: only the members familiarsmod calls.
// The launcher builds one for the player; command feedback is printed to standard output as chat lines.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() {
        return player;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // hasPermission(level)
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // sendSuccess(message, allowLogging)
    public void m_81354_(Component message, boolean allowLogging) {
        System.out.println("[chat] " + message.getString());
    }

    // sendFailure(message)
    public void m_81352_(Component message) {
        System.out.println("[chat] [error] " + message.getString());
    }
}
