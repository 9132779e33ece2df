// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members familiarsmod calls.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** A player's connection as the server sees it. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer player() {
        return player;
    }

    /**
     * getConnection: the handle SimpleChannel.sendTo sends over. The stand-in has one client in the same JVM and
     * no network, so the handle is this listener (its player is the one the message goes to).
     */
    public ServerGamePacketListenerImpl m_6198_() {
        return this;
    }
}
