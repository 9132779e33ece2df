// Stand-in for Minecraft's LocalPlayer: the client's copy of its own player, kept up to date from the server's.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID id, String name) {
        super(level, id, name);
    }

    /** What the server tells the client of its player each tick: position, XP and the level's game time. */
    public void follow(ServerPlayer serverPlayer) {
        m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        f_36078_ = serverPlayer.f_36078_;
        f_36080_ = serverPlayer.f_36080_;
        f_19853_.setGameTime(serverPlayer.f_19853_.m_46467_());
    }
}
