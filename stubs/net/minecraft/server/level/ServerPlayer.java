// Stand-in for Minecraft's ServerPlayer: only the members familiarsmod calls.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** A player on the server (in singleplayer the client's player is this same object). */
public class ServerPlayer extends Player {
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level, UUID id, String name) {
        super(level, id, name);
    }

    /** createCommandSourceStack: the host's one player owns the game and is an operator (level 4) */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20194_(), 4);
    }

    /** getLevel */
    public ServerLevel m_183503_() {
        return (ServerLevel) f_19853_;
    }

    /** sendMessage with a chat type */
    public void m_9146_(Component message, ChatType type, UUID sender) {
        // Only printed to standard output; the real player is sent a chat packet.
        System.out.println("[chat] " + message.getString());
    }
}
